/*
 * Wraps the SDK's single SQLite file and hands out three table helpers that share the manager's
 * Gson and its database. Contacts are stored whole as JSON under their uid, so new entity fields
 * need no schema change; groups and marks use plain columns. Every call opens the database lazily
 * through getReadableDatabase or getWritableDatabase.
 */
package com.obsarex.jimsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.db.entity.MessageTempEntity;

/** The SDK's local SQLite store: contacts, contact groups and sent-message marks. */
public final class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;
    private final Gson gson = new Gson();
    private final ContactDao contactDao = new ContactDao();
    private final MessageTempDao messageTempDao = new MessageTempDao();
    private final ContactGroupDao contactGroupDao = new ContactGroupDao();

    private final Context app;

    private DbManager(Context context) {
        // Schema version 1. onCreate runs only when the file does not exist yet.
        super(context, "jimsdk.db", null, 1);
        app = context;
    }

    /** The store of the running app (a new one when the app was restarted in this process). */
    public static synchronized DbManager getInstance() {
        // Compares the stored context with the current application by identity. A different one
        // builds a fresh helper for the same file.
        if (instance == null || instance.app != Utils.getApp()) {
            instance = new DbManager(Utils.getApp());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contact (uid TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE contact_group (ugUuid TEXT PRIMARY KEY, name TEXT)");
        // The composite key lets one clientSeq appear in several chats, but only once per chat.
        db.execSQL("CREATE TABLE message_temp (chatId TEXT, clientSeq TEXT, PRIMARY KEY (chatId, clientSeq))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    /** Marks of messages sent from this device. */
    public MessageTempDao getMessageTempDao() {
        return messageTempDao;
    }

    /** Contact groups. */
    public ContactGroupDao getContactGroupDao() {
        return contactGroupDao;
    }

    public final class ContactDao {
        public ContactEntity getContact(String uid) {
            // A null uid returns null without a query.
            if (uid == null) return null;
            try (Cursor c = getReadableDatabase().rawQuery("SELECT data FROM contact WHERE uid = ?", new String[]{uid})) {
                // The first row's JSON is turned back into a ContactEntity; the result is null
                // when no row matches. The cursor is closed by the try block.
                return c.moveToFirst() ? gson.fromJson(c.getString(0), ContactEntity.class) : null;
            }
        }

        /** Saves (inserts or replaces) the contact. */
        public void save(ContactEntity contact) {
            // A contact without a uid is skipped, since uid is the primary key.
            if (contact == null || contact.getUserUid() == null) return;
            ContentValues v = new ContentValues();
            v.put("uid", contact.getUserUid());
            v.put("data", gson.toJson(contact));
            // CONFLICT_REPLACE overwrites the row with the same uid, so the newest copy wins.
            getWritableDatabase().insertWithOnConflict("contact", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public final class MessageTempDao {
        /** Adds the mark. */
        public void insert(MessageTempEntity entity) {
            ContentValues v = new ContentValues();
            v.put("chatId", entity.getChatId());
            v.put("clientSeq", entity.getClientSeq());
            // CONFLICT_IGNORE keeps the first mark, so inserting the same chat and clientSeq twice
            // leaves one row and raises no error.
            getWritableDatabase().insertWithOnConflict("message_temp", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public final class ContactGroupDao {
        /** Whether the contact group is stored. */
        public boolean contains(String ugUuid) {
            if (ugUuid == null) return false;
            try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM contact_group WHERE ugUuid = ?", new String[]{ugUuid})) {
                // moveToFirst is true only when a row matched. The query selects a constant, so no
                // stored data is read.
                return c.moveToFirst();
            }
        }

        public void insert(String ugUuid, String name) {
            ContentValues v = new ContentValues();
            v.put("ugUuid", ugUuid);
            v.put("name", name);
            // A row with the same ugUuid is replaced, so a repeated load updates names instead of
            // failing.
            getWritableDatabase().insertWithOnConflict("contact_group", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
