// Stand-in for the IM client SDK (com.owen.im, not obtainable): the local SQLite store of one
// signed-in user (messages, conversations, groups, group members), each row kept as its JSON with
// the columns that queries need.
package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImDb extends SQLiteOpenHelper {
    private static final Gson GSON = new Gson();

    public ImDb(Context context, String uid) {
        super(context, "oim_" + uid + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE msg(clientSeq TEXT PRIMARY KEY, chatId TEXT, sMsgId TEXT, time INTEGER, senderId TEXT, json TEXT)");
        db.execSQL("CREATE INDEX msg_chat ON msg(chatId, time)");
        db.execSQL("CREATE TABLE conv(chatId TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE grp(groupId TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE member(groupId TEXT, uid TEXT, json TEXT, PRIMARY KEY(groupId, uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveMsg(MsgBean b) {
        ContentValues v = new ContentValues();
        v.put("clientSeq", b.getClientSeq());
        v.put("chatId", b.getChatId());
        v.put("sMsgId", b.getsMsgId());
        v.put("time", b.getMsgTime());
        v.put("senderId", b.getSenderId());
        v.put("json", GSON.toJson(b));
        getWritableDatabase().insertWithOnConflict("msg", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Messages matching where (with args), ordered by time; limit 0 = all. */
    public synchronized List<MsgBean> msgs(String where, String[] args, boolean newestFirst, int limit) {
        List<MsgBean> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("msg", new String[]{"json"}, where, args, null, null,
                "time " + (newestFirst ? "DESC" : "ASC"), limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) list.add(GSON.fromJson(c.getString(0), MsgBean.class));
        }
        return list;
    }

    public MsgBean msg(String where, String... args) {
        List<MsgBean> l = msgs(where, args, false, 1);
        return l.isEmpty() ? null : l.get(0);
    }

    /** A page of chatId, oldest first: the size newest messages older than before (0 = newest). */
    public List<MsgBean> page(String chatId, long before, int size) {
        List<MsgBean> l = before > 0 ? msgs("chatId=? AND time<?", new String[]{chatId, String.valueOf(before)}, true, size)
                : msgs("chatId=?", new String[]{chatId}, true, size);
        Collections.reverse(l);
        return l;
    }

    public synchronized int deleteMsgs(String where, String... args) {
        return getWritableDatabase().delete("msg", where, args);
    }

    public synchronized int count(String where, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM msg WHERE " + where, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public synchronized <T> T get(String table, String key, String id, Class<T> type) {
        try (Cursor c = getReadableDatabase().query(table, new String[]{"json"}, key + "=?", new String[]{id}, null, null, null)) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), type) : null;
        }
    }

    public ConversationEntity conv(String chatId) {
        return get("conv", "chatId", chatId, ConversationEntity.class);
    }

    /** Every stored conversation. */
    public synchronized List<ConversationEntity> convs() {
        List<ConversationEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("conv", new String[]{"json"}, null, null, null, null, null)) {
            while (c.moveToNext()) list.add(GSON.fromJson(c.getString(0), ConversationEntity.class));
        }
        return list;
    }

    public synchronized void saveConv(ConversationEntity e) {
        ContentValues v = new ContentValues();
        v.put("chatId", e.getChatId());
        v.put("json", GSON.toJson(e));
        getWritableDatabase().insertWithOnConflict("conv", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public GroupEntity group(String groupId) {
        return get("grp", "groupId", groupId, GroupEntity.class);
    }

    public synchronized void saveGroup(GroupEntity g) {
        ContentValues v = new ContentValues();
        v.put("groupId", g.getGroupId());
        v.put("json", GSON.toJson(g));
        getWritableDatabase().insertWithOnConflict("grp", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized GroupMember member(String groupId, String uid) {
        try (Cursor c = getReadableDatabase().query("member", new String[]{"json"}, "groupId=? AND uid=?",
                new String[]{groupId, uid}, null, null, null)) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), GroupMember.class) : null;
        }
    }

    /** Replaces the stored members of groupId. */
    public synchronized void saveMembers(String groupId, List<GroupMember> members) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("member", "groupId=?", new String[]{groupId});
            for (GroupMember m : members) {
                ContentValues v = new ContentValues();
                v.put("groupId", groupId);
                v.put("uid", m.getUserUid());
                v.put("json", GSON.toJson(m));
                db.insert("member", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
