/*
 * Maps MessageSendTimeTable objects to a two-column table keyed by a caller-set text ID. Column
 * order is fixed across the Properties ordinals, createTable, bind parameters (ordinal plus one)
 * and cursor reads (offset plus ordinal), so adding a column means changing all four together.
 * bindValues fills a statement on write, while readEntity and readKey rebuild the entity or its
 * key from a cursor row.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class MessageSendTimeTableDao extends AbstractDao<MessageSendTimeTable, String> {

    /**
     * Entity MessageSendTimeTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "MESSAGE_SEND_TIME_TABLE";

    /**
     * Properties of entity MessageSendTimeTable, for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property PunchCardTime = new Property(1, long.class, "punchCardTime", false, "PUNCH_CARD_TIME");
    }

    public MessageSendTimeTableDao(DaoConfig config) {
        super(config);
    }

    public MessageSendTimeTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PUNCH_CARD_TIME is NOT NULL because its field is a primitive long, which bindValues
        // always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_SEND_TIME_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PUNCH_CARD_TIME\" INTEGER NOT NULL);"); // 1: punchCardTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_SEND_TIME_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageSendTimeTable entity) {
        // Clearing bindings means an entity with a null id reaches the statement with parameter 1
        // as NULL, which the primary key's NOT NULL constraint then rejects, instead of reusing an
        // earlier id.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getPunchCardTime());
    }

    @Override
    public MessageSendTimeTable readEntity(MsCursor cursor, int offset) {
        MessageSendTimeTable entity = new MessageSendTimeTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, MessageSendTimeTable entity, int offset) {
        // With offset 0 the id is at position 0 and the time at position 1; the time is read
        // without a null check because its column is NOT NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPunchCardTime(cursor.getLong(offset + 1));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(MessageSendTimeTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(MessageSendTimeTable entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * The entity must not be null here, unlike getKey, which returns null for a null entity.
     */
    @Override
    public boolean hasKey(MessageSendTimeTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
