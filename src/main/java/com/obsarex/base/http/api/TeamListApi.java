/*
 * Requests one page of the signed-in user's teams. TeamListResult holds that page's records and
 * the total the server reports.
 */
package com.obsarex.base.http.api;

import com.obsarex.base.http.model.TeamInfoModel;
import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** One page (1-based) of the signed-in user's teams. */
public class TeamListApi implements IRequestApi {
    private int pageNum;
    private int pageSize;

    @Override
    public String getApi() {
        return "team/list";
    }

    /**
     * Pages are 1-based: with pageSize 20, page 1 covers items 1–20 and page 3 covers items 41–60.
     */
    public TeamListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public TeamListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Read-only, since it has getters only; records is the requested page.
     */
    public static class TeamListResult {
        private List<TeamInfoModel> records;
        private int total;

        public List<TeamInfoModel> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }
    }
}
