// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): DatabaseStatement, a compiled statement.
package com.dbmars.dbcore.database;

public interface DatabaseStatement {
    void execute();

    long simpleQueryForLong();

    void bindNull(int index);

    long executeInsert();

    void bindString(int index, String value);

    void bindLong(int index, long value);

    void clearBindings();

    void bindDouble(int index, double value);

    void close();
}
