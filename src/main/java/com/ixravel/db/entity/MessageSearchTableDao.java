/*
 * Maps MessageSearchTable objects to and from rows of a six-column table through the AbstractDao
 * base class. Each Properties entry, CREATE TABLE column, bind parameter and cursor position share
 * one order: ordinal n is column n, bind parameter n+1 and cursor position offset+n. bindValues
 * writes an entity into a statement, and the readEntity pair and readKey read it back. The key
 * methods expose the text ID, which the caller must set before insert because the row id is not
 * used.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class MessageSearchTableDao extends AbstractDao<MessageSearchTable, String> {

    /**
     * Entity MessageSearchTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "MESSAGE_SEARCH_TABLE";

    /**
     * Properties of entity MessageSearchTable, for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its ordinal and must match the column's place in
         * createTable and the cursor offsets in readEntity. The last argument is the column name
         * used in SQL, and only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Category = new Property(3, int.class, "category", false, "CATEGORY");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Raw = new Property(5, String.class, "raw", false, "RAW");
    }

    public MessageSearchTableDao(DaoConfig config) {
        super(config);
    }

    public MessageSearchTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A null field leaves its bind parameter unset, which SQL treats as NULL, so an entity
        // without an id is rejected by the NOT NULL primary key. CATEGORY and TIMESTAMP are NOT
        // NULL to match their primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_SEARCH_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"CONTENT\" TEXT ," + // 2: content
                "\"CATEGORY\" INTEGER NOT NULL ," + // 3: category
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"RAW\" TEXT);"); // 5: raw
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_SEARCH_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageSearchTable entity) {
        // Clearing first means a null field goes in as NULL rather than keeping a value bound for
        // an earlier entity if the statement is used again.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Primitive fields have no null case, so they are always bound; an unset category or
        // timestamp is stored as 0.
        stmt.bindLong(4, entity.getCategory());
        stmt.bindLong(5, entity.getTimestamp());

        String raw = entity.getRaw();
        if (raw != null) {
            stmt.bindString(6, raw);
        }
    }

    @Override
    public MessageSearchTable readEntity(MsCursor cursor, int offset) {
        MessageSearchTable entity = new MessageSearchTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, MessageSearchTable entity, int offset) {
        // Offset is where this entity's first column sits in the cursor row; with offset 2, id is
        // read from position 2 and raw from position 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check here, since both of these columns are declared NOT NULL.
        entity.setCategory(cursor.getInt(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setRaw(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(MessageSearchTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(MessageSearchTable entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageSearchTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
