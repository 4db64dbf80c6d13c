/*
 * Maps PrivateChattingCacheTable objects to a six-column table whose text primary key is the
 * participant id set by the caller. bindValues writes fields in column order, skipping nulls so
 * they are stored as NULL. readEntity reads them back in the same order with an isNull check on
 * every column, so nulls survive the round trip. Properties ordinals, createTable columns, bind
 * parameters and cursor offsets must be changed together.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class PrivateChattingCacheTableDao extends AbstractDao<PrivateChattingCacheTable, String> {

    /**
     * Entity PrivateChattingCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "PRIVATE_CHATTING_CACHE_TABLE";

    /**
     * Properties of entity PrivateChattingCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * ParticipantId, not a separate id, is the primary key, so there is at most one row per
         * participant; RoomId is an ordinary nullable column.
         */
        public final static Property ParticipantId = new Property(0, String.class, "participantId", true, "PARTICIPANT_ID");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        public final static Property UnreadCount = new Property(2, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property ReadCursor = new Property(3, Long.class, "readCursor", false, "READ_CURSOR");
        public final static Property OppositeReadCursor = new Property(4, Long.class, "oppositeReadCursor", false, "OPPOSITE_READ_CURSOR");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public PrivateChattingCacheTableDao(DaoConfig config) {
        super(config);
    }

    public PrivateChattingCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PARTICIPANT_ID is NOT NULL; the count, both cursors and the timestamp accept NULL
        // to match their boxed fields.
        db.execSQL("CREATE TABLE " + constraint + "\"PRIVATE_CHATTING_CACHE_TABLE\" (" + //
                "\"PARTICIPANT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: participantId
                "\"ROOM_ID\" TEXT ," + // 1: roomId
                "\"UNREAD_COUNT\" INTEGER ," + // 2: unreadCount
                "\"READ_CURSOR\" INTEGER ," + // 3: readCursor
                "\"OPPOSITE_READ_CURSOR\" INTEGER ," + // 4: oppositeReadCursor
                "\"TIMESTAMP\" INTEGER);"); // 5: timestamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRIVATE_CHATTING_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PrivateChattingCacheTable entity) {
        // Clearing first makes a skipped null field go in as NULL rather than a value bound for an
        // earlier entity if the statement is used again.
        stmt.clearBindings();

        String participantId = entity.getParticipantId();
        if (participantId != null) {
            stmt.bindString(1, participantId);
        }

        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            // unreadCount is an Integer widened to long for binding and read back with getInt.
            stmt.bindLong(3, unreadCount);
        }
        Long readCursor = entity.getReadCursor();
        if (readCursor != null) {
            stmt.bindLong(4, readCursor);
        }
        Long oppositeReadCursor = entity.getOppositeReadCursor();
        if (oppositeReadCursor != null) {
            stmt.bindLong(5, oppositeReadCursor);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
    }

    @Override
    public PrivateChattingCacheTable readEntity(MsCursor cursor, int offset) {
        PrivateChattingCacheTable entity = new PrivateChattingCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, PrivateChattingCacheTable entity, int offset) {
        // With offset 0 the participant id is at position 0 and the timestamp at 5; a nonzero
        // offset shifts all six positions by the same amount.
        entity.setParticipantId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnreadCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setReadCursor(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOppositeReadCursor(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Returning the participant id keeps the key equal to the primary key column, whatever rowId
     * the insert produced.
     */
    @Override
    protected final String updateKeyAfterInsert(PrivateChattingCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getParticipantId();
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    @Override
    public String getKey(PrivateChattingCacheTable entity) {
        return entity != null ? entity.getParticipantId() : null;
    }

    /**
     * Unlike getKey, this needs a non-null entity; it reports whether the participant id has been
     * set.
     */
    @Override
    public boolean hasKey(PrivateChattingCacheTable entity) {
        return entity.getParticipantId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
