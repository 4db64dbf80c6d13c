/*
 * Maps TopicReplyMessageCacheTable objects to and from rows of a seven-column table whose text
 * primary key is set by the caller. createTable and dropTable issue the DDL. bindValues writes an
 * entity's fields into statement parameters 1 to 7, and readEntity reads them back from cursor
 * columns offset to offset+6. Both follow the order of the Properties ordinals, so the column
 * list, the ordinals and these two methods must change together. getKey, hasKey and
 * updateKeyAfterInsert all go by the entity's id.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class TopicReplyMessageCacheTableDao extends AbstractDao<TopicReplyMessageCacheTable, String> {

    /**
     * Entity TopicReplyMessageCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "TOPIC_REPLY_MESSAGE_CACHE_TABLE1";

    /**
     * Properties of entity TopicReplyMessageCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key. Each ordinal equals the column's position in
         * createTable and its offset in readEntity, and is one less than its bind index in
         * bindValues.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TopicId = new Property(1, String.class, "topicId", false, "TOPIC_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * Timestamp is a primitive long in a NOT NULL column, so unlike the other fields it is
         * always bound and is read without a null check.
         */
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * Status is a nullable Integer stored as INTEGER, and it is read back as null when the
         * column is NULL.
         */
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Raw = new Property(5, String.class, "raw", false, "RAW");
        public final static Property MessageType = new Property(6, String.class, "messageType", false, "MESSAGE_TYPE");
    }

    public TopicReplyMessageCacheTableDao(DaoConfig config) {
        super(config);
    }

    public TopicReplyMessageCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TOPIC_REPLY_MESSAGE_CACHE_TABLE1\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TOPIC_ID\" TEXT ," + // 1: topicId
                "\"CONTENT\" TEXT ," + // 2: content
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"STATUS\" INTEGER ," + // 4: status
                "\"RAW\" TEXT ," + // 5: raw
                "\"MESSAGE_TYPE\" TEXT);"); // 6: messageType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOPIC_REPLY_MESSAGE_CACHE_TABLE1\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TopicReplyMessageCacheTable entity) {
        // Clearing first means that a field skipped because it is null keeps no value bound for an
        // earlier entity on the same statement.
        stmt.clearBindings();

        // A null id is skipped like any other field, but the ID column is NOT NULL, so an entity
        // must have its id set before it is inserted.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(2, topicId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getTimestamp());
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(6, raw);
        }

        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(7, messageType);
        }
    }

    @Override
    public TopicReplyMessageCacheTable readEntity(MsCursor cursor, int offset) {
        TopicReplyMessageCacheTable entity = new TopicReplyMessageCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, TopicReplyMessageCacheTable entity, int offset) {
        // offset is the cursor column holding the id. With offset 2, for example, TIMESTAMP is
        // read from column 5 and MESSAGE_TYPE from column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTopicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRaw(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessageType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        // Reads only the ID column at offset, which gives the key without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(TopicReplyMessageCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(TopicReplyMessageCacheTable entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TopicReplyMessageCacheTable entity) {
        // Unlike getKey, this dereferences the entity directly, so it expects a non-null one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
