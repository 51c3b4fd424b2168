/*
 * Request for join applications. GroupAidPageAdapter sends it once per page with the handled flag.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Applications to join the user's groups (groupId null: every group the user manages), pending or handled; answers List<Apply>. */
public final class GroupApplyListApi implements IRequestApi {
    private String userUid, groupId;
    /**
     * handled defaults to false, which asks for the pending applications.
     */
    private boolean handled;

    @Override public String getApi() { return "group/apply/list"; }
    public GroupApplyListApi setUserUid(String v) { userUid = v; return this; }
    public GroupApplyListApi setGroupId(String v) { groupId = v; return this; }
    public GroupApplyListApi setHandled(boolean v) { handled = v; return this; }

    public static final class Apply {
        /**
         * The fields are public and are read directly by GroupAidPageAdapter.
         */
        public String groupId, groupName, userUid, nickname;
    }
}
