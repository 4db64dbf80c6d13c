/*
 * Maps HttpCacheTable entities to HTTP_CACHE_TABLE, keyed by a text ID, with a required long
 * TIMESTAMP and an optional text VALUE. The AbstractDao base calls bindValues to write an entity,
 * and calls readEntity and readKey to rebuild one from a cursor row. The key always comes from the
 * entity's own id, and hasKey reports whether that id is set.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class HttpCacheTableDao extends AbstractDao<HttpCacheTable, String> {

    public static final String TABLENAME = "HTTP_CACHE_TABLE";

    /**
     * Properties of entity HttpCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets used when reading, and bind indices are one
         * higher. So Value is read at offset + 2 and bound at index 3.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }


    public HttpCacheTableDao(DaoConfig config) {
        super(config);
    }

    public HttpCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"VALUE\" TEXT);"); // 2: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HttpCacheTable entity) {
        // Bindings are cleared first. A null id or value is not bound, so clearing keeps it from
        // carrying a value left by an earlier use of the statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // timestamp is a primitive long, so it is always bound, matching the NOT NULL INTEGER
        // column.
        stmt.bindLong(2, entity.getTimestamp());

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        // The id is null-checked on read and comes back as null when the column is SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public HttpCacheTable readEntity(MsCursor cursor, int offset) {
        return new HttpCacheTable(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.getLong(offset + 1), // timestamp
                !cursor.isNull(offset + 2) ? cursor.getString(offset + 2) : null);
    }

    @Override
    public void readEntity(MsCursor cursor, HttpCacheTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // getLong is called without a null check because the TIMESTAMP column is declared NOT
        // NULL.
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setValue(!cursor.isNull(offset + 2) ? cursor.getString(offset + 2) : null);
    }

    /**
     * The id is supplied by the caller, so the insert row id is not used.
     */
    @Override
    protected final String updateKeyAfterInsert(HttpCacheTable entity, long rowId) {
        return entity.getId();
    }


    @Override
    public String getKey(HttpCacheTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }


    /**
     * True only when the id is non-null; an entity with a null id counts as having no key.
     */
    @Override
    public boolean hasKey(HttpCacheTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
