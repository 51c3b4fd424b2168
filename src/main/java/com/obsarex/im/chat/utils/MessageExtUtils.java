/*
 * Helpers that turn a MessageModel into what chat rows show. That covers the body text with emoji
 * images and tappable links, the sizing and loading of picture, video and file views, a read-count
 * badge bitmap, file names and sizes, and sender details. Most methods read the typed content from
 * getMessageTypeBaseModel, branch on its class, and fall back to empty strings rather than null. A
 * link span finds its list row at tap time by walking up the view tree.
 */
package com.obsarex.im.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;

import java.io.File;
import java.util.regex.Matcher;

/** What chat rows and screens show of a message: its text, media, files, sender. */
public final class MessageExtUtils {
    private MessageExtUtils() {
    }

    public interface OnUrlMsgSpanClickListener {
        /** position: the list row the tapped text is in (-1 outside a list). */
        void onUrlClick(String url, int position);
    }

    /** The adapter position of the list row that holds v, or -1. */
    static int rowOf(View v) {
        // Climbs parent views until one laid out directly by a RecyclerView is found; its position
        // may itself be -1 (NO_POSITION) while the row is rebound or removed.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getLayoutParams() instanceof RecyclerView.LayoutParams) return ((RecyclerView.LayoutParams) v.getLayoutParams()).getBindingAdapterPosition();
        return -1;
    }

    /** The "read/total" badge of a group message. */
    public static Bitmap createReadCountBitmap(Context context, long total, long read) {
        // Sizes are dp values times density, so the badge scales with the screen.
        float d = context.getResources().getDisplayMetrics().density;
        String text = read + "/" + total;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(10 * d);
        paint.setColor(Color.GRAY);
        // Width is the measured text plus 2dp on each side; height is fixed at 14dp. Example at
        // density 2: text measuring 20px gives a 28 by 28 pixel bitmap.
        int w = (int) (paint.measureText(text) + 4 * d), h = (int) (14 * d);
        // Math.max keeps the width at least 1, since createBitmap rejects a zero width.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), h, Bitmap.Config.ARGB_8888);
        // The baseline sits 3dp above the bottom edge and the text starts 2dp in.
        new Canvas(bitmap).drawText(text, 2 * d, h - 3 * d, paint);
        return bitmap;
    }

    /** A square picture between minWidth and maxWidth. */
    public static void loadMedia(ImageView cover, View label, String path, float maxWidth, float minWidth, boolean isFrom) {
        loadImage(cover, label, path, maxWidth, minWidth, isFrom, 1f);
    }

    /** A picture maxWidth wide, ratio (height / width) high, kept within minWidth..1.5 maxWidth. */
    public static void loadImage(ImageView cover, View label, String path, float maxWidth, float minWidth, boolean isFrom, float ratio) {
        if (cover == null) return;
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        if (lp != null) {
            lp.width = (int) maxWidth;
            // Width is always maxWidth. Height is maxWidth times ratio, capped at 1.5 maxWidth and
            // floored at minWidth, and a ratio of 0 or less counts as 1. Example: maxWidth 200,
            // minWidth 80, ratio 2 gives min(300, 400) = 300; ratio 0.2 gives 40, raised to 80.
            lp.height = (int) Math.max(minWidth, Math.min(maxWidth * 1.5f, maxWidth * (ratio > 0 ? ratio : 1f)));
            cover.setLayoutParams(lp);
        }
        cover.setVisibility(View.VISIBLE);
        // The same image is shown while loading and when loading fails.
        ImageLoader.getInstance().load(path, true).centerCrop(true).placeholder(R.drawable.error_image_icon)
                .error(R.drawable.error_image_icon).into(cover);
        // A picture hides its label; loadVideo passes null here and then shows its own label.
        if (label != null) label.setVisibility(View.GONE);
    }

    /** A video's cover, with its label (duration) shown over it. */
    public static void loadVideo(ImageView cover, View label, String path, float maxWidth, float minWidth, boolean isFrom, float ratio) {
        loadImage(cover, null, path, maxWidth, minWidth, isFrom, ratio);
        if (label != null) label.setVisibility(View.VISIBLE);
    }

    /** A file's icon (by its extension) and its name on the label. */
    public static void loadFile(ImageView icon, View label, String fileName, float maxWidth, float minWidth, boolean isFrom) {
        if (icon != null) {
            // The icon is chosen by extension through MessageFileIcons; maxWidth only limits the
            // label's width.
            icon.setImageResource(MessageFileIcons.getFileIcon(fileName));
            icon.setVisibility(View.VISIBLE);
        }
        if (label instanceof TextView) {
            ((TextView) label).setMaxWidth((int) maxWidth);
            ((TextView) label).setText(fileName);
            label.setVisibility(View.VISIBLE);
        }
    }

    /** A file message's name (or the last part of its path) and size. */
    public static Pair<String, Long> getFileNameAndSize(MessageModel m) {
        MsgBaseContent c = m == null ? null : m.getMessageTypeBaseModel();
        if (c instanceof MsgFileContent) {
            MsgFileContent f = (MsgFileContent) c;
            // An empty file name falls back to the last path part of the local path, or of the url
            // when there is no local path.
            String name = !TextUtils.isEmpty(f.getFileName()) ? f.getFileName() : lastPart(f.getLocalPath() != null ? f.getLocalPath() : f.getUrl());
            return new Pair<>(name, f.getSize());
        }
        // Non-file content gets size 0; a message with no content gets an empty name.
        return new Pair<>(c == null ? "" : lastPart(c.getLocalPath() != null ? c.getLocalPath() : c.getUrl()), 0L);
    }

    private static String lastPart(String path) {
        // Example: "/a/b/report.pdf" gives "report.pdf"; a path with no slash is returned whole,
        // since lastIndexOf gives -1.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** (stored here, local path) of a media message, else (false, its download url). */
    public static Pair<Boolean, String> getVoiceFile(MessageModel m) {
        MsgBaseContent c = m == null ? null : m.getMessageTypeBaseModel();
        if (c == null) return new Pair<>(false, "");
        // The local copy is used only when its path names an existing regular file; otherwise the
        // trimmed url is returned, which may be empty.
        if (!TextUtils.isEmpty(c.getLocalPath()) && new File(c.getLocalPath()).isFile()) return new Pair<>(true, c.getLocalPath());
        return new Pair<>(false, getDownloadUrl(c.getUrl()));
    }

    /** The address a file is fetched from ("" for none). */
    public static String getDownloadUrl(String url) {
        return url == null ? "" : url.trim();
    }

    /**
     * Shows base + suffix in at most maxLines lines of view (1 when maxLines is 0 or less),
     * shortening the end of base ("…") if needed. Returns (shortened, text shown).
     */
    public static Pair<Boolean, String> ellipsizeFileName(TextView view, String base, String suffix, int maxLines) {
        base = base == null ? "" : base;
        suffix = suffix == null ? "" : suffix;
        int lines = Math.max(1, maxLines);
        // Room for text inside the padding; it is 0 or less before layout, and then the full text
        // is set and reported as not shortened.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        String text = base + suffix;
        boolean cut = false;
        if (width > 0) {
            int lo = 0, hi = base.length();
            if (!fits(view, text, width, lines)) {
                cut = true;
                while (lo < hi) {
                    // Binary search for the longest prefix of base that still fits with "…" and
                    // the suffix; rounding up makes progress when hi = lo + 1. Example: base of 10
                    // chars where 6 fit: mid 5 fits (lo 5), 8 fails (hi 7), 6 fits (lo 6), 7 fails
                    // (hi 6), so 6 chars are kept.
                    int mid = (lo + hi + 1) / 2;
                    if (fits(view, base.substring(0, mid) + "…" + suffix, width, lines)) lo = mid;
                    else hi = mid - 1;
                }
                // If no prefix fits, lo stays 0 and the text is just "…" plus the suffix, which
                // may still take more lines than allowed.
                text = base.substring(0, lo) + "…" + suffix;
            }
        }
        view.setText(text);
        return new Pair<>(cut, text);
    }

    private static boolean fits(TextView view, String text, int width, int lines) {
        // Lays the text out with the view's paint at the given width and counts its lines.
        return StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), width).build().getLineCount() <= lines;
    }

    /** The text a row shows: the text (or, when translated, the translation) with emoji images and tappable links; other types their summary. */
    public static CharSequence buildMessageContent(MessageModel m, OnUrlMsgSpanClickListener listener, boolean translated) {
        MsgBaseContent c = m == null ? null : m.getMessageTypeBaseModel();
        // Non-text content shows only its summary, with no emoji or link spans.
        if (!(c instanceof MsgTextContent)) return c == null ? "" : nonNull(c.getSummary());
        MsgTextContent t = (MsgTextContent) c;
        // The translation field depends on direction: a sent message uses the send translation, a
        // received one the receive translation; a missing one shows as empty text.
        String text = translated ? (m.isMeSend() ? t.getSendTranslate() : t.getReceiveTranslate()) : t.getContent();
        Context ctx = Utils.getApp();
        // Emoji images are drawn 18dp high.
        SpannableStringBuilder sb = EmojiInputFilter.toSpans(ctx, nonNull(text), (int) (18 * ctx.getResources().getDisplayMetrics().density));
        // Each WEB_URL match becomes a span that passes the matched text as the url.
        Matcher matcher = Patterns.WEB_URL.matcher(sb);
        while (matcher.find()) {
            final String url = matcher.group();
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The row is looked up at tap time, so a recycled view reports the position it
                    // holds now.
                    if (listener != null) listener.onUrlClick(url, rowOf(widget));
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static CharSequence buildReceivedContent(MessageModel m, OnUrlMsgSpanClickListener listener, boolean translated) {
        // Received messages are built exactly like any other message.
        return buildMessageContent(m, listener, translated);
    }

    /** The plain text of a message: a text's words, else (when summary) the content's summary. */
    public static String getPlainText(MessageModel m, boolean summary) {
        MsgBaseContent c = m == null ? null : m.getMessageTypeBaseModel();
        if (c instanceof MsgTextContent) return nonNull(((MsgTextContent) c).getContent());
        return summary && c != null ? nonNull(c.getSummary()) : "";
    }

    /** (name, uid) of whom the message is about: a card's user, else the sender (selfUid when isMeSend and self). */
    public static Pair<String, String> getSenderInfo(MessageModel m, boolean self) {
        if (m.getMessageTypeBaseModel() instanceof MsgCardContent) {
            MsgCardContent card = (MsgCardContent) m.getMessageTypeBaseModel();
            return new Pair<>(card.getNickname(), card.getUserUid());
        }
        // For the user's own messages with self set, the uid comes from UserInfoUtil rather than
        // from the message.
        if (m.isMeSend() && self) return new Pair<>(m.getSenderNickName(), UserInfoUtil.getUserId());
        // Other senders are named by their real show name when it is set, else by their nickname.
        return new Pair<>(TextUtils.isEmpty(m.getSenderRealShowName()) ? m.getSenderNickName() : m.getSenderRealShowName(), m.getSenderId());
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
