/*
 * Each public build method measures its input (file size, image bounds, media duration, mentions)
 * and wraps it in the matching content object. model() then adds the message type, the sender
 * taken from JIMSdk's login info, the current time and the sending status. Calls are synchronous
 * and read files or media on the calling thread. The shared Random serves only game stickers.
 */
package com.obsarex.jimsdk.jetim.builder;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.owen.im.internal.tool.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Makes the model of a message the signed-in user is about to send. Chat, clientSeq and status
 * are filled in by the chat screen (fillMessageDefaults).
 */
public final class MessageModelBuilder {
    private static final MessageModelBuilder INSTANCE = new MessageModelBuilder();
    private final Random random = new Random();

    public static MessageModelBuilder getInstance() {
        return INSTANCE;
    }

    private MessageModel model(int type, MsgBaseContent content) {
        MessageModel model = new MessageModel();
        model.setMessageType(type);
        model.setMessageTypeBaseModel(content);
        model.setMeSend(true);
        // The login info is read afresh for each field; when nobody is signed in, the sender id is
        // empty.
        model.setSenderId(JIMSdk.getInstance().getLoginInfo().getUserId());
        model.setSenderNickName(JIMSdk.getInstance().getLoginInfo().getNickname());
        model.setSenderAvatar(JIMSdk.getInstance().getLoginInfo().getAvatar());
        model.setMsgTime(TimeUtils.currentTime());
        // Every built message starts in the sending state, whatever its type.
        model.setMsgStatus(MessageModel.STATUS_SENDING);
        return model;
    }

    /** File message. */
    public MessageModel buildFile(String fileName, String path) {
        // File.length gives 0 for a missing file, so a bad path raises no error here.
        return model(MessageModel.TYPE_FILE, new MsgFileContent(fileName, path, new File(path).length()));
    }

    /** Image message; the second argument is unused. */
    public MessageModel buildImage(File image, Object unused) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header for width and height; when the file can't be decoded, Android sets
        // both to -1 and they go into the content as they are.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), o);
        return model(MessageModel.TYPE_IMAGE, new MsgImageContent(image.getPath(), o.outWidth, o.outHeight, image.length()));
    }

    /** Video message with its cover frame. */
    public MessageModel buildVideo(File video, File cover) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The size recorded is the cover's, not the video's; the byte length and the duration come
        // from the video file itself.
        BitmapFactory.decodeFile(cover.getPath(), o);
        return model(MessageModel.TYPE_VIDEO, new MsgVideoContent(video.getPath(), cover.getPath(),
                o.outWidth, o.outHeight, video.length(), durationMs(video.getPath())));
    }

    /** Voice message. */
    public MessageModel buildVoice(String audioPath) {
        // Milliseconds round to whole seconds: 2499 ms gives 2, 2500 ms gives 3, and a duration
        // that can't be read gives 0.
        return model(MessageModel.TYPE_VOICE, new MsgVoiceContent(audioPath, (int) Math.round(durationMs(audioPath) / 1000.0)));
    }

    /**
     * Returns the media's duration in milliseconds, or 0 when the metadata has none or reading
     * throws for any reason.
     */
    private static long durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            // Release has its own guard, so a failure while freeing the retriever cannot replace
            // the value already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Text message; at holds the mentions, each with "uid" and "name" (and the editor's "start").
     * A text that mentions someone is type 10.
     */
    public MessageModel buildText(String text, ArrayList<HashMap<String, Object>> at) {
        List<MsgTextContent.At> atUsers = new ArrayList<>();
        if (at != null) {
            for (HashMap<String, Object> m : at) {
                // Only uid and name are read from each map; any other key, such as start, is
                // dropped.
                atUsers.add(new MsgTextContent.At(String.valueOf(m.get("uid")), String.valueOf(m.get("name"))));
            }
        }
        // A null or empty at list gives a plain text message whose mention list is null, not
        // empty.
        return model(atUsers.isEmpty() ? MessageModel.TYPE_TEXT : MessageModel.TYPE_TEXT_AT,
                new MsgTextContent(text, atUsers.isEmpty() ? null : atUsers));
    }

    /** Sticker message. */
    public MessageModel buildSticker(String url, String name, int width, String packageId, int height, String format,
                                     String extra, String cover) {
        return model(MessageModel.TYPE_STICKER, new MsgStickersContent(url, name, width, packageId, height, format, extra, cover));
    }

    /**
     * Game sticker: game type 1 dice, 2 rock-paper-scissors. An empty result is thrown here
     * (1-6 for dice, 1-3 otherwise).
     */
    public MessageModel buildGameSticker(int gameType, String result, String status) {
        if (TextUtils.isEmpty(result)) {
            // nextInt is 0-based, so adding 1 gives 1-6 for dice; any game type other than 1 gets
            // 1-3.
            result = String.valueOf(1 + random.nextInt(gameType == 1 ? 6 : 3));
        }
        // An empty or null status is stored as "-1".
        return model(MessageModel.TYPE_GAME_STICKER, new MsgGameStickersContent(gameType, result, TextUtils.isEmpty(status) ? "-1" : status));
    }
}
