package org.ixnozo.blackboard.android.support.database;

import android.database.SQLException;

import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.database.DatabaseStatement;
import com.dbmars.dbcore.database.MsCursor;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Adapts a SQLCipher database to DatabaseDef. Every call goes to the one wrapped instance.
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
    public synchronized void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public synchronized void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public synchronized void endTransaction() {
        database.endTransaction();
    }

    @Override
    public synchronized boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public synchronized void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public synchronized void execSQL(String sql, Object[] bindArgs) throws SQLException {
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
    public synchronized boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public synchronized void close() {
        database.close();
    }
}
