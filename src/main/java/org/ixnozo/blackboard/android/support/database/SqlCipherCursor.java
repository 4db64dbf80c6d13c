/*
 * Exposes a SQLCipher cursor through MsCursor. Each method forwards straight to the one wrapped
 * cursor, so row position, column indexes, type codes and closed state are the cursor's own, and
 * nothing is cached here.
 */
package org.ixnozo.blackboard.android.support.database;

import com.dbmars.dbcore.database.MsCursor;

import net.sqlcipher.Cursor;

public class SqlCipherCursor implements MsCursor {

    private final Cursor cursor;

    public SqlCipherCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Maps to moveToNext, which returns false once it passes the last row. A new cursor starts
     * before the first row, so a loop on next() visits each row once; on an empty result the first
     * call already returns false.
     */
    @Override
    public boolean next() {
        return cursor.moveToNext();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return cursor.getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    /**
     * Passes the cursor's column type code through unchanged, so callers compare it against the
     * same constants the cursor uses.
     */
    @Override
    public int getType(int columnIndex) {
        return cursor.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    /**
     * The wrapper holds the only reference handed out by EncryptedDatabase.rawQuery, so its owner
     * must call this to release the cursor.
     */
    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }
}
