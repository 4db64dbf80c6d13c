/*
 * Maps StatisticCacheTable objects to a three-column all-text table keyed by a caller-set ID.
 * Because every field is a String, bindValues and readEntity handle each column the same way: skip
 * a null when binding and check isNull when reading, so a null userId or content comes back null.
 * Ordinals in Properties, the column order in createTable, bind parameters and cursor offsets must
 * stay aligned.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;

public class StatisticCacheTableDao extends AbstractDao<StatisticCacheTable, String> {

    /**
     * Entity StatisticCacheTable is stored in this table under the key its caller sets.
     */
    public static final String TABLENAME = "STATISTIC_CACHE_TABLE";

    /**
     * Properties of entity StatisticCacheTable, for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public StatisticCacheTableDao(DaoConfig config) {
        super(config);
    }

    public StatisticCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(DatabaseDef db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID is NOT NULL; a row may have no user id or no content.
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTIC_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(DatabaseDef db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTIC_CACHE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StatisticCacheTable entity) {
        // Clearing first makes a null userId or content go in as NULL instead of a value bound for
        // an earlier entity if the statement is used again.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public StatisticCacheTable readEntity(MsCursor cursor, int offset) {
        StatisticCacheTable entity = new StatisticCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(MsCursor cursor, StatisticCacheTable entity, int offset) {
        // With offset 0 the id is read from position 0, userId from 1 and content from 2.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public String readKey(MsCursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * The id set by the caller stays the key after insert and rowId plays no part, so two batches
     * need distinct ids to avoid a primary key clash.
     */
    @Override
    protected final String updateKeyAfterInsert(StatisticCacheTable entity, long rowId) {
        // The key is the caller's own, so the rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(StatisticCacheTable entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Requires a non-null entity, unlike getKey.
     */
    @Override
    public boolean hasKey(StatisticCacheTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
