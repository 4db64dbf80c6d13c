// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): DatabaseDef, the database the DAOs run on.
package com.dbmars.dbcore.database;

import android.database.SQLException;

public interface DatabaseDef {
    MsCursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql) throws SQLException;

    void beginTransaction();

    void endTransaction();

    boolean inTransaction();

    void setTransactionSuccessful();

    void execSQL(String sql, Object[] bindArgs) throws SQLException;

    DatabaseStatement compileStatement(String sql);

    boolean isDbLockedByCurrentThread();

    void close();
}
