// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): MsCursor, the rows of a query (next() moves to the next row).
package com.dbmars.dbcore.database;

public interface MsCursor {
    boolean next();

    String getColumnName(int columnIndex);

    String[] getColumnNames();

    int getColumnCount();

    String getString(int columnIndex);

    short getShort(int columnIndex);

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    float getFloat(int columnIndex);

    double getDouble(int columnIndex);

    int getType(int columnIndex);

    boolean isNull(int columnIndex);

    void close();

    boolean isClosed();
}
