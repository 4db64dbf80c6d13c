// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): AbstractDao, the base of the generated DAOs: stores, loads and
// deletes entities of one table through the subclass's bindValues/readEntity.
package com.dbmars.dbcore;

import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.internal.DaoConfig;
import com.dbmars.dbcore.log.DbLogger;
import com.dbmars.dbcore.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;
    protected final DatabaseDef db;
    protected final AbstractDaoSession session;

    public AbstractDao(DaoConfig config) {
        this(config, null);
    }

    public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        this.config = config;
        this.db = config.db;
        this.session = daoSession;
    }

    protected abstract void bindValues(DatabaseStatement stmt, T entity);

    public abstract K readKey(MsCursor cursor, int offset);

    public abstract T readEntity(MsCursor cursor, int offset);

    public abstract void readEntity(MsCursor cursor, T entity, int offset);

    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    public abstract K getKey(T entity);

    public abstract boolean hasKey(T entity);

    protected abstract boolean isEntityUpdateable();

    public String getTablename() {
        return config.tablename;
    }

    public DatabaseDef getDatabase() {
        return db;
    }

    private String columns() {
        StringBuilder sb = new StringBuilder();
        for (Property p : config.properties) {
            sb.append(sb.length() == 0 ? "" : ",").append('"').append(p.columnName).append('"');
        }
        return sb.toString();
    }

    /** SELECT of every column, in the order readEntity reads them. */
    public String selectAll() {
        // greenDAO's select gives the table the alias T and prefixes each column with it; this one
        // uses bare quoted column names and no alias.
        return "SELECT " + columns() + " FROM \"" + config.tablename + "\"";
    }

    private String insertSql(String verb) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < config.properties.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return verb + " INTO \"" + config.tablename + "\" (" + columns() + ") VALUES (" + marks + ")";
    }

    public List<T> loadAllFromCursor(String sql, String[] args) {
        DbLogger.log(sql);
        MsCursor cursor = db.rawQuery(sql, args);
        List<T> list = new ArrayList<>();
        try {
            while (cursor.next()) {
                list.add(readEntity(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<T> loadAll() {
        return loadAllFromCursor(selectAll(), null);
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    private void insert(DatabaseStatement stmt, T entity, boolean setKey) {
        bindValues(stmt, entity);
        long rowId = stmt.executeInsert();
        if (setKey) {
            updateKeyAfterInsert(entity, rowId);
        }
    }

    private void insertAll(String verb, Iterable<T> entities, boolean setKey) {
        String sql = insertSql(verb);
        DbLogger.log(sql);
        DatabaseStatement stmt = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (T entity : entities) {
                insert(stmt, entity, setKey);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    public long insertOrReplace(T entity) {
        // Each call compiles and closes a fresh statement; greenDAO keeps compiled statements per
        // table and reuses them.
        String sql = insertSql("INSERT OR REPLACE");
        DbLogger.log(sql);
        DatabaseStatement stmt = db.compileStatement(sql);
        try {
            bindValues(stmt, entity);
            long rowId = stmt.executeInsert();
            updateKeyAfterInsert(entity, rowId);
            return rowId;
        } finally {
            stmt.close();
        }
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        insertAll("INSERT OR REPLACE", entities, true);
    }

    public void insertInTx(Iterable<T> entities, boolean setPrimaryKey) {
        insertAll("INSERT", entities, setPrimaryKey);
    }

    public void deleteAll() {
        String sql = "DELETE FROM \"" + config.tablename + "\"";
        DbLogger.log(sql);
        db.execSQL(sql);
    }

    private void deleteByKey(DatabaseStatement stmt, K key) {
        if (key == null) {
            // A null key throws IllegalArgumentException here, where greenDAO throws its
            // DaoException.
            throw new IllegalArgumentException("Key may not be null");
        }
        stmt.clearBindings();
        // Integer keys are bound as numbers here; greenDAO binds only Long as a number and every
        // other key, Integer included, as text.
        if (key instanceof Long || key instanceof Integer) {
            stmt.bindLong(1, ((Number) key).longValue());
        } else {
            stmt.bindString(1, key.toString());
        }
        stmt.execute();
    }

    private DatabaseStatement deleteStatement() {
        String sql = "DELETE FROM \"" + config.tablename + "\" WHERE \"" + config.pkProperty.columnName + "\"=?";
        DbLogger.log(sql);
        return db.compileStatement(sql);
    }

    /**
     * @return whether a row was deleted
     */
    public boolean deleteByKey(K key) {
        DatabaseStatement stmt = deleteStatement();
        try {
            deleteByKey(stmt, key);
        } finally {
            stmt.close();
        }
        // greenDAO's deleteByKey returns nothing; this result comes from SQLite's changes(), the
        // rows touched by the last statement on this connection, so it is true only when the key
        // matched a row.
        MsCursor cursor = db.rawQuery("SELECT changes()", null);
        try {
            return cursor.next() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void deleteByKeyInTx(Iterable<K> keys) {
        DatabaseStatement stmt = deleteStatement();
        db.beginTransaction();
        try {
            for (K key : keys) {
                deleteByKey(stmt, key);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    public void deleteInTx(Iterable<T> entities) {
        List<K> keys = new ArrayList<>();
        for (T entity : entities) {
            K key = getKey(entity);
            if (key == null) {
                // greenDAO throws its DaoException for a keyless entity; here it is
                // IllegalArgumentException, and since all keys are collected first, no row is
                // deleted when any entity lacks a key.
                throw new IllegalArgumentException("Entity has no key");
            }
            keys.add(key);
        }
        deleteByKeyInTx(keys);
    }
}
