/*
 * Builds one DAO per cache table for a single session and exposes each through a getter. For each
 * table, the constructor copies the DAO config that DaoMaster registered, gives the copy an
 * identity scope of the requested type, builds the DAO on that copy with this session, and
 * registers it under its entity class. Because each session works on copies, it has its own
 * identity scopes. clear() empties those scopes without changing other sessions or the table rows.
 */
package com.ixravel.db.entity;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.AbstractDaoSession;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.identityscope.IdentityScopeType;
import com.dbmars.dbcore.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's copies of the registered configs, and they hold the identity scopes
     * that clear() empties.
     */
    private final DaoConfig userCacheTableDaoConfig;
    private final DaoConfig classroomCacheTableDaoConfig;
    private final DaoConfig preferenceTableDaoConfig;
    private final DaoConfig messageCacheTableDaoConfig;
    private final DaoConfig draftCacheTableDaoConfig;
    private final DaoConfig privateChatMessageCacheTableDaoConfig;
    private final DaoConfig privateChattingCacheTableDaoConfig;
    private final DaoConfig topicReplyMessageCacheTableDaoConfig;
    private final DaoConfig httpCacheTableDaoConfig;
    private final DaoConfig statisticCacheTableDaoConfig;
    private final DaoConfig xpCacheTableDaoConfig;
    private final DaoConfig messageSendTimeTableDaoConfig;
    private final DaoConfig messageSearchTableDaoConfig;
    private final DaoConfig httpEventCacheTableDaoConfig;

    /**
     * There is one DAO per entity class, built once in the constructor and returned unchanged by
     * the getters.
     */
    private final UserCacheTableDao userCacheTableDao;
    private final ClassroomCacheTableDao classroomCacheTableDao;
    private final PreferenceTableDao preferenceTableDao;
    private final MessageCacheTableDao messageCacheTableDao;
    private final DraftCacheTableDao draftCacheTableDao;
    private final PrivateChatMessageCacheTableDao privateChatMessageCacheTableDao;
    private final PrivateChattingCacheTableDao privateChattingCacheTableDao;
    private final TopicReplyMessageCacheTableDao topicReplyMessageCacheTableDao;
    private final HttpCacheTableDao httpCacheTableDao;
    private final StatisticCacheTableDao statisticCacheTableDao;
    private final XpCacheTableDao xpCacheTableDao;
    private final MessageSendTimeTableDao messageSendTimeTableDao;
    private final MessageSearchTableDao messageSearchTableDao;
    private final HttpEventCacheTableDao httpEventCacheTableDao;

    /**
     * daoConfigMap needs an entry for each of the fourteen DAO classes, as DaoMaster's constructor
     * registers them. A missing entry makes get return null, and the clone call then throws a
     * NullPointerException.
     */
    public DaoSession(DatabaseDef db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next is not
        // shared with the map's entry or with other sessions.
        userCacheTableDaoConfig = daoConfigMap.get(UserCacheTableDao.class).clone();
        // The scope type decides how loaded entities are held within this session, and
        // DaoMaster.newSession passes IdentityScopeType.Session unless the caller picks another.
        userCacheTableDaoConfig.initIdentityScope(type);

        classroomCacheTableDaoConfig = daoConfigMap.get(ClassroomCacheTableDao.class).clone();
        classroomCacheTableDaoConfig.initIdentityScope(type);

        preferenceTableDaoConfig = daoConfigMap.get(PreferenceTableDao.class).clone();
        preferenceTableDaoConfig.initIdentityScope(type);

        messageCacheTableDaoConfig = daoConfigMap.get(MessageCacheTableDao.class).clone();
        messageCacheTableDaoConfig.initIdentityScope(type);

        draftCacheTableDaoConfig = daoConfigMap.get(DraftCacheTableDao.class).clone();
        draftCacheTableDaoConfig.initIdentityScope(type);

        privateChatMessageCacheTableDaoConfig = daoConfigMap.get(PrivateChatMessageCacheTableDao.class).clone();
        privateChatMessageCacheTableDaoConfig.initIdentityScope(type);

        privateChattingCacheTableDaoConfig = daoConfigMap.get(PrivateChattingCacheTableDao.class).clone();
        privateChattingCacheTableDaoConfig.initIdentityScope(type);

        topicReplyMessageCacheTableDaoConfig = daoConfigMap.get(TopicReplyMessageCacheTableDao.class).clone();
        topicReplyMessageCacheTableDaoConfig.initIdentityScope(type);

        httpCacheTableDaoConfig = daoConfigMap.get(HttpCacheTableDao.class).clone();
        httpCacheTableDaoConfig.initIdentityScope(type);

        statisticCacheTableDaoConfig = daoConfigMap.get(StatisticCacheTableDao.class).clone();
        statisticCacheTableDaoConfig.initIdentityScope(type);

        xpCacheTableDaoConfig = daoConfigMap.get(XpCacheTableDao.class).clone();
        xpCacheTableDaoConfig.initIdentityScope(type);

        messageSendTimeTableDaoConfig = daoConfigMap.get(MessageSendTimeTableDao.class).clone();
        messageSendTimeTableDaoConfig.initIdentityScope(type);

        messageSearchTableDaoConfig = daoConfigMap.get(MessageSearchTableDao.class).clone();
        messageSearchTableDaoConfig.initIdentityScope(type);

        httpEventCacheTableDaoConfig = daoConfigMap.get(HttpEventCacheTableDao.class).clone();
        httpEventCacheTableDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, and each DAO receives
        // this session.
        userCacheTableDao = new UserCacheTableDao(userCacheTableDaoConfig, this);
        classroomCacheTableDao = new ClassroomCacheTableDao(classroomCacheTableDaoConfig, this);
        preferenceTableDao = new PreferenceTableDao(preferenceTableDaoConfig, this);
        messageCacheTableDao = new MessageCacheTableDao(messageCacheTableDaoConfig, this);
        draftCacheTableDao = new DraftCacheTableDao(draftCacheTableDaoConfig, this);
        privateChatMessageCacheTableDao = new PrivateChatMessageCacheTableDao(privateChatMessageCacheTableDaoConfig, this);
        privateChattingCacheTableDao = new PrivateChattingCacheTableDao(privateChattingCacheTableDaoConfig, this);
        topicReplyMessageCacheTableDao = new TopicReplyMessageCacheTableDao(topicReplyMessageCacheTableDaoConfig, this);
        httpCacheTableDao = new HttpCacheTableDao(httpCacheTableDaoConfig, this);
        statisticCacheTableDao = new StatisticCacheTableDao(statisticCacheTableDaoConfig, this);
        xpCacheTableDao = new XpCacheTableDao(xpCacheTableDaoConfig, this);
        messageSendTimeTableDao = new MessageSendTimeTableDao(messageSendTimeTableDaoConfig, this);
        messageSearchTableDao = new MessageSearchTableDao(messageSearchTableDaoConfig, this);
        httpEventCacheTableDao = new HttpEventCacheTableDao(httpEventCacheTableDaoConfig, this);

        // Each entity class is mapped to its DAO in the base session, one registration per table
        // and in the same order as above.
        registerDao(UserCacheTable.class, userCacheTableDao);
        registerDao(ClassroomCacheTable.class, classroomCacheTableDao);
        registerDao(PreferenceTable.class, preferenceTableDao);
        registerDao(MessageCacheTable.class, messageCacheTableDao);
        registerDao(DraftCacheTable.class, draftCacheTableDao);
        registerDao(PrivateChatMessageCacheTable.class, privateChatMessageCacheTableDao);
        registerDao(PrivateChattingCacheTable.class, privateChattingCacheTableDao);
        registerDao(TopicReplyMessageCacheTable.class, topicReplyMessageCacheTableDao);
        registerDao(HttpCacheTable.class, httpCacheTableDao);
        registerDao(StatisticCacheTable.class, statisticCacheTableDao);
        registerDao(XpCacheTable.class, xpCacheTableDao);
        registerDao(MessageSendTimeTable.class, messageSendTimeTableDao);
        registerDao(MessageSearchTable.class, messageSearchTableDao);
        registerDao(HttpEventCacheTable.class, httpEventCacheTableDao);
    }

    /**
     * Empties the identity scope of every DAO config, dropping the entities each scope holds. Rows
     * in the tables are not changed by this call.
     */
    public void clear() {
        userCacheTableDaoConfig.clearIdentityScope();
        classroomCacheTableDaoConfig.clearIdentityScope();
        preferenceTableDaoConfig.clearIdentityScope();
        messageCacheTableDaoConfig.clearIdentityScope();
        draftCacheTableDaoConfig.clearIdentityScope();
        privateChatMessageCacheTableDaoConfig.clearIdentityScope();
        privateChattingCacheTableDaoConfig.clearIdentityScope();
        topicReplyMessageCacheTableDaoConfig.clearIdentityScope();
        httpCacheTableDaoConfig.clearIdentityScope();
        statisticCacheTableDaoConfig.clearIdentityScope();
        xpCacheTableDaoConfig.clearIdentityScope();
        messageSendTimeTableDaoConfig.clearIdentityScope();
        messageSearchTableDaoConfig.clearIdentityScope();
        httpEventCacheTableDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the life of the session, and that DAO works on
     * the config whose scope clear() empties.
     */
    public UserCacheTableDao getUserCacheTableDao() {
        return userCacheTableDao;
    }

    public ClassroomCacheTableDao getClassroomCacheTableDao() {
        return classroomCacheTableDao;
    }

    public PreferenceTableDao getPreferenceTableDao() {
        return preferenceTableDao;
    }

    /**
     * This is the DAO for MessageCacheTable, the entity whose table CacheManager clears in the
     * upgrade step that starts from version 3.
     */
    public MessageCacheTableDao getMessageCacheTableDao() {
        return messageCacheTableDao;
    }

    public DraftCacheTableDao getDraftCacheTableDao() {
        return draftCacheTableDao;
    }

    public PrivateChatMessageCacheTableDao getPrivateChatMessageCacheTableDao() {
        return privateChatMessageCacheTableDao;
    }

    public PrivateChattingCacheTableDao getPrivateChattingCacheTableDao() {
        return privateChattingCacheTableDao;
    }

    public TopicReplyMessageCacheTableDao getTopicReplyMessageCacheTableDao() {
        return topicReplyMessageCacheTableDao;
    }

    public HttpCacheTableDao getHttpCacheTableDao() {
        return httpCacheTableDao;
    }

    public StatisticCacheTableDao getStatisticCacheTableDao() {
        return statisticCacheTableDao;
    }

    public XpCacheTableDao getXpCacheTableDao() {
        return xpCacheTableDao;
    }

    public MessageSendTimeTableDao getMessageSendTimeTableDao() {
        return messageSendTimeTableDao;
    }

    public MessageSearchTableDao getMessageSearchTableDao() {
        return messageSearchTableDao;
    }

    public HttpEventCacheTableDao getHttpEventCacheTableDao() {
        return httpEventCacheTableDao;
    }
}
