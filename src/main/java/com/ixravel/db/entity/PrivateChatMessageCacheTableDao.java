/*
 * Maps PrivateChatMessageCacheTable objects to a seven-column table keyed by a caller-set text ID.
 * Every column except ID accepts NULL, and every field is a reference type, so bindValues skips
 * nulls and readEntity checks isNull on each column, keeping a null field null after a round trip.
 * Properties ordinals, createTable columns, bind parameters (ordinal plus one) and cursor offsets
 * must stay in the same order.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class PrivateChatMessageCacheTableDao extends AbstractDao<PrivateChatMessageCacheTable, String> {

    /**
     * Entity PrivateChatMessageCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "PRIVATE_CHAT_MESSAGE_CACHE_TABLE";

    /**
     * Properties of entity PrivateChatMessageCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n here is cursor position offset+n and bind parameter n+1; Raw, at ordinal 6, is
         * bind parameter 7.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ConversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property SenderId = new Property(2, String.class, "senderId", false, "SENDER_ID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Timestamp = new Property(4, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Raw = new Property(6, String.class, "raw", false, "RAW");
    }

    public PrivateChatMessageCacheTableDao(DaoConfig config) {
        super(config);
    }

    public PrivateChatMessageCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIMESTAMP and STATUS have no NOT NULL because their fields are boxed and may be null;
        // only ID is required.
        db.execSQL("CREATE TABLE " + constraint + "\"PRIVATE_CHAT_MESSAGE_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONVERSATION_ID\" TEXT ," + // 1: conversationId
                "\"SENDER_ID\" TEXT ," + // 2: senderId
                "\"CONTENT\" TEXT ," + // 3: content
                "\"TIMESTAMP\" INTEGER ," + // 4: timestamp
                "\"STATUS\" INTEGER ," + // 5: status
                "\"RAW\" TEXT);"); // 6: raw
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRIVATE_CHAT_MESSAGE_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PrivateChatMessageCacheTable entity) {
        // Clearing first makes every skipped null field go in as NULL instead of a value left from
        // an earlier entity if the statement is used again.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(2, conversationId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(3, senderId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status is widened to long for binding; readEntity reads it back with
            // getInt.
            stmt.bindLong(6, status);
        }

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(7, raw);
        }
    }

    @Override
    public PrivateChatMessageCacheTable readEntity(MsCursor cursor, int offset) {
        PrivateChatMessageCacheTable entity = new PrivateChatMessageCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, PrivateChatMessageCacheTable entity, int offset) {
        // Offset lets these seven columns start anywhere in a wider row; with offset 4, id is at
        // position 4 and raw at 10.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setConversationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSenderId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Each numeric column is null-checked first, because getLong and getInt return primitives
        // and could not yield null.
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRaw(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * The key is always the id field and rowId is ignored, so the caller must supply a unique id;
     * a second insert with the same id collides on the primary key.
     */
    @Override
    protected final String updateKeyAfterInsert(PrivateChatMessageCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(PrivateChatMessageCacheTable entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Unlike getKey, this does not accept a null entity.
     */
    @Override
    public boolean hasKey(PrivateChatMessageCacheTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
