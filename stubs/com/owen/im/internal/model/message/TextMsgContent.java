// Stand-in for the IM client SDK (com.owen.im, not obtainable): a text with mentions. In "content" each mention
// is its uid between two \u000b characters; "atUsers" names them. It is the JSON of a draft.
package com.owen.im.internal.model.message;

import com.google.gson.Gson;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextMsgContent {
    private String content;
    private List<AtUser> atUsers = new ArrayList<>();

    /** Parses the JSON of a TextMsgContent; any other text is taken as plain text. */
    public static TextMsgContent from(String json) {
        try {
            TextMsgContent c = new Gson().fromJson(json, TextMsgContent.class);
            if (c != null && c.content != null) {
                if (c.atUsers == null) c.atUsers = new ArrayList<>();
                return c;
            }
        } catch (RuntimeException ignored) {
        }
        TextMsgContent c = new TextMsgContent();
        c.content = json == null ? "" : json;
        return c;
    }

    /**
     * Builds it from the input text and the input's mention list (entries "start", "end" as
     * Integer offsets of the mention in text, "uid" and "name").
     */
    public static TextMsgContent from(String text, List<? extends Map<String, Object>> atList) {
        TextMsgContent c = new TextMsgContent();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        if (atList != null) {
            for (Map<String, Object> m : atList) {
                int start = ((Number) m.get("start")).intValue(), end = ((Number) m.get("end")).intValue();
                if (start < pos || end > text.length()) continue;
                String uid = String.valueOf(m.get("uid"));
                sb.append(text, pos, start).append('\u000b').append(uid).append('\u000b');
                c.atUsers.add(new AtUser(uid, String.valueOf(m.get("name"))));
                pos = end;
            }
        }
        c.content = sb.append(text.substring(pos)).toString();
        return c;
    }

    public String getContent() { return content; }
    public List<AtUser> getAtUsers() { return atUsers; }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
