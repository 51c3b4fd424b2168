/*
 * Carries a game sticker's kind, drawn result and play status. All three have setters, so the
 * status can change in place after the throw is shown, and the summary picks its label from the
 * game type.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/**
 * Game sticker message (type 21): a dice (game type 1) or rock-paper-scissors (game type 2) throw.
 * The status is "-1" until the throw's animation has been played, then "1".
 */
public class MsgGameStickersContent extends MsgBaseContent {
    private int gameType;
    private String result;
    private String status;

    public MsgGameStickersContent() {
    }

    public MsgGameStickersContent(int gameType, String result, String status) {
        this.gameType = gameType;
        this.result = result;
        this.status = status;
    }

    @Override
    public String getSummary() {
        // Only game type 1 gives the dice label. Type 2, the default 0 and any other value all
        // give the rock-paper-scissors label.
        return str(gameType == 1 ? R.string.jimsdk_summary_dice : R.string.jimsdk_summary_rps);
    }

    /** Status. */
    public String getStatus() {
        return status;
    }

    /** Result. */
    public String getResult() {
        return result;
    }

    /** Game type. */
    public int getGameType() {
        return gameType;
    }

    /** Sets the status. */
    public void setStatus(String status) {
        this.status = status;
    }

    /** Sets the result. */
    public void setResult(String result) {
        this.result = result;
    }

    /** Sets the game type. */
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }
}
