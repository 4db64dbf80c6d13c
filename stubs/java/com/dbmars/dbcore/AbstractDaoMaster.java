// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): AbstractDaoMaster, the database with one DaoConfig per registered DAO.
package com.dbmars.dbcore;

import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.identityscope.IdentityScopeType;
import com.dbmars.dbcore.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDaoMaster {
    protected final DatabaseDef db;
    protected final int schemaVersion;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();

    public AbstractDaoMaster(DatabaseDef db, int schemaVersion) {
        this.db = db;
        this.schemaVersion = schemaVersion;
    }

    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        daoConfigMap.put(daoClass, new DaoConfig(db, daoClass));
    }

    public DatabaseDef getDatabase() {
        return db;
    }

    public abstract AbstractDaoSession newSession();

    public abstract AbstractDaoSession newSession(IdentityScopeType type);
}
