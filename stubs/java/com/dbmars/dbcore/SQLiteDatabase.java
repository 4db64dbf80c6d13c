// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): SQLiteDatabase, a plain (unencrypted) DatabaseDef over Android's SQLite.
package com.dbmars.dbcore;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;

public class SQLiteDatabase implements DatabaseDef {
    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(String path) {
        this.database = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    @Override
    public MsCursor rawQuery(String sql, String[] selectionArgs) {
        final Cursor c = database.rawQuery(sql, selectionArgs);
        return new MsCursor() {
            public boolean next() { return c.moveToNext(); }
            public String getColumnName(int i) { return c.getColumnName(i); }
            public String[] getColumnNames() { return c.getColumnNames(); }
            public int getColumnCount() { return c.getColumnCount(); }
            public String getString(int i) { return c.getString(i); }
            public short getShort(int i) { return c.getShort(i); }
            public int getInt(int i) { return c.getInt(i); }
            public long getLong(int i) { return c.getLong(i); }
            public float getFloat(int i) { return c.getFloat(i); }
            public double getDouble(int i) { return c.getDouble(i); }
            public int getType(int i) { return c.getType(i); }
            public boolean isNull(int i) { return c.isNull(i); }
            public void close() { c.close(); }
            public boolean isClosed() { return c.isClosed(); }
        };
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        final SQLiteStatement s = database.compileStatement(sql);
        return new DatabaseStatement() {
            public void execute() { s.execute(); }
            public long simpleQueryForLong() { return s.simpleQueryForLong(); }
            public void bindNull(int i) { s.bindNull(i); }
            public long executeInsert() { return s.executeInsert(); }
            public void bindString(int i, String v) { s.bindString(i, v); }
            public void bindLong(int i, long v) { s.bindLong(i, v); }
            public void clearBindings() { s.clearBindings(); }
            public void bindDouble(int i, double v) { s.bindDouble(i, v); }
            public void close() { s.close(); }
        };
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public void close() {
        database.close();
    }
}
