/*
 * Maps DraftCacheTable entities to the DRAFT_CACHE_TABLE table, which has a text ID primary key
 * and a nullable CONTENT column. The static createTable and dropTable methods build the schema
 * from SQL strings. The overridden hooks let the AbstractDao base write an entity through
 * bindValues, rebuild one from a cursor row through readEntity, and take the key from the entity's
 * own id.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class DraftCacheTableDao extends AbstractDao<DraftCacheTable, String> {

    public static final String TABLENAME = "DRAFT_CACHE_TABLE";

    /**
     * Properties of entity DraftCacheTable, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match cursor offsets, and bind indices are one higher. Content is ordinal 1, so
         * it is read at offset + 1 and bound at index 2.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
    }


    public DraftCacheTableDao(DaoConfig config) {
        super(config);
    }

    public DraftCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTENT\" TEXT);"); // 1: content
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DraftCacheTable entity) {
        // Earlier bindings are cleared first. A null content is skipped below, so parameter 2 then
        // stays empty and does not keep a value from a previous entity.
        stmt.clearBindings();

        stmt.bindString(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
    }

    @Override
    public DraftCacheTable readEntity(MsCursor cursor, int offset) {
        // offset is the cursor index of the ID column. content becomes null when its column is SQL
        // NULL, while id is read directly because its column is NOT NULL.
        return new DraftCacheTable(cursor.getString(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(MsCursor cursor, DraftCacheTable entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /**
     * The key is the caller-supplied id, so the row id from the insert is ignored and the entity
     * is left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(DraftCacheTable entity, long rowId) {
        return entity.getId();
    }


    @Override
    public String getKey(DraftCacheTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }


    /**
     * Throws for every entity, including one whose id is set.
     */
    @Override
    public boolean hasKey(DraftCacheTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
