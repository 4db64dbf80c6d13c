/*
 * Owns the database handle and creates and drops all fourteen cache tables through their DAO
 * classes. It also registers each DAO class, so sessions can be built from the resulting config
 * map. Construction creates any missing tables before registration, and newSession passes the
 * shared handle and config map to a new DaoSession.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDaoMaster;
import com.dbmars.dbcore.SQLiteDatabase;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The schema version is passed to the base class, and DbUpgradeManager writes it back as the
     * stored version. The last upgrade step there brings the schema to 4, which matches this
     * value.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public void createAllTables(boolean ifNotExists) {
        // With ifNotExists true, existing tables and their rows are left as they are.
        UserCacheTableDao.createTable(db, ifNotExists);
        ClassroomCacheTableDao.createTable(db, ifNotExists);
        PreferenceTableDao.createTable(db, ifNotExists);
        MessageCacheTableDao.createTable(db, ifNotExists);
        DraftCacheTableDao.createTable(db, ifNotExists);
        PrivateChatMessageCacheTableDao.createTable(db, ifNotExists);
        PrivateChattingCacheTableDao.createTable(db, ifNotExists);
        TopicReplyMessageCacheTableDao.createTable(db, ifNotExists);
        HttpCacheTableDao.createTable(db, ifNotExists);
        StatisticCacheTableDao.createTable(db, ifNotExists);
        XpCacheTableDao.createTable(db, ifNotExists);
        MessageSendTimeTableDao.createTable(db, ifNotExists);
        MessageSearchTableDao.createTable(db, ifNotExists);
        HttpEventCacheTableDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public void dropAllTables(boolean ifExists) {
        // DbUpgradeManager calls this with true and then createAllTables after a failed migration,
        // which leaves every table empty.
        UserCacheTableDao.dropTable(db, ifExists);
        ClassroomCacheTableDao.dropTable(db, ifExists);
        PreferenceTableDao.dropTable(db, ifExists);
        MessageCacheTableDao.dropTable(db, ifExists);
        DraftCacheTableDao.dropTable(db, ifExists);
        PrivateChatMessageCacheTableDao.dropTable(db, ifExists);
        PrivateChattingCacheTableDao.dropTable(db, ifExists);
        TopicReplyMessageCacheTableDao.dropTable(db, ifExists);
        HttpCacheTableDao.dropTable(db, ifExists);
        StatisticCacheTableDao.dropTable(db, ifExists);
        XpCacheTableDao.dropTable(db, ifExists);
        MessageSendTimeTableDao.dropTable(db, ifExists);
        MessageSearchTableDao.dropTable(db, ifExists);
        HttpEventCacheTableDao.dropTable(db, ifExists);
    }

    public DaoMaster(String path) {
        // Opens an SQLiteDatabase at the given path and continues in the DatabaseDef constructor.
        this(new SQLiteDatabase(path));
    }

    public DaoMaster(DatabaseDef db) {
        super(db, SCHEMA_VERSION);
        // Tables are created with IF NOT EXISTS before any DAO class is registered, so a new
        // database file gets every table as soon as the master is built.
        createAllTables(true);
        registerDaoClass(UserCacheTableDao.class);
        registerDaoClass(ClassroomCacheTableDao.class);
        registerDaoClass(PreferenceTableDao.class);
        registerDaoClass(MessageCacheTableDao.class);
        registerDaoClass(DraftCacheTableDao.class);
        registerDaoClass(PrivateChatMessageCacheTableDao.class);
        registerDaoClass(PrivateChattingCacheTableDao.class);
        registerDaoClass(TopicReplyMessageCacheTableDao.class);
        registerDaoClass(HttpCacheTableDao.class);
        registerDaoClass(StatisticCacheTableDao.class);
        registerDaoClass(XpCacheTableDao.class);
        registerDaoClass(MessageSendTimeTableDao.class);
        registerDaoClass(MessageSearchTableDao.class);
        registerDaoClass(HttpEventCacheTableDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Default sessions use IdentityScopeType.Session, and the overload below lets a caller
        // choose another scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
