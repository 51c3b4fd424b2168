/*
 * Checks that ViewTypeConvert packs a direction (0 or 1) and a message type, from -1 up to 500,
 * into one view type from which both can be read back, and that view type -1 reads as type -1 with
 * direction 0.
 */
package com.obsarex.jimsdk.jetim.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ViewTypeConvertTest {
    @Test
    public void directionAndTypeComeBackOutAndNoRowIsTypeMinusOne() {
        for (int type : new int[]{-1, 0, 1, 10, 21, 100, 500}) {
            for (int direction = 0; direction <= 1; direction++) {
                int viewType = ViewTypeConvert.toViewType(direction, type);
                assertEquals(type, ViewTypeConvert.getMessageType(viewType));
                assertEquals(direction, ViewTypeConvert.getDirection(viewType));
            }
        }
        assertEquals(-1, ViewTypeConvert.getMessageType(-1));
        assertEquals(0, ViewTypeConvert.getDirection(-1));
    }
}
