/*
 * Gson model of the removed-members notice, nesting one user id per entry.
 */
package com.obsarex.im.chat.bean;

import java.util.List;

/** Content of the "members removed" notice (Gson model): the users whose messages go. */
public class GroupRemoveUserBean {
    private List<UserBean> userList;

    /**
     * Null when the content has no userList.
     */
    public List<UserBean> getUserList() { return userList; }

    public static class UserBean {
        private String userUid;

        public String getUserUid() { return userUid; }
    }
}
