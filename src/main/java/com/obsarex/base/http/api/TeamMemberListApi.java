/*
 * Requests one page of a team's members. The answer, TeamMemberListResult, holds that page's
 * records and a total. Each record gives a member's uid, nickname, avatar and join time.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** One page (1-based) of a team's members. */
public class TeamMemberListApi implements IRequestApi {
    private String teamId;
    private int pageNum;
    private int pageSize;

    @Override
    public String getApi() {
        return "team/member/list";
    }

    public TeamMemberListApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    /**
     * Pages are 1-based: with pageSize 10, page 2 covers members 11–20.
     */
    public TeamMemberListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public TeamMemberListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Read-only, since it has getters only; records holds just the requested page.
     */
    public static class TeamMemberListResult {
        private List<RecordsBean> records;
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        /**
         * One member as the answer lists them.
         */
        public static class RecordsBean {
            private String userUid;
            private String nickname;
            private String avatar;
            private long joinTime;

            public String getUserUid() {
                return userUid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public long getJoinTime() {
                return joinTime;
            }
        }
    }
}
