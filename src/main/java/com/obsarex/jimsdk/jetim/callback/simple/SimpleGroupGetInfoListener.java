/*
 * Adapter with no-op bodies, so a caller subclasses it and overrides only the answers it cares
 * about. onGroupError receives the group entity together with the reason code.
 */
package com.obsarex.jimsdk.jetim.callback.simple;

import com.owen.im.callback.interfaces.GroupGetInfoListener;
import com.owen.im.internal.connect.db.model.GroupEntity;

/**
 * Answer of a group's info with empty defaults; override what is needed. onGroupError: the group
 * is gone or this user is no longer in it (the code says which).
 */
public class SimpleGroupGetInfoListener implements GroupGetInfoListener {
    @Override
    public void onSuccess(GroupEntity group) {
    }

    @Override
    public void onFail(int code, String msg) {
    }

    public void onGroupError(GroupEntity group, int code) {
    }
}
