/*
 * Requests the user's contact groups from the server and writes each returned group into the local
 * contact_group table, keyed by its ugUuid. Nothing here handles a failed request.
 */
package com.obsarex.imsdk.contact;

import com.obsarex.imsdk.contact.api.ContactGroupListApi;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.List;

/** Keeps the stored contact groups in step with the server's. */
public final class ContactInitializer {
    private ContactInitializer() { }

    /** Fetches the user's contact groups and stores each one. */
    public static void loadContactGroups(String uid) {
        // The request has no lifecycle owner, so the answer is always run on the main thread when
        // it arrives, even with no screen showing.
        HttpEngine.request(new ContactGroupListApi().setUserUid(uid),
                new SimpleHttpCallback<HttpData<List<ContactGroupListApi.ContactGroup>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<ContactGroupListApi.ContactGroup>> result) {
                        // A success without data leaves the store unchanged.
                        if (result.getData() == null) return;
                        // Rows are replaced by ugUuid, so a renamed group overwrites its old name.
                        // Nothing is deleted, so a group missing from the answer stays stored.
                        for (ContactGroupListApi.ContactGroup g : result.getData()) DbManager.getInstance().getContactGroupDao().insert(g.ugUuid, g.name);
                    }
                });
    }
}
