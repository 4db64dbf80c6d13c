// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): AbstractDaoSession, the DAOs of one session by entity class.
package com.dbmars.dbcore;

import com.dbmars.dbcore.database.DatabaseDef;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AbstractDaoSession {
    private final DatabaseDef db;
    private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<>();

    public AbstractDaoSession(DatabaseDef db) {
        this.db = db;
    }

    public DatabaseDef getDatabase() {
        return db;
    }

    public Collection<AbstractDao<?, ?>> getAllDaos() {
        return entityToDao.values();
    }

    public void deleteAll(Class<?> entityClass) {
        entityToDao.get(entityClass).deleteAll();
    }

    protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        entityToDao.put(entityClass, dao);
    }
}
