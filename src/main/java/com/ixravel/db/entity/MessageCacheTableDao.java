/*
 * Maps MessageCacheTable to the MESSAGE_CACHE_TABLE table for the dbcore AbstractDao base. The
 * Properties ordinals, the createTable column order, the 1-based bind positions in bindValues and
 * the cursor offsets in readEntity all describe the same eleven columns in one order. Adding or
 * moving a column therefore means changing all four together. The string id is the primary key,
 * and the caller supplies it; it is not taken from the row id.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class MessageCacheTableDao extends AbstractDao<MessageCacheTable, String> {

    /**
     * Entity MessageCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "MESSAGE_CACHE_TABLE";

    /**
     * Properties of entity MessageCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 here matches offset + 0 in readEntity and bind position 1 in bindValues. Id is
         * the only property with true as the fourth argument, matching its PRIMARY KEY column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ClassroomId = new Property(2, String.class, "classroomId", false, "CLASSROOM_ID");
        public final static Property SenderId = new Property(3, String.class, "senderId", false, "SENDER_ID");
        public final static Property Category = new Property(4, String.class, "category", false, "CATEGORY");
        public final static Property TopicId = new Property(5, String.class, "topicId", false, "TOPIC_ID");
        /**
         * Declared boolean.class while the column is INTEGER NOT NULL; bindValues writes 1 or 0.
         */
        public final static Property DoNotDisturbing = new Property(6, boolean.class, "doNotDisturbing", false, "DO_NOT_DISTURBING");
        public final static Property Receipt = new Property(7, String.class, "receipt", false, "RECEIPT");
        public final static Property UnreadCount = new Property(8, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property Raw = new Property(9, String.class, "raw", false, "RAW");
        /**
         * The only boxed Boolean property, and its column is the only INTEGER column without NOT
         * NULL.
         */
        public final static Property IsParticipate = new Property(10, Boolean.class, "isParticipate", false, "IS_PARTICIPATE");
    }

    public MessageCacheTableDao(DaoConfig config) {
        super(config);
    }

    public MessageCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table is a no-op rather than an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields map to NOT NULL columns, and the strings and the Boolean map to
        // nullable ones, matching the positions bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"CLASSROOM_ID\" TEXT ," + // 2: classroomId
                "\"SENDER_ID\" TEXT ," + // 3: senderId
                "\"CATEGORY\" TEXT ," + // 4: category
                "\"TOPIC_ID\" TEXT ," + // 5: topicId
                "\"DO_NOT_DISTURBING\" INTEGER NOT NULL ," + // 6: doNotDisturbing
                "\"RECEIPT\" TEXT ," + // 7: receipt
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 8: unreadCount
                "\"RAW\" TEXT ," + // 9: raw
                "\"IS_PARTICIPATE\" INTEGER);"); // 10: isParticipate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageCacheTable entity) {
        // A null field is skipped rather than bound. Clearing first keeps a reused statement from
        // carrying the previous entity's value into that position, and a cleared position binds as
        // NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind positions are the Property ordinal plus one, so id (ordinal 0) is position 1. A
            // null id stays unbound, and the NOT NULL primary key refuses the row.
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());

        String classroomId = entity.getClassroomId();
        if (classroomId != null) {
            stmt.bindString(3, classroomId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(4, senderId);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(6, topicId);
        }
        // Always bound, as 1 for true and 0 for false.
        stmt.bindLong(7, entity.getDoNotDisturbing() ? 1L : 0L);

        String receipt = entity.getReceipt();
        if (receipt != null) {
            stmt.bindString(8, receipt);
        }
        stmt.bindLong(9, entity.getUnreadCount());

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(10, raw);
        }
        Boolean isParticipate = entity.getIsParticipate();
        if (isParticipate != null) {
            // A null value leaves position 11 as NULL, so the three-state value is kept.
            stmt.bindLong(11, isParticipate ? 1L : 0L);
        }
    }

    @Override
    public MessageCacheTable readEntity(MsCursor cursor, int offset) {
        MessageCacheTable entity = new MessageCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, MessageCacheTable entity, int offset) {
        // offset is where this entity's columns begin in the row. With offset 3, id is read from
        // column 3 and isParticipate from column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // NOT NULL columns are read without an isNull check.
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setClassroomId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSenderId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTopicId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any non-zero stored value, such as 1 or 2, reads as true; only 0 reads as false.
        entity.setDoNotDisturbing(cursor.getShort(offset + 6) != 0);
        entity.setReceipt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUnreadCount(cursor.getInt(offset + 8));
        entity.setRaw(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // NULL stays null rather than becoming false, mirroring the skipped bind.
        entity.setIsParticipate(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        // Reads the same column as the id in readEntity, with the same NULL handling.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(MessageCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(MessageCacheTable entity) {
        // A null entity yields null here, while hasKey calls getId directly and needs a non-null
        // entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageCacheTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
