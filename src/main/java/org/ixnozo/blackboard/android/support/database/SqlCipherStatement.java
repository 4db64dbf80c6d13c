/*
 * Exposes a compiled SQLCipher statement through DatabaseStatement, forwarding each call to the
 * wrapped statement. Bind indexes follow SQLite and start at 1, and values stay bound until they
 * are replaced or clearBindings is called.
 */
package org.ixnozo.blackboard.android.support.database;

import com.dbmars.dbcore.database.DatabaseStatement;

import net.sqlcipher.database.SQLiteStatement;

public class SqlCipherStatement implements DatabaseStatement {
    private final SQLiteStatement statement;

    public SqlCipherStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public void execute() {
        statement.execute();
    }

    /**
     * Runs the statement and returns the first column of the first result row as a long.
     */
    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    /**
     * Runs the statement as an insert and returns the row ID that SQLite reports for it.
     */
    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void clearBindings() {
        statement.clearBindings();
    }

    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override
    public void close() {
        statement.close();
    }
}
