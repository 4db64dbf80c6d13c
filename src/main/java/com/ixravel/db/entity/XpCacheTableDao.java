/*
 * Maps XpCacheTable key/value pairs to a two-column table whose text primary key is the key the
 * caller gives. bindValues puts key and value into parameters 1 and 2, and readEntity reads them
 * from columns offset and offset+1. getKey, hasKey and updateKeyAfterInsert all go by the entity's
 * key field.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class XpCacheTableDao extends AbstractDao<XpCacheTable, String> {

    /**
     * Entity XpCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "XP_CACHE_TABLE";

    /**
     * Properties of entity XpCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * The key field is stored in a column named XP_KEY, not KEY, so hand-written SQL and query
         * conditions must use this property's column name.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "XP_KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }

    public XpCacheTableDao(DaoConfig config) {
        super(config);
    }

    public XpCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"XP_CACHE_TABLE\" (" + //
                "\"XP_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XP_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, XpCacheTable entity) {
        // Clearing first keeps a null value from inheriting what an earlier entity bound at index
        // 2 on the same statement.
        stmt.clearBindings();

        // A null key is left unbound, but XP_KEY is NOT NULL, so an entry needs its key set before
        // insert.
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public XpCacheTable readEntity(MsCursor cursor, int offset) {
        XpCacheTable entity = new XpCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, XpCacheTable entity, int offset) {
        // offset is where XP_KEY sits in the cursor, and VALUE is the next column. With offset 4,
        // the value comes from column 5.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(XpCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getKey();
    }

    @Override
    public String getKey(XpCacheTable entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    public boolean hasKey(XpCacheTable entity) {
        // This expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
