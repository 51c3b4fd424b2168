/*
 * Checks that two send preprocessors sharing one callback together pass each message on exactly
 * once: AttachUploadManager is given every message for attachment upload and
 * MessageTranslateManage is given every message for translation. A StubServer started on port 0
 * receives the upload and translate requests; setUp points SpManager at it and tearDown stops it.
 * The sent list is never cleared during a test, so the expected count given to each preprocess
 * call is the running total.
 */
package com.obsarex.base.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.listener.PreprocessingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import imserver.BaseRoutes;
import imserver.StubServer;

/** The chat hands every preprocessed message to both managers: each message must go on exactly once. */
@RunWith(RobolectricTestRunner.class)
public class SendPreprocessingTest {
    private StubServer server;
    /**
     * Grows across all preprocess calls in one test; a duplicate hand-on from either manager shows
     * up here as an extra entry.
     */
    private final List<MsgBean> sent = new ArrayList<>();
    /**
     * The a override records each bean passed on; the b override receives a Throwable and fails
     * the test with it.
     */
    private final PreprocessingCallback callback = new PreprocessingCallback() {
        @Override
        public void a(MsgBean bean) {
            sent.add(bean);
        }

        @Override
        public void b(MsgBean bean, Throwable e) {
            throw new AssertionError(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Sends the app's requests to the local server so uploads and translations land where the
        // test can read them.
        SpManager.getInstance().setServer(server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MessageModel model(int type, MsgBaseContent content) {
        MessageModel m = new MessageModel();
        m.setChatId("u2");
        m.setClientSeq("c" + type);
        m.setMessageType(type);
        m.setMessageTypeBaseModel(content);
        return m;
    }

    /**
     * Hands the message to both managers as the chat does, then polls up to 200 times 20 ms (about
     * four seconds), idling the main looper so work posted there runs, until the running total
     * reaches expected.
     */
    private void preprocess(MessageModel m, TranslateEntity translate, int expected) throws Exception {
        AttachUploadManager.getInstance().uploadBeforeSend(m, callback);
        MessageTranslateManage.getInstance().translateBeforeSend("u1", m, translate, callback);
        for (int i = 0; i < 200 && sent.size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 100 ms and idle give a late duplicate time to arrive; it would push the count
        // past expected and fail the equality check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, sent.size());
    }

    @Test
    public void fileIsUploadedThenSentOnceTextIsSentOnceWithItsTranslation() throws Exception {
        File f = File.createTempFile("doc", ".txt");
        Files.write(f.toPath(), "hello".getBytes());
        MessageModel file = model(MessageModel.TYPE_FILE, new MsgFileContent(f.getName(), f.getPath(), f.length()));
        // A file with no translation config should be sent once, by the upload path, after its url
        // is rewritten.
        preprocess(file, null, 1);
        String url = file.getMessageTypeBaseModel().getUrl();
        // The rewritten url must point at the server's download route, and the stored bytes must
        // match the file's content.
        assertTrue(url.startsWith(server.get(BaseRoutes.class).downloads.url("")));
        assertEquals("hello", new String(server.get(BaseRoutes.class).files.values().iterator().next()));
        // The sent bean already carries the new url, so the hand-on happened only after the upload
        // finished.
        assertTrue(sent.get(0).getContent().contains(url));

        // Plain text with no translation config passes through once, bringing the running total to
        // 2.
        preprocess(model(MessageModel.TYPE_TEXT, new MsgTextContent("hi", null)), null, 2);

        TranslateEntity en = new TranslateEntity();
        en.setOpenTranslate(true);
        en.setTranslateChannelCode("ch");
        en.setTranslateLanguageCode("en");
        MessageModel text = model(MessageModel.TYPE_TEXT, new MsgTextContent("hola", null));
        // With translation open, the text goes on once with the server's reply, [en] hola, stored
        // as its send translation and with translate status 2.
        preprocess(text, en, 3);
        assertEquals("[en] hola", ((MsgTextContent) text.getMessageTypeBaseModel()).getSendTranslate());
        assertEquals(2, text.getTranslateStatus());
    }
}
