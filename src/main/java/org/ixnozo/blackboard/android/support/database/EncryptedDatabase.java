package org.ixnozo.blackboard.android.support.database;

import android.database.SQLException;

import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Adapts a SQLCipher database to DatabaseDef. Every call goes to the one wrapped instance, which
 * does its own locking: a lock of this wrapper held while waiting for the database deadlocked with
 * a thread whose open transaction needed the wrapper to end it.
 */
public class EncryptedDatabase implements DatabaseDef {

    private final SQLiteDatabase database;

    public EncryptedDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public MsCursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor;
        // Locks the wrapped database, not this wrapper, so it does not exclude the synchronized
        // methods. The cursor is wrapped outside the lock, and the caller must close it.
        synchronized (database) {
            cursor = database.rawQuery(sql, selectionArgs);
        }
        return new SqlCipherCursor(cursor);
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
        SQLiteStatement statement;
        synchronized (database) {
            statement = database.compileStatement(sql);
        }

        return new SqlCipherStatement(statement);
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
