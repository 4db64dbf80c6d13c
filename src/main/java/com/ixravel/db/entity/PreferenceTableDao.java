/*
 * Maps PreferenceTable objects to a two-column table whose integer primary key is the entity's
 * index, set by the caller. The Java field index is stored in column PREFERENCE_INDEX, so SQL
 * built by hand must use the Properties constant's column name rather than the field name.
 * bindValues, readEntity and readKey all follow the same order: index first, value second.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class PreferenceTableDao extends AbstractDao<PreferenceTable, Long> {

    /**
     * Entity PreferenceTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "PREFERENCE_TABLE";

    /**
     * Properties of entity PreferenceTable, for referencing column names.
     */
    public static class Properties {
        public final static Property Index = new Property(0, Long.class, "index", true, "PREFERENCE_INDEX");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }

    public PreferenceTableDao(DaoConfig config) {
        super(config);
    }

    public PreferenceTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PREFERENCE_INDEX is an INTEGER key, so the DAO's key type is Long and bindValues binds
        // it with bindLong.
        db.execSQL("CREATE TABLE " + constraint + "\"PREFERENCE_TABLE\" (" + //
                "\"PREFERENCE_INDEX\" INTEGER PRIMARY KEY NOT NULL ," + // 0: index
                "\"VALUE\" TEXT);"); // 1: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREFERENCE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PreferenceTable entity) {
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            // The Long is unboxed here; the null check just above keeps this from throwing.
            stmt.bindLong(1, index);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public PreferenceTable readEntity(MsCursor cursor, int offset) {
        PreferenceTable entity = new PreferenceTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, PreferenceTable entity, int offset) {
        // Both columns are null-checked on read, so a NULL index comes back as a null Long rather
        // than 0.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public Long readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * After an insert the key stays whatever the caller set; a null index is returned as null and
     * is not replaced with rowId.
     */
    @Override
    protected final Long updateKeyAfterInsert(PreferenceTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getIndex();
    }

    @Override
    public Long getKey(PreferenceTable entity) {
        return entity != null ? entity.getIndex() : null;
    }

    @Override
    public boolean hasKey(PreferenceTable entity) {
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
