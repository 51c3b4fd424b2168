/*
 * Encodes and decodes RecyclerView view types with plain arithmetic.
 */
package com.obsarex.jimsdk.jetim.utils;

/**
 * Packs a row's direction (1 sent by me, 0 received) and message type (-1 and up) into one
 * RecyclerView view type, and takes them back out. A negative view type (an adapter's "no row")
 * gives type -1, direction 0.
 */
public final class ViewTypeConvert {
    private ViewTypeConvert() {
    }

    public static int toViewType(int direction, int messageType) {
        // For example, direction 1 and type 5 give (5+1)*2+1 = 13; getMessageType(13) = 5 and
        // getDirection(13) = 1. Any direction other than 1 is encoded as 0.
        return (messageType + 1) * 2 + (direction == 1 ? 1 : 0);
    }

    public static int getMessageType(int viewType) {
        return viewType < 0 ? -1 : viewType / 2 - 1;
    }

    public static int getDirection(int viewType) {
        return viewType < 0 ? 0 : viewType % 2;
    }
}
