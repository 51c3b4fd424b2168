package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obsarex.im.chat.R;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

public class ContactsSelectActivityTest extends ServerTestBase {
    private void receive(String from, String clientSeq, String text) throws Exception {
        post(from, "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", 0, "content", text));
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp(from, clientSeq) != null);
    }

    private List<ImRoutes.Msg> sentTo(String target) {
        List<ImRoutes.Msg> out = new ArrayList<>();
        for (ImRoutes.Msg m : server.get(ImRoutes.class).messages()) if (m.senderId.equals("u1") && m.targetId.equals(target)) out.add(m);
        return out;
    }

    private Activity forward(boolean merge) {
        Intent intent = new Intent().putExtra("action", 275).putExtra("chatId", "u2").putExtra("isMergeMsg", merge)
                .putExtra("msgFpList", new ArrayList<>(List.of("c1", "c2")));
        ActivityController<ContactsSelectActivity> c = Robolectric.buildActivity(ContactsSelectActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)).setup();
        ContactsSelectActivity a = c.get();
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.cp_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Rows: the "all chats" group, then the chats newest first (u3, u2).
        clickInRow(rv, 1, 0);
        a.findViewById(R.id.cp_confirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        return a;
    }

    @Test
    public void forwardsOneByOneAndMerged() throws Exception {
        receive("u2", "c1", "hello");
        receive("u2", "c2", "world");
        receive("u3", "c3", "hi");
        forward(false);
        waitFor(() -> sentTo("u3").size() == 2);
        assertEquals("hello", sentTo("u3").get(0).content);
        assertEquals("world", sentTo("u3").get(1).content);
        forward(true);
        waitFor(() -> sentTo("u3").size() == 3);
        ImRoutes.Msg merged = sentTo("u3").get(2);
        assertEquals(18, merged.messageType);
        assertTrue(merged.content.contains("hello") && merged.content.contains("world"));
    }
}
