/*
 * Read-only data holder with getters only, so its values come from whatever fills the fields
 * directly, and anything absent reads as null or 0.
 */
package com.obsarex.base.http.model;

/** A team (a row of the team list, the team details) or, for the home page, the user's counters. */
public class TeamInfoModel {
    private String teamId;
    private String teamName;
    private String inviteCode;
    /**
     * This is an int here, while TeamUpdateApi sends top as a String.
     */
    private int top;
    private String registerHtml;
    /**
     * The four invite counters read 0 whenever the answer that filled this model did not include
     * them.
     */
    private int totalInviteNum;
    private int todayInviteNum;
    private int yesterdayInviteNum;
    private int mouthInviteCount;

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getTop() {
        return top;
    }

    public String getRegisterHtml() {
        return registerHtml;
    }

    public int getTotalInviteNum() {
        return totalInviteNum;
    }

    public int getTodayInviteNum() {
        return todayInviteNum;
    }

    public int getYesterdayInviteNum() {
        return yesterdayInviteNum;
    }

    public int getMouthInviteCount() {
        return mouthInviteCount;
    }
}
