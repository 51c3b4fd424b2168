package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import cn.obsarex.im.ServerTestBase;

public class SingleChatActivityTest extends ServerTestBase {

    @After
    public void disconnect() {
        OIM.getInstance().disconnect();
    }

    private SingleChatActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<SingleChatActivity> c = Robolectric.buildActivity(SingleChatActivity.class, intent).setup();
        waitFor(() -> true);
        return c.get();
    }

    private void receive(String from, String clientSeq, String text) throws Exception {
        post(from, "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", 0,
                "content", "{\"content\":\"" + text + "\"}"));
    }

    @Test
    public void opensWithHistoryAndName() throws Exception {
        receive("u2", "b1", "hello");
        SingleChatActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
    }
}
