// Stand-in for the IM client SDK (com.owen.im, not obtainable): receives a group's members; on the main thread.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.List;

public interface GroupGetMemberListener {
    void onSuccess(List<GroupMember> list);

    void onFail(int code, String msg);
}
