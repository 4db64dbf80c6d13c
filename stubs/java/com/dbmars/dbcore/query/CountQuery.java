// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): CountQuery, a built count.
package com.dbmars.dbcore.query;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.database.MsCursor;
import com.dbmars.dbcore.log.DbLogger;

public class CountQuery<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final String[] args;

    CountQuery(AbstractDao<T, ?> dao, String sql, String[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    /**
     * Unlike greenDAO's count(), this runs on any thread and reads only the first row, with no
     * check for extra rows or columns.
     */
    public long count() {
        DbLogger.log(sql);
        MsCursor cursor = dao.getDatabase().rawQuery(sql, args);
        try {
            if (!cursor.next()) {
                throw new IllegalStateException("No result for count");
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
