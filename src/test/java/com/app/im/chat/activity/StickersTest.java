/*
 * Exercises emoji and sticker features of a chat from u1 to u2 end to end against the test server.
 * It covers the emoji panel and its pages, saving and sending stickers, the search popup, the
 * sticker mall and the package page, and dice and rock-paper-scissors game stickers. Packages are
 * seeded through ChatRoutes.addPackage, and each message the chat sends is read back from ImRoutes
 * with lastOnServer. open() keeps its ActivityController in a field so cleanUp can take the chat
 * through pause, stop and destroy after each test. Rows and pages are clicked with clickInRow once
 * waitFor shows their holders are laid out.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.fragment.BigEmojiFragment;
import com.obsarex.im.chat.fragment.LikeEmojiFragment;
import com.obsarex.im.chat.utils.EmojiManage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ChatRoutes;
import imserver.ImRoutes;

/** Emoji panel, stickers, sticker mall and game stickers in a chat of u1 (Alice) with u2 (Bob). */
@Config(qualifiers = "h800dp") // room for the list above the emoji panel
public class StickersTest extends ServerTestBase {
    /**
     * Set by each open(), so only the most recently opened chat is torn down in cleanUp.
     */
    private ActivityController<SingleChatActivity> controller;

    @After
    public void cleanUp() {
        // Null when a test never opened a chat, as in the mall and package page tests.
        if (controller != null) controller.pause().stop().destroy();
    }

    private SingleChatActivity open() {
        return open("u2");
    }

    private SingleChatActivity open(String chatId) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, chatId, "Bob", "");
        controller = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        waitFor(() -> true);
        return controller.get();
    }

    /**
     * Null while the server holds no message, so waits can poll it before the first send;
     * otherwise the newest message.
     */
    private ImRoutes.Msg lastOnServer() {
        List<ImRoutes.Msg> all = server.get(ImRoutes.class).messages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    /**
     * Seeds package p1 with two stickers; each array is id, name and image url, so s1 is happy cat
     * at cat1.png and s2 is sad cat at cat2.png.
     */
    private void addCats() {
        server.get(ChatRoutes.class).addPackage("p1", "Cats", "Cat stickers", "cat.png",
                new String[]{"s1", "happy cat", "cat1.png"}, new String[]{"s2", "sad cat", "cat2.png"});
    }

    /** The emoji panel's page of the fragment class, shown. */
    private static RecyclerView page(SingleChatActivity a, Class<?> type) {
        // Opens the emoji panel, then polls the fragment manager for a fragment of exactly that
        // class, compared with == so subclasses don't match, and takes its root view as the list;
        // the one-element array lets the lambda hand the result out.
        a.findViewById(R.id.bottom_emoji_iv).performClick();
        RecyclerView[] rv = {null};
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getClass() == type) rv[0] = (RecyclerView) f.getView();
            // Position 0 must be bound too, so callers can click rows straight away.
            return rv[0] != null && rv[0].findViewHolderForAdapterPosition(0) != null;
        });
        return rv[0];
    }

    @Test
    public void emojiPanelPutsEmojiImagesInTheInputAndSendsTheirCodes() {
        SingleChatActivity a = open();
        a.findViewById(R.id.bottom_emoji_iv).performClick();
        waitFor(() -> true);
        ViewPager2 vp = a.findViewById(R.id.vp);
        // With no sticker package added the pager has two pages; after one package is added it has
        // three.
        assertEquals(2, vp.getAdapter().getItemCount());
        RecyclerView grid = a.findViewById(R.id.rv_emoji_chatui);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Row 1 of the grid inserts the code [joy] into the input with an ImageSpan drawn over it.
        clickInRow(grid, 1, 0);
        EditText input = a.findViewById(R.id.bottom_input_edt);
        assertEquals("[joy]", input.getText().toString());
        // The range 0 to 5 covers exactly the text [joy], so one span means the code is drawn as
        // an image.
        assertEquals(1, input.getText().getSpans(0, 5, ImageSpan.class).length);
        RecyclerView quick = a.findViewById(R.id.chat_quick_emoji_rv);
        clickInRow(quick, 2, 0);
        assertEquals("[joy][sob]", input.getText().toString());
        // Delete removes the whole last code, [sob], not just its final character.
        a.findViewById(R.id.iv_emoji_delete_chatui).performClick();
        assertEquals("[joy]", input.getText().toString());
        // What is sent is the text code, not the image.
        a.findViewById(R.id.bottom_send_iv).performClick();
        waitFor(() -> lastOnServer() != null);
        assertTrue(lastOnServer().content, lastOnServer().content.contains("[joy]"));
    }

    @Test
    public void savedStickerIsCollectedShownOnTheLikedPageAndSentFromThere() throws Exception {
        addCats();
        // Type 12 carries the sticker fields as JSON, and its row shows the image view.
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b1", "messageType", 12,
                "content", "{\"url\":\"cat1.png\",\"stickerId\":\"s1\",\"packageId\":\"p1\",\"name\":\"happy cat\"}"));
        SingleChatActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> adapter(a).getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        View bubble = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_bubble_chatui);
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image_chatui).getVisibility());
        bubble.performLongClick();
        waitFor(() -> true);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> menu.findViewHolderForAdapterPosition(1) != null);
        clickInRow(menu, 0, 0); // save sticker
        // The save is checked on the server's liked list for u1, not in local state.
        waitFor(() -> server.get(ChatRoutes.class).liked("u1").size() == 1);
        assertEquals("cat1.png", server.get(ChatRoutes.class).liked("u1").get(0).get("url"));
        RecyclerView liked = page(a, LikeEmojiFragment.class);
        // The liked page shows three items: the two at positions 0 and 1, which the game tests
        // click as dice and rock-paper-scissors, and the saved sticker at position 2.
        waitFor(() -> liked.getAdapter().getItemCount() == 3);
        clickInRow(liked, 2, 0);
        waitFor(() -> lastOnServer() != null && lastOnServer().targetId.equals("u2"));
        assertTrue(lastOnServer().content, lastOnServer().content.contains("cat1.png"));
        bubble.performLongClick();
        waitFor(() -> true);
        RecyclerView menu2 = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> menu2.findViewHolderForAdapterPosition(1) != null);
        clickInRow(menu2, 1, 0); // sticker pack
        // The package screen is opened with the sticker id s1 under mStickersId, not with the
        // package id.
        Intent pack = shadowOf(a).getNextStartedActivity();
        assertEquals(StickersPackageActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals("s1", pack.getStringExtra("mStickersId"));
    }

    @Test
    public void packageAddedOnTheServerHasItsOwnPageThatSends() throws Exception {
        addCats();
        post("u1", "stickers/package/add", Map.of("stickersPackageId", "p1")); // from the user's other install
        SingleChatActivity a = open();
        RecyclerView stickers = page(a, BigEmojiFragment.class);
        // Three pages once p1 is added: the two built-in pages plus one for Cats.
        assertEquals(3, ((ViewPager2) a.findViewById(R.id.vp)).getAdapter().getItemCount());
        // Nav row 2 switches the pager to page 2, the package's page.
        clickInRow(a.findViewById(R.id.rv_emoji_nav), 2, 0);
        waitFor(() -> true);
        assertEquals(2, ((ViewPager2) a.findViewById(R.id.vp)).getCurrentItem());
        // Row 1 of the package page is s2, so the sent content must carry both its url and its
        // quoted id.
        clickInRow(stickers, 1, 0);
        waitFor(() -> lastOnServer() != null);
        assertTrue(lastOnServer().content, lastOnServer().content.contains("cat2.png") && lastOnServer().content.contains("\"s2\""));
    }

    @Test
    public void searchPopupFindsSendsCollectsAndOpensTheMall() throws Exception {
        addCats();
        SingleChatActivity a = open();
        a.findViewById(R.id.bottom_emoji_iv).performClick();
        waitFor(() -> true);
        a.findViewById(R.id.emoji_search_iv).performClick();
        waitFor(() -> true);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView found = d.findViewById(R.id.cp_rv);
        ((EditText) d.findViewById(R.id.cp_input)).setText("sad");
        waitFor(() -> found.getAdapter().getItemCount() == 1 && found.findViewHolderForAdapterPosition(0) != null);
        // A long click on a result saves it, as the liked-list wait shows, while a plain click
        // afterwards sends it.
        found.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        waitFor(() -> server.get(ChatRoutes.class).liked("u1").size() == 1);
        clickInRow(found, 0, 0);
        waitFor(() -> lastOnServer() != null);
        assertTrue(lastOnServer().content, lastOnServer().content.contains("cat2.png"));
        a.findViewById(R.id.emoji_search_iv).performClick();
        waitFor(() -> true);
        // cp_action in the reopened popup leads to the mall.
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_action).performClick();
        assertEquals(StickersMallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mallListsMyAndFeaturedPackagesAndBothReloadAfterAnAdd() throws Exception {
        addCats();
        server.get(ChatRoutes.class).addPackage("p2", "Dogs", "Dog stickers", "dog.png", new String[]{"d1", "dog", "dog1.png"});
        // p2 is added up front, so the first tab lists one package and the featured tab lists
        // both.
        post("u1", "stickers/package/add", Map.of("stickersPackageId", "p2"));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        StickersMallActivity.launch(launcher, "u2");
        StickersMallActivity m = Robolectric.buildActivity(StickersMallActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ViewPager vp = m.findViewById(R.id.vp);
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) m.findViewById(R.id.tb)).getTabCount());
        // Page 0 exists at once, while page 1 is created only after setCurrentItem, hence the wait
        // on the child count.
        RecyclerView mine = (RecyclerView) vp.getChildAt(0);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        vp.setCurrentItem(1);
        waitFor(() -> vp.getChildCount() == 2);
        RecyclerView featured = (RecyclerView) vp.getChildAt(1);
        waitFor(() -> featured.getAdapter().getItemCount() == 2 && featured.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Cats", ((TextView) featured.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cp_item_text)).getText().toString());
        clickInRow(featured, 0, 0);
        // Opened for result, so the mall can reload once the package screen reports an add.
        Intent open = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals("p1", open.getStringExtra("stickersPackageId"));
        StickersPackageActivity p = Robolectric.buildActivity(StickersPackageActivity.class, open).setup().get();
        View add = p.findViewById(R.id.bt_add);
        waitFor(add::isEnabled);
        add.performClick();
        waitFor(() -> !add.isEnabled());
        p.finish();
        // Feeding the package screen's result back makes the mall reload, and its first tab grows
        // from 1 to 2 once p1 is added.
        shadowOf(m).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
    }

    @Test
    public void packagePageShowsAddsAndReturnsTheIdAndAnUnknownOneStaysEmpty() throws Exception {
        addCats();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickersPackageActivity.class).putExtra("stickersPackageId", "p1");
        StickersPackageActivity p = Robolectric.buildActivity(StickersPackageActivity.class, intent).setup().get();
        TextView name = p.findViewById(R.id.tv_package_name);
        waitFor(() -> "Cats".contentEquals(name.getText()));
        assertEquals("Cat stickers", ((TextView) p.findViewById(R.id.tv_package_desc)).getText().toString());
        assertEquals(2, ((RecyclerView) p.findViewById(R.id.rv)).getAdapter().getItemCount());
        TextView add = p.findViewById(R.id.bt_add);
        add.performClick();
        waitFor(() -> !add.isEnabled());
        assertEquals(p.getString(R.string.chat_emoji_added), add.getText().toString());
        // The add also registers the package locally in EmojiManage; it is first here because no
        // other package was added in this test.
        assertEquals("p1", EmojiManage.getInstance().getBigEmojiPackages().get(0).id);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) post("u1", "stickers/package/detail", Map.of("stickersPackageId", "p1")).get("data")).get("added"));
        p.finish();
        // Finishing returns RESULT_OK with addedPackageId set to p1, the result the mall test
        // feeds back.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals("p1", shadowOf(p).getResultIntent().getStringExtra("addedPackageId"));

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown package id leaves the name empty and the add button disabled.
        StickersPackageActivity.startWithStickersId(launcher, "u2", "nope");
        StickersPackageActivity q = Robolectric.buildActivity(StickersPackageActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        assertEquals("", ((TextView) q.findViewById(R.id.tv_package_name)).getText().toString());
        assertFalse(q.findViewById(R.id.bt_add).isEnabled());
    }

    @Test
    public void gameStickerRollsPlaysAndShowsItsResult() {
        SingleChatActivity a = open();
        RecyclerView liked = page(a, LikeEmojiFragment.class);
        clickInRow(liked, 0, 0); // dice
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> adapter(a).getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        TextView info = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info_chatui);
        // The row first shows the rolling text while the roll runs.
        assertEquals(a.getString(R.string.chat_game_rolling_chatui), info.getText().toString());
        waitFor(() -> lastOnServer() != null);
        // The rolled result is read from the local message content and must match the value sent
        // to the server.
        String result = ((com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent) adapter(a).getMessageAt(0).getMessageTypeBaseModel()).getResult();
        assertTrue(lastOnServer().content, lastOnServer().content.contains("\"" + result + "\""));
        // After the roll the info line shows the dice mark followed by the result.
        waitFor(() -> ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info_chatui)).getText().toString().equals("🎲 " + result));
        assertEquals(2, adapter(a).getMessageAt(0).getMsgStatus()); // still sent after the roll
    }

    @Test
    public void failedGameStickerRollsAgainOnResend() {
        SingleChatActivity a = open("u9"); // not a user of the server yet: the send is refused
        clickInRow(page(a, LikeEmojiFragment.class), 1, 0); // rock-paper-scissors
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        // Status 3 is what the refused send leaves on the message.
        waitFor(() -> adapter(a).getItemCount() == 1 && adapter(a).getMessageAt(0).getMsgStatus() == 3
                && rv.findViewHolderForAdapterPosition(0) != null);
        // The resend therefore starts from a finished roll rather than one still running.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // the roll ends
        // Registering u9 now means the resend is accepted.
        server.addUser("u9", "Dan", "", "member");
        // Clicking the status icon on row 0 asks for a resend, which the confirm dialog then
        // starts.
        clickInRow(rv, 0, R.id.iv_status_chatui);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The resend resets the game status to -1 and shows the rolling text again, so a new
        // result is rolled instead of reusing the first one.
        assertEquals("-1", ((com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent) adapter(a).getMessageAt(0).getMessageTypeBaseModel()).getStatus());
        assertEquals(a.getString(R.string.chat_game_rolling_chatui),
                ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info_chatui)).getText().toString());
        waitFor(() -> lastOnServer() != null);
        // The message reaches the server only now, addressed to u9.
        assertEquals("u9", lastOnServer().targetId);
    }
}
