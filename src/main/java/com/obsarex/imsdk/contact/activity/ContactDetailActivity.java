/*
 * Shows one contact's name in the chat-pop screen. The stored contact is shown first, then the
 * server's friend detail, which is saved locally and shown in its place. Each shown contact also
 * sets the activity result, so the caller receives whichever came last. While no contact is found,
 * the uid stands in as the name and no result is set.
 */
package com.obsarex.imsdk.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.im.chat.activity.ChatPopScreen;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.imsdk.R;
import com.obsarex.imsdk.contact.api.FriendDetailApi;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

/**
 * A contact ("userId"; "groupId" when opened from a group): the stored contact, then the server's.
 * Answers RESULT_OK with "userId", "avatar", "nickOrRemark" and "isDisabled" as last shown.
 */
public class ContactDetailActivity extends ChatPopScreen {
    /**
     * Puts only userId in the intent and uses startActivity, so this caller does not receive the
     * result set below.
     */
    public static void start(Context context, String userId) {
        context.startActivity(new Intent(context, ContactDetailActivity.class).putExtra("userId", userId));
    }

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        title.setText(R.string.chatpop_contact_title);
        // getContact returns null for a null or unknown uid, which show turns into the uid as
        // text.
        show(DbManager.getInstance().getContactDao().getContact(userId));
        // The request is tied to this activity, so an answer that arrives after it is destroyed is
        // dropped.
        HttpEngine.request(this, new FriendDetailApi().setFriendUserUid(userId).setUserUid(UserInfoUtil.getUserId()), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                if (result.getData() == null) return;
                // The contact is saved before it is shown, so the next opening starts from the
                // server's copy.
                DbManager.getInstance().getContactDao().save(result.getData());
                show(result.getData());
            }
        });
    }

    private void show(ContactEntity contact) {
        if (contact == null) {
            showText(userId);
            return;
        }
        showText(contact.getNickNameOrRemark());
        // This runs again on each show, so the server's copy replaces the result taken from the
        // stored one.
        setResult(RESULT_OK, new Intent().putExtra("userId", userId).putExtra("avatar", contact.getAvatar())
                .putExtra("nickOrRemark", contact.getNickNameOrRemark()).putExtra("isDisabled", contact.isStatusDisabled()));
    }
}
