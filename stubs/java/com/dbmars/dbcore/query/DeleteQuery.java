// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): DeleteQuery, a built delete.
package com.dbmars.dbcore.query;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.log.DbLogger;

public class DeleteQuery<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final Object[] args;

    DeleteQuery(AbstractDao<T, ?> dao, String sql, Object[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    /** Deletes the matching rows; entities already loaded are left as they are. */
    public void executeDeleteWithoutDetachingEntities() {
        DbLogger.log(sql);
        dao.getDatabase().execSQL(sql, args);
    }
}
