// Stand-in for the IM client SDK (com.owen.im, not obtainable): content of a game-sticker message (type 21).
package com.owen.im.internal.model.message;

public class GameStickersMsgContent {
    private int gameType;
    private String result, status;

    public static GameStickersMsgContent obtain(int gameType, String result, String status) {
        GameStickersMsgContent c = new GameStickersMsgContent();
        c.gameType = gameType;
        c.result = result;
        c.status = status;
        return c;
    }
}
