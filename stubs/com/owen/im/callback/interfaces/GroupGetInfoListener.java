// Stand-in for the IM client SDK (com.owen.im, not obtainable): receives a group's info; on the main thread.
// (The app's SimpleGroupGetInfoListener implements it.)
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.GroupEntity;

public interface GroupGetInfoListener {
    void onSuccess(GroupEntity entity);

    void onFail(int code, String msg);
}
