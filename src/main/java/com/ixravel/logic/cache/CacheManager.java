/*
 * Keeps the app's local store behind one lazily created singleton. Classrooms, classroom users and
 * private-chat partners are mirrored in in-memory maps, while messages, topic replies, drafts,
 * search entries, statistics, HTTP caches and numbered preference rows are read and written
 * straight through the DAOs of a single DaoSession. Construction starts a background job that
 * loads the three mirrored tables into their maps and then opens loadedLatch, and each other
 * method that reads or writes a map first waits on that latch, so no caller sees a half-filled map
 * and no later write is overwritten by the load. Methods that change mirrored data update both the
 * map and the table. Most remaining values live in PreferenceTable rows picked by a numeric index,
 * or in DraftCacheTable rows whose key is an id plus a fixed suffix, and several of them are
 * stored as JSON text that is parsed again on every read.
 */
package com.ixravel.logic.cache;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.query.QueryBuilder;
import com.dbmars.dbcore.query.WhereCondition;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.db.entity.DaoSession;
import com.ixravel.db.entity.DraftCacheTable;
import com.ixravel.db.entity.DraftCacheTableDao;
import com.ixravel.db.entity.HttpCacheTable;
import com.ixravel.db.entity.HttpCacheTableDao;
import com.ixravel.db.entity.HttpEventCacheTable;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.MessageCacheTableDao;
import com.ixravel.db.entity.MessageSearchTable;
import com.ixravel.db.entity.MessageSearchTableDao;
import com.ixravel.db.entity.MessageSendTimeTable;
import com.ixravel.db.entity.MessageSendTimeTableDao;
import com.ixravel.db.entity.PreferenceTable;
import com.ixravel.db.entity.PreferenceTableDao;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.db.entity.PrivateChatMessageCacheTableDao;
import com.ixravel.db.entity.PrivateChattingCacheTable;
import com.ixravel.db.entity.StatisticCacheTable;
import com.ixravel.db.entity.StatisticCacheTableDao;
import com.ixravel.db.entity.TopicReplyMessageCacheTable;
import com.ixravel.db.entity.TopicReplyMessageCacheTableDao;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.db.entity.UserCacheTableDao;
import com.ixravel.db.entity.XpCacheTable;
import com.ixravel.db.entity.XpCacheTableDao;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.entity.UserType;
import com.ixravel.logic.http.packet.parser.PrivacyPolicyParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.ClassCheckModel;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.PrivacyPolicyCache;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.homework.SectionConfig;
import com.ixravel.logic.model.oralcalculation.OralGradeResponse;
import com.ixravel.logic.model.oralcalculation.OralQuestionTagBundle;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance; the private constructor keeps other code
 * from building a second set of maps and a second background load.
 */
public class CacheManager {
    /**
     * Classrooms keyed by room id. It is a plain HashMap, so every read and write in this class
     * synchronizes on the map object itself.
     */
    private final Map<String, ClassroomCacheTable> classroomCache;
    /**
     * Created on first use by getDaoSession, possibly from the background loader thread; volatile
     * so the session stored by one thread is seen by the others.
     */
    private volatile DaoSession daoSession;
    /**
     * Users keyed as roomId + "#" + userId (see buildUserKey), so one person in two classrooms has
     * two entries, and room-wide scans and deletes work by matching the "roomId#" prefix of the
     * key.
     */
    private final Map<String, UserCacheTable> userCache;
    /**
     * Private-chat partners keyed by participant id, so saving a chatting for a participant
     * already present replaces the earlier entry instead of adding a second one.
     */
    private final Map<String, PrivateChattingCacheTable> privateChattingCache;
    private List<DraftCacheTable> draftCaches;
    /**
     * Count of one: it is opened once after the background load, and from then on awaitLoaded
     * returns at once for every caller.
     */
    private final CountDownLatch loadedLatch;

    /**
     * Runs once, through SingletonHolder. The maps are created before the load task is submitted,
     * so loadCaches always finds them ready to fill even if the executor starts it at once.
     */
    private CacheManager() {
        this.classroomCache = new HashMap<>();
        this.userCache = new ConcurrentHashMap<>();
        this.privateChattingCache = new ConcurrentHashMap<>();
        this.draftCaches = new ArrayList<>();
        this.loadedLatch = new CountDownLatch(1);
        // The in-memory caches are filled in the background; readers wait on loadedLatch.
        AppConfig.instance.dataStore().execute(() -> {
            loadCaches();
            // Opened only after loadCaches has returned, so anyone released from the wait sees all
            // three maps filled.
            loadedLatch.countDown();
        });
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so the singleton
     * and its background load are created lazily and exactly once even when several threads call
     * getInstance together.
     */
    private static class SingletonHolder {
        public static final CacheManager INSTANCE = new CacheManager();
    }

    /**
     * Synchronized so that two threads, such as the loader and an early caller, cannot both find
     * the field null and create two sessions. Every DAO access in this class goes through this
     * method.
     */
    private synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = (DaoSession) AppConfig.instance.daoMaster().newSession();
        }
        return daoSession;
    }

    /**
     * Fills the three maps from their tables on the loader thread. It does not wait on the latch,
     * since it is the code that opens it, but each map is still filled under its own lock. Rows
     * that produce the same key overwrite earlier ones, so the last row read wins.
     */
    private void loadCaches() {
        List<ClassroomCacheTable> classroomCacheTables = getDaoSession().getClassroomCacheTableDao().queryBuilder().list();
        synchronized (classroomCache) {
            for (ClassroomCacheTable table : classroomCacheTables) {
                classroomCache.put(table.getRoomId(), table);
            }
        }

        List<UserCacheTable> userCacheTables = getDaoSession().getUserCacheTableDao().queryBuilder().list();
        synchronized (userCache) {
            for (UserCacheTable table : userCacheTables) {
                // Same key format used by every user lookup and delete: room "r1" and user "u9"
                // give "r1#u9"; a null room id gives "null#u9".
                userCache.put(buildUserKey(table), table);
            }
        }

        List<PrivateChattingCacheTable> privateChattingCacheTables = getDaoSession().getPrivateChattingCacheTableDao().queryBuilder().list();
        synchronized (privateChattingCache) {
            for (PrivateChattingCacheTable table : privateChattingCacheTables) {
                privateChattingCache.put(table.getParticipantId(), table);
            }
        }

    }

    public static CacheManager getInstance() {
        return CacheManager.SingletonHolder.INSTANCE;
    }

    /**
     * Empties the three maps and every table except the statistics one, keeping the draft rows
     * whose keys end in the upgrade, halfway and end suffixes. Waiting on the latch first keeps a
     * still-running load from refilling the maps after they are cleared.
     */
    public void clearAll() {
        awaitLoaded();

        synchronized (classroomCache) {
            classroomCache.clear();
        }
        userCache.clear();
        privateChattingCache.clear();
        // The snapshot is taken before the wipe, because deleteAll on the draft DAO would remove
        // these rows; restoreDrafts writes them back at the end.
        List<DraftCacheTable> draftCaches = loadPendingDrafts();
        for (AbstractDao dao : getDaoSession().getAllDaos()) {
            // Statistic rows survive the wipe; every other DAO the session knows loses all its
            // rows.
            if (isStatisticDao(dao)) {
                continue;
            }
            dao.deleteAll();
        }
        restoreDrafts(draftCaches);
    }

    private boolean isStatisticDao(AbstractDao dao) {
        return dao instanceof StatisticCacheTableDao;
    }

    /**
     * Reads preference row 7 and returns -2 when it was never saved. The stored text goes through
     * Long.parseLong, so a non-numeric value throws NumberFormatException.
     */
    public long getSavedTimestamp() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(7)).list();
        return tables.isEmpty() ? -2 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Writes the value as decimal text into row 7, the row read back by getSavedTimestamp.
     */
    public void setSavedTimestamp(long timestamp) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(7L, String.valueOf(timestamp)));
    }

    public void setPreference8(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(8L, value));
    }

    /**
     * Returns null when row 8 is missing. getPreference16 also reads this value to pick its
     * default.
     */
    public String getPreference8() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(8)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    public void setPreference9(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(9L, String.valueOf(value)));
    }

    /**
     * Returns 0 when row 9 is missing; a stored value that is not a decimal long throws
     * NumberFormatException.
     */
    public long getPreference9() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(9)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Looks up the XP row by key and returns its value, or null when there is none; only the first
     * matching row is read.
     */
    public String getXpValue(String key) {
        List<XpCacheTable> tables = getDaoSession().getXpCacheTableDao().queryBuilder().where(XpCacheTableDao.Properties.Key.eq(key)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    /**
     * Keeps one JSON array in preference row 106 with an entry {classroomId, timestamp} per
     * classroom; this method updates the entry for one classroom or appends it, then rewrites the
     * whole array.
     */
    public void saveClassroomTimestamp(String classroomId, long timestamp) {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(106)).list();
        String value;
        // With no row yet the method starts from an empty JSON array.
        if (!tables.isEmpty()) {
            value = tables.get(0).getValue();
        } else {
            value = "[]";
        }
        try {
            boolean has = false;
            JSONArray array = new JSONArray(value);
            // Updates the first entry whose classroomId matches, comparing null-safely, and stops
            // there, so one classroom keeps a single entry.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = SafeJson.optJsonObject(array, i);
                String innerClassroomId = SafeJson.optStringOrEmpty(object, "classroomId");
                if (StringUtils.equalsNullSafe(classroomId, innerClassroomId)) {
                    object.put("timestamp", timestamp);
                    has = true;
                    break;
                }
            }
            // No match, so a new entry is appended: starting from "[]", the call ("c1", 500)
            // stores [{"classroomId":"c1","timestamp":500}].
            if (!has) {
                JSONObject object = new JSONObject();
                object.put("classroomId", classroomId);
                object.put("timestamp", timestamp);
                array.put(object);
            }
            // The whole array is written back as one row, so every call parses and serialises the
            // entries of all classrooms.
            getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(106L, array.toString()));
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Reads back the array written by saveClassroomTimestamp and returns the timestamp for the
     * classroom. It returns 0 when the row, the classroom entry or its timestamp is missing, and
     * also when the stored text fails to parse.
     */
    public long getClassroomTimestamp(String classroomId) {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(106)).list();
        if (!tables.isEmpty()) {
            try {
                JSONArray array = new JSONArray(tables.get(0).getValue());
                for (int i = 0; i < array.length(); i++) {
                    // Each element is re-parsed from its text form; an element that is not a JSON
                    // object throws JSONException, which ends the search and leads to the 0
                    // return.
                    JSONObject object = new JSONObject(array.get(i).toString());
                    String innerClassroomId = SafeJson.optStringOrEmpty(object, "classroomId");
                    if (StringUtils.equalsNullSafe(classroomId, innerClassroomId)) {
                        return SafeJson.optLong(object, "timestamp", 0L);
                    }
                }
            } catch (JSONException e) {
                Logger2.logStackTrace(e);
            }
        }
        return 0L;
    }

    /**
     * Writes row 107 as decimal text; getPreference107 returns 0 when the row is missing.
     */
    public void setPreference107(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(107L, String.valueOf(value)));
    }

    public long getPreference107() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(107)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Deletes the cached replies of one topic except those stored with FAILED's ordinal as status,
     * so failed replies stay in the table. Status is stored as an enum ordinal, so reordering
     * TopicMessage.Status changes which rows this matches.
     */
    public void deleteTopicReplies(String topicId) {
        getDaoSession().getTopicReplyMessageCacheTableDao().queryBuilder()
                .where(TopicReplyMessageCacheTableDao.Properties.TopicId.eq(topicId)
                        , TopicReplyMessageCacheTableDao.Properties.Status.notIn(TopicMessage.Status.FAILED.ordinal()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The replies are written in one DAO call; rows with a key already present are replaced.
     */
    public void saveTopicReplies(Iterable<TopicReplyMessageCacheTable> topicReplyMessageCacheTables) {
        getDaoSession().getTopicReplyMessageCacheTableDao().insertOrReplaceInTx(topicReplyMessageCacheTables);
    }

    /**
     * Keeps the per-mobile agreement list in preference row 108. An existing entry for the mobile
     * has its flag changed; otherwise a new entry is put at the front of the list. Either way the
     * whole list is saved again.
     */
    public void setPrivacyAgree(String mobile, boolean isAgree) {
        List<PrivacyPolicyCache> privacyPolicyCaches = getPrivacyPolicies();
        if (!privacyPolicyCaches.isEmpty()) {
            boolean isContains = false;
            for (PrivacyPolicyCache privacyPolicyCache : privacyPolicyCaches) {
                if (StringUtils.equalsNullSafe(mobile, privacyPolicyCache.getMobile())) {
                    isContains = true;
                    privacyPolicyCache.setAgree(isAgree);
                    // Only the first entry for a mobile is changed; the break stops the loop right
                    // after the save.
                    savePrivacyPolicies(privacyPolicyCaches);
                    break;
                }
            }
            if (!isContains) {
                PrivacyPolicyCache privacyPolicyCache = new PrivacyPolicyCache();
                privacyPolicyCache.setMobile(mobile);
                privacyPolicyCache.setAgree(isAgree);
                privacyPolicyCaches.add(0, privacyPolicyCache);
                savePrivacyPolicies(privacyPolicyCaches);
            }
        } else {
            // An empty list here also covers a missing or unreadable row, since getPrivacyPolicies
            // returns an empty list in those cases; the list then holds just the new entry.
            PrivacyPolicyCache privacyPolicyCache = new PrivacyPolicyCache();
            privacyPolicyCache.setMobile(mobile);
            privacyPolicyCache.setAgree(isAgree);
            privacyPolicyCaches.add(0, privacyPolicyCache);
            savePrivacyPolicies(privacyPolicyCaches);
        }
        return;
    }

    /**
     * Removes the first entry whose mobile equals the argument. mobile must not be null, because
     * equals is called on it.
     */
    public void removePrivacyPolicy(String mobile) {
        List<PrivacyPolicyCache> privacyPolicyCaches = getPrivacyPolicies();
        if (!privacyPolicyCaches.isEmpty()) {
            for (PrivacyPolicyCache privacyPolicyCache : privacyPolicyCaches) {
                if (mobile.equals(privacyPolicyCache.getMobile())) {
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is never advanced after the list changes, which would throw
                    // ConcurrentModificationException.
                    privacyPolicyCaches.remove(privacyPolicyCache);
                    break;
                }
            }
        }
        // The list is saved even when nothing matched, which rewrites the same content, or "" when
        // the list is empty.
        savePrivacyPolicies(privacyPolicyCaches);
    }

    /**
     * An empty or null list is stored as an empty string rather than "[]"; readers fail to parse
     * that text and return an empty list or false, so both forms read back the same way.
     */
    public void savePrivacyPolicies(List<PrivacyPolicyCache> list) {
        if (null == list || list.isEmpty()) {
            getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(108L, ""));
        } else {
            getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(108L, JsonConverter.toJsonArray(list).toString()));
        }
    }

    /**
     * Returns a new mutable list, empty when there is no row or when the text cannot be parsed,
     * for example the "" written for an empty list, which org.json rejects as not starting with
     * "[".
     */
    public List<PrivacyPolicyCache> getPrivacyPolicies() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(108)).list();
        List<PrivacyPolicyCache> policyCaches = new ArrayList<>();
        if (null != tables && !tables.isEmpty()) {
            String values = tables.get(0).getValue();
            try {
                JSONArray array = new JSONArray(values);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = SafeJson.optJsonObject(array, i);
                        // An exception from any element stops the loop, and the entries parsed
                        // before it are still returned.
                        policyCaches.add(PrivacyPolicyParser.parsePrivacyPolicyCache(json));
                    }
                }
            } catch (Exception ex) {
                Logger2.logStackTrace(ex);
            }
        }
        return policyCaches;
    }

    /**
     * Parses row 108 directly rather than through getPrivacyPolicies and returns the flag of the
     * first entry whose mobile matches; false when no entry matches or the text cannot be parsed.
     */
    public boolean isPrivacyAgreed(String mobile) {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(108)).list();
        boolean isAgree = false;
        if (null != tables && !tables.isEmpty()) {
            String values = tables.get(0).getValue();
            try {
                JSONArray array = new JSONArray(values);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = SafeJson.optJsonObject(array, i);
                        PrivacyPolicyCache cache = PrivacyPolicyParser.parsePrivacyPolicyCache(json);
                        if (StringUtils.equalsNullSafe(cache.getMobile(), mobile)) {
                            isAgree = cache.getAgree();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger2.logStackTrace(ex);
            }
        }
        return isAgree;
    }


    public void savePrivateChatMessage(PrivateChatMessageCacheTable table) {
        getDaoSession().getPrivateChatMessageCacheTableDao().insertOrReplace(table);
    }

    /**
     * The InTx variants pass the whole batch to the DAO in one call, against the single-row
     * insertOrReplace above.
     */
    public void savePrivateChatMessages(Iterable<PrivateChatMessageCacheTable> messages) {
        getDaoSession().getPrivateChatMessageCacheTableDao().insertOrReplaceInTx(messages);
    }

    public void deletePrivateChatMessages(Iterable<PrivateChatMessageCacheTable> messages) {
        getDaoSession().getPrivateChatMessageCacheTableDao().deleteInTx(messages);
    }

    public boolean deleteTopicReply(String topicReplyId) {
        return getDaoSession().getTopicReplyMessageCacheTableDao().deleteByKey(topicReplyId);
    }

    /**
     * Removes the chatting keyed by id from the map, then deletes the private-chat-message row
     * whose key is the same id.
     */
    public void removePrivateChat(String id) {
        awaitLoaded();
        synchronized (privateChattingCache) {
            privateChattingCache.remove(id);
        }
        getDaoSession().getPrivateChatMessageCacheTableDao().deleteByKey(id);
    }

    /**
     * The map entry is keyed by participant id, as in loadCaches, and is set before the row is
     * written, so map readers see the change before the table has it.
     */
    public void savePrivateChatting(PrivateChattingCacheTable table) {
        awaitLoaded();
        synchronized (privateChattingCache) {
            privateChattingCache.put(table.getParticipantId(), table);
        }
        getDaoSession().getPrivateChattingCacheTableDao().insertOrReplace(table);
    }

    /**
     * Clears the map and every private-chatting row; waiting first keeps the background load from
     * putting old entries back.
     */
    public void clearPrivateChattings() {
        awaitLoaded();
        synchronized (privateChattingCache) {
            privateChattingCache.clear();
        }
        getDaoSession().getPrivateChattingCacheTableDao().deleteAll();
    }

    /**
     * All entries go into the map under one lock hold, then into the table in one batch. The
     * Iterable is walked twice, so it must yield the same items on each pass.
     */
    public void savePrivateChattings(Iterable<PrivateChattingCacheTable> chattings) {
        awaitLoaded();
        synchronized (privateChattingCache) {
            for (PrivateChattingCacheTable chatting : chattings) {
                privateChattingCache.put(chatting.getParticipantId(), chatting);
            }
        }
        getDaoSession().getPrivateChattingCacheTableDao().insertOrReplaceInTx(chattings);
    }

    public void saveMessages(Iterable<MessageCacheTable> messages) {
        getDaoSession().getMessageCacheTableDao().insertOrReplaceInTx(messages);
    }

    public void deleteMessages(Iterable<MessageCacheTable> messages) {
        getDaoSession().getMessageCacheTableDao().deleteInTx(messages);
    }

    /**
     * Deletes message rows by their keys in one batch; ids with no row are simply not found.
     */
    public void deleteMessagesByKey(List<String> messageIds) {
        getDaoSession().getMessageCacheTableDao().deleteByKeyInTx(messageIds);
    }

    /**
     * Replaces the whole classroom table and map with the given list, carrying over remindTime and
     * timestamp from rows already stored for the same room.
     */
    public void saveClassrooms(Iterable<ClassroomCacheTable> classroomCacheTables) {
        List<ClassroomCacheTable> oldClassrooms = getDaoSession().getClassroomCacheTableDao().loadAll();
        // First save into an empty table: every incoming classroom gets remindTime 0, while its
        // timestamp stays as given.
        if (oldClassrooms.isEmpty()) {
            for (ClassroomCacheTable table : classroomCacheTables) {
                table.setRemindTime(0L);
            }
        } else {
            // Otherwise each incoming classroom that matches an old row by room id takes that
            // row's remindTime and timestamp, or 0 where the old value is null; incoming
            // classrooms with no old row keep their own values. Example: old r1 has timestamp 900,
            // incoming r1 has 0, so r1 is saved with 900 and keeps its place in
            // getSortedClassrooms.
            for (ClassroomCacheTable newTable : classroomCacheTables) {
                for (ClassroomCacheTable oldTable : oldClassrooms) {
                    if (StringUtils.equals(newTable.getRoomId(), oldTable.getRoomId())) {
                        if (oldTable.getRemindTime() != null) {
                            newTable.setRemindTime(oldTable.getRemindTime());
                        } else {
                            newTable.setRemindTime(0L);
                        }
                        if (oldTable.getTimestamp() != null) {
                            newTable.setTimestamp(oldTable.getTimestamp());
                        } else {
                            newTable.setTimestamp(0L);
                        }
                        break;
                    }
                }
            }
        }
        // The merge above reads table rows, not the map, so the wait is needed only from here,
        // before the map is touched.
        awaitLoaded();
        // The table is emptied before the insert, so classrooms absent from the input are dropped
        // from both the table and the map.
        getDaoSession().getClassroomCacheTableDao().deleteAll();
        getDaoSession().getClassroomCacheTableDao().insertOrReplaceInTx(classroomCacheTables);
        synchronized (classroomCache) {
            classroomCache.clear();
            for (ClassroomCacheTable table : classroomCacheTables) {
                classroomCache.put(table.getRoomId(), table);
            }
        }
    }

    /**
     * Replaces every user tied to a non-empty room id, in both map and table, with the given
     * content, and leaves users whose room id is the empty string.
     */
    public void saveUsers(Collection<UserCacheTable> content) {
        awaitLoaded();
        synchronized (userCache) {
            final Iterator<String> iterator = userCache.keySet().iterator();
            while (iterator.hasNext()) {
                // Keys are roomId#userId, so only an empty room id gives a key starting with "#":
                // "#42" is kept, "r1#42" is removed, in line with the table delete of RoomId != ""
                // below.
                if (!iterator.next().startsWith("#")) {
                    iterator.remove();
                }
            }
        }
        // The new users are put into the map before the table is rewritten.
        cacheUsers(content);
        getDaoSession().getUserCacheTableDao().queryBuilder()
                .where(UserCacheTableDao.Properties.RoomId.notEq(""))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // content is a Collection because it is iterated twice, once by cacheUsers and once here.
        getDaoSession().getUserCacheTableDao().insertOrReplaceInTx(content);
    }

    /**
     * The key joins room id and user id with "#", for example "r1" and "u9" give "r1#u9"; the
     * room-prefix and suffix matches elsewhere rely on this exact form.
     */
    private String buildUserKey(UserCacheTable userCacheTable) {
        return userCacheTable.getRoomId() + "#" + userCacheTable.getUserId();
    }

    /**
     * Adds or replaces one map entry; callers still have to write the table row themselves, as
     * saveUser does.
     */
    private void cacheUser(UserCacheTable userCacheTable) {
        awaitLoaded();
        synchronized (userCache) {
            userCache.put(buildUserKey(userCacheTable), userCacheTable);
        }
    }

    /**
     * Batch form of cacheUser: all entries are put under one lock hold.
     */
    private void cacheUsers(Iterable<UserCacheTable> userCacheTables) {
        awaitLoaded();
        synchronized (userCache) {
            for (UserCacheTable cacheTable : userCacheTables) {
                userCache.put(buildUserKey(cacheTable), cacheTable);
            }
        }
    }

    /**
     * Unlike saveClassrooms, adds or replaces only the given classrooms and keeps all others.
     * Nothing is merged from old rows, so remindTime and timestamp are written exactly as given;
     * the table is written first, then the map.
     */
    public void upsertClassrooms(Iterable<ClassroomCacheTable> classroomCacheTables) {
        getDaoSession().getClassroomCacheTableDao().insertOrReplaceInTx(classroomCacheTables);
        awaitLoaded();
        synchronized (classroomCache) {
            for (ClassroomCacheTable table : classroomCacheTables) {
                classroomCache.put(table.getRoomId(), table);
            }
        }

    }

    /**
     * Deletes the rows first, then removes each room id from the map, taking the map lock once per
     * classroom.
     */
    public void deleteClassrooms(Iterable<ClassroomCacheTable> classroomCacheTables) {
        getDaoSession().getClassroomCacheTableDao().deleteInTx(classroomCacheTables);
        awaitLoaded();
        for (ClassroomCacheTable table : classroomCacheTables) {
            synchronized (classroomCache) {
                classroomCache.remove(table.getRoomId());
            }
        }
    }

    /**
     * Removes the classroom from the map and deletes its row by room id, the table key used here.
     */
    public void deleteClassroom(String classroomId) {
        awaitLoaded();
        synchronized (classroomCache) {
            classroomCache.remove(classroomId);
        }
        getDaoSession().getClassroomCacheTableDao().deleteByKey(classroomId);
    }

    /**
     * Removes each id from the map, then deletes the matching private-chatting rows in one batch;
     * the ids are walked twice.
     */
    public void deletePrivateChattings(Iterable<String> chattingIds) {
        awaitLoaded();
        for (String chattingId : chattingIds) {
            synchronized (privateChattingCache) {
                privateChattingCache.remove(chattingId);
            }
        }
        getDaoSession().getPrivateChattingCacheTableDao().deleteByKeyInTx(chattingIds);
    }

    /**
     * Matches map keys starting with the room id and "#", as the database delete matches the room
     * id exactly.
     */
    public void deleteUsersInRoom(String roomId) {
        awaitLoaded();
        synchronized (userCache) {
            Iterator<String> iterator = userCache.keySet().iterator();
            while (iterator.hasNext()) {
                String userId = iterator.next();
                if (userId.startsWith(roomId + "#")) {
                    iterator.remove();
                }
            }
        }
        getDaoSession().getUserCacheTableDao().queryBuilder()
                .where(UserCacheTableDao.Properties.RoomId.eq(roomId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes the single key roomId#userId from the map and the table rows matching both ids, so
     * the same user in other rooms is kept.
     */
    public void deleteUser(String roomId, String userId) {
        awaitLoaded();
        synchronized (userCache) {
            userCache.remove(roomId + "#" + userId);
        }
        getDaoSession().getUserCacheTableDao().queryBuilder()
                .where(
                        UserCacheTableDao.Properties.RoomId.eq(roomId),
                        UserCacheTableDao.Properties.UserId.eq(userId)
                )
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Caches the user in the map first, waiting for the load, then writes the row.
     */
    public void saveUser(UserCacheTable userCacheTable) {
        cacheUser(userCacheTable);
        getDaoSession().getUserCacheTableDao().insertOrReplace(userCacheTable);
    }

    /**
     * Batch form of saveUser; the Iterable is walked once for the map and once for the table.
     */
    public void saveUsersInTx(Iterable<UserCacheTable> userCacheTables) {
        cacheUsers(userCacheTables);
        getDaoSession().getUserCacheTableDao().insertOrReplaceInTx(userCacheTables);
    }

    public void saveMessage(MessageCacheTable messageCacheTable) {
        getDaoSession().getMessageCacheTableDao().insertOrReplace(messageCacheTable);
    }

    /**
     * Same DAO call as saveMessages, taking a Collection instead of an Iterable.
     */
    public void saveMessagesInTx(Collection<MessageCacheTable> messages) {
        getDaoSession().getMessageCacheTableDao().insertOrReplaceInTx(messages);
    }

    public void setPreference101(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(101L, value));
    }

    public void setPreference203(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(203L, value));
    }

    public void setPreference400(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(400L, value));
    }

    /**
     * Stores the list as comma-joined text: ["a","b","c"] becomes "a,b,c" and an empty list
     * becomes "". Items that themselves contain a comma come back split into several items when
     * read by getPreference102List.
     */
    public void setPreference102(List<String> value) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            builder.append(value.get(i));
            if (i != value.size() - 1) {
                builder.append(",");
            }
        }
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(102L, builder.toString()));
    }

    public void saveHttpCache(HttpCacheTable httpCacheTable) {
        getDaoSession().getHttpCacheTableDao().insertOrReplace(httpCacheTable);
    }

    /**
     * Returns the first HTTP cache row with this id, or null when none is stored.
     */
    public HttpCacheTable getHttpCache(String id) {
        List<HttpCacheTable> list = getDaoSession().getHttpCacheTableDao().queryBuilder()
                .where(HttpCacheTableDao.Properties.Id.eq(id)).list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }


    /**
     * Splits the text written by setPreference102 into a new mutable list; a missing or empty row
     * gives an empty list.
     */
    public List<String> getPreference102List() {
        List<String> value = new ArrayList<>();
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(102)).list();
        if (!tables.isEmpty()) {
            String valueStr = tables.get(0).getValue();
            if (StringUtils.isNotEmpty(valueStr)) {
                // String.split drops trailing empty strings, so "a,," reads back as ["a"].
                value.addAll(Arrays.asList(valueStr.split(",")));
            }
        }
        return value;
    }


    /**
     * Like the getters for rows 203 and 400 below, returns null when the row is missing.
     */
    public String getPreference101() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(101)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    public String getPreference203() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(203)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    public String getPreference400() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(400)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    /**
     * Matches a message whose topicId and id both equal the given topic id, and returns the first
     * such row or null.
     */
    public MessageCacheTable getMessageByTopic(String topicId) {
        List<MessageCacheTable> messages = getDaoSession().getMessageCacheTableDao().queryBuilder().where(
                MessageCacheTableDao.Properties.TopicId.eq(topicId)
                , MessageCacheTableDao.Properties.Id.eq(topicId)).list();
        if (messages.isEmpty()) {
            return null;
        }
        return messages.get(0);
    }

    /**
     * Scans the values rather than using the key, and returns the first chatting whose participant
     * id equals the argument, or null when none does.
     */
    public PrivateChattingCacheTable getPrivateChattingByParticipant(String participantId) {
        awaitLoaded();
        synchronized (privateChattingCache) {
            for (PrivateChattingCacheTable chatting : privateChattingCache.values()) {
                if (StringUtils.equals(chatting.getParticipantId(), participantId)) {
                    return chatting;
                }
            }
        }
        return null;
    }

    /**
     * Deletes every cached message of one conversation in a single delete query.
     */
    public void deleteConversationMessages(String conversationId) {
        getDaoSession().getPrivateChatMessageCacheTableDao().queryBuilder()
                .where(PrivateChatMessageCacheTableDao.Properties.ConversationId.eq(conversationId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the topic reply with this id in a single delete query, whatever its status.
     */
    public void deleteTopicReplyById(String id){
        getDaoSession().getTopicReplyMessageCacheTableDao().queryBuilder()
                .where(TopicReplyMessageCacheTableDao.Properties.Id.eq(id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Uses the startTime 0 branch of getPrivateChatMessages with limit 1, so it returns the row
     * with the largest timestamp, or null for an empty conversation.
     */
    public PrivateChatMessageCacheTable getLatestPrivateChatMessage(String conversationId) {
        List<PrivateChatMessageCacheTable> messages = getPrivateChatMessages(conversationId, 0, 1);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Returns a new list, so callers may change it without affecting the map, though the chatting
     * objects in it are the same ones the map holds.
     */
    public List<PrivateChattingCacheTable> getAllPrivateChattings() {
        awaitLoaded();
        synchronized (privateChattingCache) {
            return new ArrayList<>(privateChattingCache.values());
        }
    }

    /**
     * Looks across every room for a row whose id equals "_" + userId or "null_" + userId and
     * returns the first found. ConcurrentHashMap has no defined iteration order, so when several
     * rows match, which one comes back is not fixed.
     */
    public UserCacheTable getUserById(String userId) {
        awaitLoaded();
        synchronized (userCache) {
            for (UserCacheTable table : userCache.values()) {
                if (StringUtils.equals(table.getId(), "_" + userId)
                        || StringUtils.equals(table.getId(), "null_" + userId)) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cached row, from any room, whose userId equals the argument, or null; with
     * several rooms the choice again follows map iteration order.
     */
    public UserCacheTable getUserByUserId(String userId) {
        awaitLoaded();
        synchronized (userCache) {
            for (UserCacheTable table : userCache.values()) {
                if (StringUtils.equals(table.getUserId(), userId)) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * An empty userId gives null. An empty classroomId with fallback on goes straight to
     * getUserById. Otherwise the exact key is tried: ("r1", "u9") looks up "r1#u9", and on a miss
     * the fallback flag chooses between getUserById("u9") and null.
     */
    public UserCacheTable getUserCacheWithFallback(String classroomId, String userId, boolean fallbackToUserId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        } else if (StringUtils.isEmpty(classroomId) && fallbackToUserId) {
            return getUserById(userId);
        } else {
            awaitLoaded();
            synchronized (userCache) {
                // With an empty classroomId and fallback off, the key becomes "#u9" or "null#u9",
                // which finds only users stored with that room id.
                UserCacheTable result = userCache.get(classroomId + "#" + userId);
                if (result != null) {
                    return result;
                }
            }
            return fallbackToUserId ? getUserById(userId) : null;
        }
    }

    /**
     * Same lookup with the fallback to any room always on.
     */
    public UserCacheTable getUserCache(String classroomId, String userId) {
        return getUserCacheWithFallback(classroomId, userId, true);
    }

    /**
     * Direct key lookup by room id; null when the classroom is not cached.
     */
    public ClassroomCacheTable getClassroom(String classroomId) {
        awaitLoaded();
        synchronized (classroomCache) {
            return classroomCache.get(classroomId);
        }
    }

    /**
     * Keeps the order of the given ids and skips ids that are not cached; an id listed twice gives
     * the same classroom twice.
     */
    public List<ClassroomCacheTable> getClassroomsById(List<String> classroomIds) {
        List<ClassroomCacheTable> classroomCacheTables = new ArrayList<>();
        awaitLoaded();
        synchronized (classroomCache) {
            for (String classroomId : classroomIds) {
                ClassroomCacheTable table = classroomCache.get(classroomId);
                if (null != table) {
                    classroomCacheTables.add(table);
                }
            }
        }
        return classroomCacheTables;
    }

    /**
     * Returns the first message row with this id, or null.
     */
    public MessageCacheTable getMessageById(String messageId) {
        List<MessageCacheTable> messages = getDaoSession().getMessageCacheTableDao().queryBuilder()
                .where(MessageCacheTableDao.Properties.Id.eq(messageId)).list();
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Returns all message rows whose id is in the list, in the order the database returns them.
     */
    public List<MessageCacheTable> getMessagesByIds(List<String> messageIds) {
        List<MessageCacheTable> messages = getDaoSession().getMessageCacheTableDao().queryBuilder()
                .where(MessageCacheTableDao.Properties.Id.in(messageIds)).list();
        return messages;
    }

    /**
     * Returns users of one room whose classroomRole is set and, when roles is non-empty, equals
     * one of the UserType names. An empty roles list accepts any set role, but users with an empty
     * role are always left out.
     */
    public List<UserCacheTable> getUsersByRole(String classroomId, List<UserType> roles) {
        List<UserCacheTable> result = new ArrayList<>();
        List<String> roleNames = new ArrayList<>();
        for (UserType role : roles) {
            roleNames.add(role.name());
        }
        awaitLoaded();
        synchronized (userCache) {
            for (Map.Entry<String, UserCacheTable> entry : userCache.entrySet()) {
                // The "classroomId#" prefix keeps room "r1" from matching keys of room "r10".
                if (entry.getKey().startsWith(classroomId + "#")
                        && !StringUtils.isEmpty(entry.getValue().getClassroomRole())
                        && (roles.isEmpty() || roleNames.contains(entry.getValue().getClassroomRole()))) {
                    result.add(entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Keeps the newest-first order of getSortedClassrooms and tests each classroom's role text
     * through Classroom.Role.from.
     */
    public List<ClassroomCacheTable> getClassroomsByRole(List<Classroom.Role> roles) {
        List<ClassroomCacheTable> classroomCacheTables = new ArrayList<>();
        for (ClassroomCacheTable table : getSortedClassrooms()) {
            Classroom.Role role = Classroom.Role.from(table.getRole());
            if (roles.contains(role)) {
                classroomCacheTables.add(table);
            }
        }
        return classroomCacheTables;
    }

    public List<ClassroomCacheTable> getClassroomsOf(List<String> roomIds) {
        return getClassroomsById(roomIds);
    }

    /**
     * Queries the table, not the map, and returns the room id of one row for this user, or null;
     * no order is given, so with several rooms the database picks the row.
     */
    public String getRoomIdByUser(String userId) {
        List<UserCacheTable> users = getDaoSession().getUserCacheTableDao().queryBuilder()
                .where(UserCacheTableDao.Properties.UserId.eq(userId))
                .limit(1).list();
        return users.isEmpty() ? null : users.get(0).getRoomId();
    }

    /**
     * Removes each user's roomId#userId key from the map, then deletes the rows in one batch; the
     * Iterable is walked twice.
     */
    public void deleteUsers(Iterable<UserCacheTable> users) {
        awaitLoaded();
        synchronized (userCache) {
            for (UserCacheTable user : users) {
                userCache.remove(buildUserKey(user));
            }
        }
        getDaoSession().getUserCacheTableDao().deleteInTx(users);
    }

    public void setPreference10(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(10L, value));
    }

    /**
     * Adds or replaces the XP row for this key and returns the DAO's insertOrReplace result.
     */
    public long saveXp(String key, String value) {
        return getDaoSession().getXpCacheTableDao().insertOrReplace(new XpCacheTable(key, value));
    }

    /**
     * Stores the users as a JSON array in preference row 12; a null or empty list is stored as "".
     */
    public void saveUserList(List<User> users) {
        if (null == users || users.isEmpty()) {
            getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(12L, ""));
        } else {
            getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(12L, JsonConverter.toJsonArray(users).toString()));
        }
    }

    public boolean deleteXp(String key) {
        return getDaoSession().getXpCacheTableDao().deleteByKey(key);
    }

    /**
     * Returns Collections.emptyList() when there is no row, when the array is empty or when the
     * text is unreadable, including the "" stored for an empty list. That list cannot be modified,
     * unlike the ArrayList returned when users are present.
     */
    public List<User> getUserList() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(12)).list();
        if (tables.isEmpty()) {
            return Collections.emptyList();
        }
        String values = tables.get(0).getValue();
        try {
            JSONArray array = new JSONArray(values);
            if (array.length() > 0) {
                List<User> users = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = SafeJson.optJsonObject(array, i);
                    users.add(UserParser.parse(json));
                }
                return users;
            } else {
                // A stored "[]" also reads back as the shared immutable empty list.
                return Collections.emptyList();
            }
        } catch (Exception ex) {
            Logger2.logStackTrace(ex);
            return Collections.emptyList();
        }
    }

    public String getPreference10() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(10)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    /**
     * Stores "1" in row 11; there is no way here to set it back.
     */
    public void markPreference11() {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(11L, String.valueOf(1)));
    }

    public void setPreference1(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(1L, String.valueOf(value)));
    }

    public void setPreference5(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(5L, String.valueOf(value)));
    }

    public void setPreference2(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(2L, String.valueOf(value)));
    }

    /**
     * True only when row 11 holds exactly "1", as written by markPreference11.
     */
    public boolean isPreference11() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(11)).list();
        return tables.isEmpty() ? false : StringUtils.equals(tables.get(0).getValue(), "1");
    }

    public void setPreference14(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(14L, String.valueOf(value)));
    }

    public long getPreference14() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(14)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Stored as decimal text and parsed back with Integer.parseInt by getPreference16.
     */
    public void setPreference16(int value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(16L, String.valueOf(value)));
    }

    /**
     * Returns the stored int when row 16 exists. Otherwise the default depends on preference 8: 4
     * when it is missing or empty, 2 when it holds text.
     */
    public int getPreference16() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(16)).list();
        if (tables.isEmpty()) {
            // getInstance returns this same singleton, so this reads row 8 of the same store.
            if (StringUtils.isEmpty(CacheManager.getInstance().getPreference8())) {
                return 4;
            } else {
                return 2;
            }
        } else {
            return Integer.parseInt(tables.get(0).getValue());
        }
    }

    /** The notify-the-class-group switches (17-22, see DbCacheManager), "1" (or "true") for on; off when unset. */
    private boolean getSwitchPreference(long index) {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(index)).list();
        return !tables.isEmpty() && isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Accepts "1" and "true" in any case, since Boolean.parseBoolean ignores case, so rows written
     * as "1"/"0" by setSwitchPreference and as "true"/"false" by setNoticeShareTip and its
     * neighbours read the same way; null reads as false.
     */
    private boolean isSwitchValueOn(String value) {
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * Writes "1" or "0" into the given row, the form getSwitchPreference reads.
     */
    private void setSwitchPreference(long index, boolean value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(index, value ? "1" : "0"));
    }

    /**
     * Each getter and setter pair below delegates to the shared switch helpers for its own row
     * number.
     */
    public boolean getPreference17() { return getSwitchPreference(17L); }

    public void setPreference17(boolean value) { setSwitchPreference(17L, value); }

    public boolean getPreference18() { return getSwitchPreference(18L); }

    public void setPreference18(boolean value) { setSwitchPreference(18L, value); }

    public boolean getPreference19() { return getSwitchPreference(19L); }

    public void setPreference19(boolean value) { setSwitchPreference(19L, value); }

    public boolean getPreference20() { return getSwitchPreference(20L); }

    public void setPreference20(boolean value) { setSwitchPreference(20L, value); }

    public void setPreference21(boolean value) { setSwitchPreference(21L, value); }

    public boolean getPreference22() { return getSwitchPreference(22L); }

    public void setPreference22(boolean value) { setSwitchPreference(22L, value); }

    /**
     * Writes row 15 as decimal text; getPreference15 returns 0 when it is missing.
     */
    public void setPreference15(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(15L, String.valueOf(value)));
    }

    public long getPreference15() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(15)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Like getPreference1, 3, 4, 5 and getSavedTimestamp, returns -2 rather than 0 when the row is
     * missing, so a stored 0 can be told apart from never stored.
     */
    public long getPreference2(){
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(2)).list();
        return tables.isEmpty() ? -2 : Long.parseLong(tables.get(0).getValue());
    }

    public long getPreference3(){
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(3)).list();
        return tables.isEmpty() ? -2 : Long.parseLong(tables.get(0).getValue());
    }

    public long getPreference1(){
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(1)).list();
        return tables.isEmpty() ? -2 : Long.parseLong(tables.get(0).getValue());
    }

    public long getPreference4(){
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(4)).list();
        return tables.isEmpty() ? -2 : Long.parseLong(tables.get(0).getValue());
    }

    public long getPreference5(){
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(5)).list();
        return tables.isEmpty() ? -2 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Copies the map values into a new list and sorts the copy, so the map itself is never
     * reordered; the lock is held for the sort.
     */
    public List<ClassroomCacheTable> getSortedClassrooms() {
        awaitLoaded();
        synchronized (classroomCache) {
            return sortClassrooms(new ArrayList(classroomCache.values()));
        }
    }

    /**
     * Newest timestamp first, with null counted as 0: timestamps 300, null and 500 sort to 500,
     * 300, null. Equal timestamps compare as 0, so their relative order is whatever ListSorter
     * leaves.
     */
    private List<ClassroomCacheTable> sortClassrooms(List<ClassroomCacheTable> classrooms) {
        ListSorter.sort(classrooms, (table1, table2) -> {
            try {
                long timestamp1 = table1.getTimestamp() == null ? 0L : table1.getTimestamp();
                long timestamp2 = table2.getTimestamp() == null ? 0L : table2.getTimestamp();
                return (timestamp1 > timestamp2 ? -1 : (timestamp1 < timestamp2 ? 1 : 0));
            } catch (NumberFormatException ex) {
                Logger2.logStackTrace(ex);
            }
            return 0;
        });
        return classrooms;
    }

    /**
     * Keeps classrooms whose createUserId equals Myself.get().getUserId(), in newest-first order.
     */
    public List<ClassroomCacheTable> getOwnedClassrooms() {
        List<ClassroomCacheTable> ownedClassrooms = new ArrayList<>();
        List<ClassroomCacheTable> classrooms = getSortedClassrooms();
        for (ClassroomCacheTable table : classrooms) {
            if (StringUtils.equals(table.getCreateUserId(), Myself.get().getUserId())) {
                ownedClassrooms.add(table);
            }
        }
        return ownedClassrooms;
    }

    /**
     * Leaves out classrooms the current user created and keeps the rest according to their join
     * state, in newest-first order.
     */
    public List<ClassroomCacheTable> getJoinedClassrooms() {
        List<ClassroomCacheTable> joinedClassrooms = new ArrayList<>();
        List<ClassroomCacheTable> classrooms = getSortedClassrooms();
        for (ClassroomCacheTable table : classrooms) {
            if (StringUtils.equals(table.getCreateUserId(), Myself.get().getUserId())) {
                continue;
            }
            Classroom.JoinState joinState = Classroom.JoinState.from(table.getJoinState());
            // JOINED, QUITING and DISAGREE count as joined; every other state is left out.
            if (joinState == Classroom.JoinState.JOINED || joinState == Classroom.JoinState.QUITING || joinState == Classroom.JoinState.DISAGREE) {
                joinedClassrooms.add(table);
            }
        }
        return joinedClassrooms;
    }

    /**
     * Stores the three values as a JSON object in row 112 under the keys grade, semester and
     * text_book_version, which getOralQuestionTag reads back.
     */
    public void saveTextbookSettings(String grade, String semester, String textbookVersion) {
        Map<String, String> map = new HashMap<>();
        map.put("grade", grade);
        map.put("semester", semester);
        map.put("text_book_version", textbookVersion);
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(112L, JsonConverter.toJsonFromBean(map).toString()));
    }

    /**
     * Returns null when row 112 is missing, empty or not a JSON object; keys missing from the
     * object become empty strings in the bundle.
     */
    public OralQuestionTagBundle getOralQuestionTag() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(112)).list();
        if (tables.isEmpty()) return null;
        String value = tables.get(0).getValue();
        if (StringUtils.isEmpty(value)) return null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            return new OralQuestionTagBundle(SafeJson.optStringOrEmpty(jsonObject, "grade")
                    , SafeJson.optStringOrEmpty(jsonObject, "semester")
                    , SafeJson.optStringOrEmpty(jsonObject, "text_book_version"));
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Unlike most text getters here, the getters for rows 206, 207, 209 and 210 return "" instead
     * of null when the row is missing.
     */
    public String getPreference206() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(206)).list();
        return tables.isEmpty() ? "" : tables.get(0).getValue();
    }

    public void setPreference206(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(206L, value));
    }

    public void setPreference208(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(208L, value));
    }

    public String getPreference207() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(207)).list();
        return tables.isEmpty() ? "" : tables.get(0).getValue();
    }

    public void setPreference207(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(207L, value));
    }

    public String getPreference210() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(210)).list();
        return tables.isEmpty() ? "" : tables.get(0).getValue();
    }

    public void setPreference210(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(210L, value));
    }

    public String getPreference209() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(209)).list();
        return tables.isEmpty() ? "" : tables.get(0).getValue();
    }

    public void setPreference209(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(209L, value));
    }

    /**
     * True when no save time is stored in row 115, or when more than one day has passed since it.
     */
    public boolean isSectionConfigExpired() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(115)).list();
        if (tables.isEmpty()) return true;
        long value = Long.parseLong(tables.get(0).getValue());
        long currentTime = System.currentTimeMillis();
        // One day is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int; a difference
        // of exactly one day is not yet expired.
        return (currentTime - value) > (1 * 24 * 60 * 60 * 1000);
    }

    /**
     * Writes both lists, rows 204 and 205, and only then the current time into row 115, so the
     * expiry check restarts only after both lists were written.
     */
    public void saveSectionConfigs(List<SectionConfig> list, List<SectionConfig> secondaryList) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(204L, String.valueOf(JsonConverter.toJsonArray(list))));
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(205L, String.valueOf(JsonConverter.toJsonArray(secondaryList))));
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(115L, String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Returns null, not an empty list, for a missing or empty row 204 or any parse error.
     */
    public List<SectionConfig> getSectionConfigs() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(204)).list();
        if (tables.isEmpty()) return null;
        String value = tables.get(0).getValue();
        if (StringUtils.isEmpty(value)) return null;
        try {
            List<SectionConfig> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(value);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws for an element that is not a JSON object, which drops the
                // whole list to null.
                SectionConfig data = SectionConfig.parser(jsonArray.getJSONObject(i));
                list.add(data);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Same parsing as getSectionConfigs, for row 205, which holds the second list passed to
     * saveSectionConfigs.
     */
    public List<SectionConfig> getSecondarySectionConfigs() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(205)).list();
        if (tables.isEmpty()) return null;
        String value = tables.get(0).getValue();
        if (StringUtils.isEmpty(value)) return null;
        try {
            List<SectionConfig> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(value);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                SectionConfig data = SectionConfig.parser(jsonArray.getJSONObject(i));
                list.add(data);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps classrooms whose role text equals the ADMIN or MANAGER name, in newest-first order.
     */
    public List<ClassroomCacheTable> getAdminClassrooms() {
        List<ClassroomCacheTable> managedClassrooms = new ArrayList<>();
        List<ClassroomCacheTable> classrooms = getSortedClassrooms();
        for (ClassroomCacheTable table : classrooms) {
            if (StringUtils.equals(table.getRole(), Classroom.Role.ADMIN.name())
                    || StringUtils.equals(table.getRole(), Classroom.Role.MANAGER.name())) {
                managedClassrooms.add(table);
            }
        }
        return managedClassrooms;
    }

    /**
     * Matches the end of the roomId#userId key, so "#u9" finds u9 in every room, while a bare "9"
     * would also match "u19".
     */
    public List<UserCacheTable> getUsersBySuffix(String suffix) {
        List<UserCacheTable> users = new ArrayList<>();
        awaitLoaded();
        synchronized (userCache) {
            for (Map.Entry<String, UserCacheTable> entry : userCache.entrySet()) {
                if (entry.getKey().endsWith(suffix)) {
                    users.add(entry.getValue());
                }
            }
        }
        return users;
    }

    /**
     * Passes an empty role list, so it returns the room's users whose classroomRole is set; users
     * without a role are not included.
     */
    public List<UserCacheTable> getUsersInRoom(String classroomId) {
        return getUsersByRole(classroomId, Collections.<UserType>emptyList());
    }

    public void setPreference3(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(3L, String.valueOf(value)));
    }

    public void setPreference4(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(4L, String.valueOf(value)));
    }

    public void setPreference6(long value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(6L, String.valueOf(value)));
    }

    /** The time stored by setPreference6, when the server last limited the rate; 0 if never. */
    public long getLastRateLimitTime() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(6)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * Returns the largest message timestamp in the table, or 0 when the table is empty.
     */
    public long getLastMessageTimestamp() {
        List<MessageCacheTable> list = getDaoSession().getMessageCacheTableDao().queryBuilder()
                .orderDesc(MessageCacheTableDao.Properties.Timestamp).limit(1).list();
        return list.isEmpty() ? 0 : list.get(0).getTimestamp();
    }

    /**
     * Stamps the listed cached classrooms with the current time, which moves them to the front of
     * getSortedClassrooms. The objects are the ones held in the map, so the map sees the new time
     * before upsertClassrooms writes them. Ids that are not cached are skipped.
     */
    public void touchClassrooms(List<String> classroomIds) {
        List<ClassroomCacheTable> classroomCacheTables = getClassroomsById(classroomIds);
        if (!classroomCacheTables.isEmpty()) {
            for (ClassroomCacheTable table : classroomCacheTables) {
                table.setTimestamp(System.currentTimeMillis());
            }
            this.upsertClassrooms(classroomCacheTables);
        }

    }

    public boolean hasMessage(String messageId) {
        List<MessageCacheTable> messages = getDaoSession().getMessageCacheTableDao().queryBuilder()
                .where(MessageCacheTableDao.Properties.Id.eq(messageId)).list();
        return !messages.isEmpty();
    }

    /**
     * Builds one model per classroom row in the table, not the map, with a null lastUpdateTime
     * read as 0.
     */
    public List<ClassCheckModel> getClassCheckModels() {
        List<ClassroomCacheTable> classroomCacheTables = getDaoSession().getClassroomCacheTableDao().loadAll();
        List<ClassCheckModel> result = new ArrayList<>();
        for (ClassroomCacheTable table : classroomCacheTables) {
            ClassCheckModel model = new ClassCheckModel();
            model.setClassroomId(table.getRoomId());
            model.setLastUpdateTime(table.getLastUpdateTime() == null ? 0L : table.getLastUpdateTime());
            // The count comes from the user map, so it includes every cached user of that room
            // whatever their role.
            model.setMemberNum((int) countUsersInRoom(table.getRoomId()));
            result.add(model);
        }
        return result;
    }

    /**
     * Counts map keys whose text begins with the room id and "#".
     */
    private long countUsersInRoom(String roomId) {
        awaitLoaded();
        synchronized (userCache) {
            int count = 0;
            for (String key : userCache.keySet()) {
                if (key.startsWith(roomId + "#")) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Deletes every message row; the search table is cleared separately by clearMessageSearches.
     */
    public void clearMessages() {
        getDaoSession().getMessageCacheTableDao().deleteAll();
    }

    public void clearPrivateChatMessages(){
        getDaoSession().getPrivateChatMessageCacheTableDao().deleteAll();
    }

    /**
     * An empty value deletes the row, so getDraft then returns null rather than "".
     */
    public void saveDraft(String key, String value) {
        if (StringUtils.isEmpty(value)) {
            getDaoSession().getDraftCacheTableDao().deleteByKey(key);
        } else {
            getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, value));
        }
    }

    public String getDraft(String key) {
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? null : tables.get(0).getContent();
    }

    /**
     * A time of 0 or less deletes the row, so getSendTime then returns 0, the same as for an id
     * never saved.
     */
    public void saveSendTime(String id, long time) {
        if (time <= 0) {
            getDaoSession().getMessageSendTimeTableDao().deleteByKey(id);
        } else {
            getDaoSession().getMessageSendTimeTableDao().insertOrReplace(new MessageSendTimeTable(id, time));
        }
    }

    /**
     * Returns the row's punchCardTime, or 0 when no row exists for the id.
     */
    public long getSendTime(String id) {
        List<MessageSendTimeTable> tables = getDaoSession().getMessageSendTimeTableDao().queryBuilder()
                .where(MessageSendTimeTableDao.Properties.Id.eq(id)).list();
        return tables.isEmpty() ? 0 : tables.get(0).getPunchCardTime();
    }

    /**
     * The key is the id followed directly by "CHAT_QUESTION_LIST_TIME", with no separator, and
     * lives in the draft table; it is not among the suffixes clearAll keeps. id must not be null,
     * since concat is called on it.
     */
    public void saveChatQuestionListTime(String id, long time) {
        final String key = id.concat("CHAT_QUESTION_LIST_TIME");
        if (time <= 0) {
            getDaoSession().getDraftCacheTableDao().deleteByKey(key);
        } else {
            getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, String.valueOf(time)));
        }
    }

    /**
     * Returns 0 when no row exists; stored text is parsed with Long.parseLong.
     */
    public long getChatQuestionListTime(String id) {
        final String key = id.concat("CHAT_QUESTION_LIST_TIME");
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getContent());
    }

    public void setPreference500(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(500L, value));
    }

    public String getPreference500() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(500)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    public void setPreference501(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(501L, value));
    }

    public String getPreference501() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(501)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    /**
     * The int category is turned into the stored category through Message.getCategory before the
     * row is written.
     */
    public void saveMessageSearch(String id, String title, String desc, int category, long sendTime, String filePath) {
        getDaoSession().getMessageSearchTableDao().insertOrReplace(
                new MessageSearchTable(id, title, desc, Message.getCategory(category), sendTime, filePath));
    }

    public void clearMessageSearches() {
        getDaoSession().getMessageSearchTableDao().deleteAll();
    }

    /**
     * Finds entries whose content or title contains the text as a substring, newest first.
     */
    public List<MessageSearchTable> searchMessages(String title, int category) {
        QueryBuilder<MessageSearchTable> builder = getDaoSession().getMessageSearchTableDao().queryBuilder();
        WhereCondition categoryCondition = MessageSearchTableDao.Properties.Category.eq(category);
        // In SQL LIKE, any % or _ in title act as wildcards, and an empty title gives "%%", which
        // matches every row.
        WhereCondition desCondition = MessageSearchTableDao.Properties.Content.like("%" + title + "%");
        WhereCondition titleCondition = MessageSearchTableDao.Properties.Title.like("%" + title + "%");
        WhereCondition orCondition = builder.or(desCondition, titleCondition);
        // For Category.ALL the category condition is left out, so every category is searched.
        if (category == Message.Category.ALL.getType()) {
            return builder.where(orCondition).orderDesc(MessageSearchTableDao.Properties.Timestamp).list();
        } else {
            return builder.where(categoryCondition, orCondition).orderDesc(MessageSearchTableDao.Properties.Timestamp).list();
        }
    }

    public void deleteMessageSearch(String id) {
        getDaoSession().getMessageSearchTableDao().deleteByKey(id);
    }

    /**
     * Returns the message only when both the conversation and the message id match, or null.
     */
    public PrivateChatMessageCacheTable getPrivateChatMessage(String conversationId, String messageId) {
        List<PrivateChatMessageCacheTable> messages = getDaoSession().getPrivateChatMessageCacheTableDao().queryBuilder()
                .where(
                        PrivateChatMessageCacheTableDao.Properties.ConversationId.eq(conversationId)
                        , PrivateChatMessageCacheTableDao.Properties.Id.eq(messageId))
                .list();
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * A start time of 0 or less lists from the newest message; otherwise only messages strictly
     * older than it, newest first, up to limit rows.
     */
    public List<PrivateChatMessageCacheTable> getPrivateChatMessages(String conversationId, long startTime, int limit) {
        if (startTime <= 0) {
            return getDaoSession().getPrivateChatMessageCacheTableDao().queryBuilder()
                    .where(PrivateChatMessageCacheTableDao.Properties.ConversationId.eq(conversationId))
                    .orderDesc(PrivateChatMessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        } else {
            return getDaoSession().getPrivateChatMessageCacheTableDao().queryBuilder()
                    .where(
                            PrivateChatMessageCacheTableDao.Properties.Timestamp.lt(startTime)
                            , PrivateChatMessageCacheTableDao.Properties.ConversationId.eq(conversationId)
                    )
                    .orderDesc(PrivateChatMessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        }
    }

    /**
     * Loads every message row in one call.
     */
    public List<MessageCacheTable> getAllMessages() {
        return getDaoSession().getMessageCacheTableDao().loadAll();
    }

    public List<MessageSearchTable> getAllMessageSearches() {
        return getDaoSession().getMessageSearchTableDao().loadAll();
    }

    /**
     * Pages newest first: startTime 0 with limit 20 returns the 20 newest rows; passing the oldest
     * timestamp of that page returns the next 20 strictly older ones. Rows sharing the boundary
     * timestamp with the previous page are not returned again.
     */
    public List<MessageCacheTable> getMessages(long startTime, int limit) {
        if (startTime <= 0) {
            return getDaoSession().getMessageCacheTableDao().queryBuilder()
                    .orderDesc(MessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        } else {
            return getDaoSession().getMessageCacheTableDao().queryBuilder()
                    .where(MessageCacheTableDao.Properties.Timestamp.lt(startTime))
                    .orderDesc(MessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        }
    }

    /**
     * The category column is matched against the enum names, such as category.name(), not their
     * ordinals.
     */
    public List<MessageCacheTable> getMessagesByCategory(long startTime, int limit, List<Message.Category> categories) {
        List<String> categoryLst = new ArrayList<>(categories.size());
        for (Message.Category category : categories) {
            categoryLst.add(category.name());
        }
        if (startTime <= 0) {
            return getDaoSession().getMessageCacheTableDao().queryBuilder()
                    .where(MessageCacheTableDao.Properties.Category.in(categoryLst))
                    .orderDesc(MessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        } else {
            return getDaoSession().getMessageCacheTableDao().queryBuilder()
                    .where(MessageCacheTableDao.Properties.Timestamp.lt(startTime),
                            MessageCacheTableDao.Properties.Category.in(categoryLst))
                    .orderDesc(MessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        }
    }

    /**
     * Same paging as getMessages, limited to one topic's replies.
     */
    public List<TopicReplyMessageCacheTable> getTopicReplies(String topicId, long startTime, int limit) {
        if (startTime <= 0) {
            return getDaoSession().getTopicReplyMessageCacheTableDao().queryBuilder()
                    .where(TopicReplyMessageCacheTableDao.Properties.TopicId.eq(topicId))
                    .orderDesc(TopicReplyMessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        } else {
            return getDaoSession().getTopicReplyMessageCacheTableDao().queryBuilder()
                    .where(TopicReplyMessageCacheTableDao.Properties.Timestamp.lt(startTime),
                            TopicReplyMessageCacheTableDao.Properties.TopicId.eq(topicId))
                    .orderDesc(TopicReplyMessageCacheTableDao.Properties.Timestamp).limit(limit).list();
        }
    }

    /**
     * Counts messages in the conversation whose id equals senderId, sent by that same sender after
     * lastTime, not counting those with REVOKED's ordinal as status.
     */
    public long countUnreadPrivateChats(String senderId, long lastTime) {
        return getDaoSession().getPrivateChatMessageCacheTableDao().queryBuilder()
                .where(PrivateChatMessageCacheTableDao.Properties.ConversationId.eq(senderId)
                        , PrivateChatMessageCacheTableDao.Properties.Timestamp.gt(lastTime)
                        , PrivateChatMessageCacheTableDao.Properties.SenderId.eq(senderId)
                        , PrivateChatMessageCacheTableDao.Properties.Status.notEq(PrivateChatMessage.Status.REVOKED.ordinal()))
                .buildCount().count();
    }

    /**
     * Turns every private-chat row still marked SENDING into FAILED with one raw SQL update; both
     * statuses are written as enum ordinals, and the table name in the text must match the DAO's
     * table.
     */
    public void markSendingAsFailed() {
        String step2 = "update PRIVATE_CHAT_MESSAGE_CACHE_TABLE set " + PrivateChatMessageCacheTableDao.Properties.Status.name
                + " = " + PrivateChatMessage.Status.FAILED.ordinal() + " where " + PrivateChatMessageCacheTableDao.Properties.Status.name
                + " = " + PrivateChatMessage.Status.SENDING.ordinal();
        getDaoSession().getDatabase().execSQL(step2);
    }

    public void setPreference103(int value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(103L, String.valueOf(value)));
    }

    /**
     * Returns 0 when row 103 is missing; stored text is parsed with Integer.parseInt.
     */
    public int getPreference103() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(103)).list();
        return tables.isEmpty() ? 0 : Integer.parseInt(tables.get(0).getValue());
    }
    /**
     * Statistic rows are the only ones clearAll leaves in place.
     */
    public void saveStatistic(StatisticCacheTable table) {
        getDaoSession().getStatisticCacheTableDao().insertOrReplace(table);
    }
    public void deleteStatistics(List<String> idList) {
        getDaoSession().getStatisticCacheTableDao().deleteByKeyInTx(idList);
    }


    /**
     * Returns every statistic row.
     */
    public List<StatisticCacheTable> getStatistics() {
        return getDaoSession().getStatisticCacheTableDao().queryBuilder().list();
    }
    /**
     * Writes the grade data as JSON into row 114, then the save time into row 113, which
     * isOralGradeExpired checks.
     */
    public void saveOralGrade(List<String> data12, List<String> data34, List<String> data56) {
        OralGradeResponse response = new OralGradeResponse(data12, data34, data56);
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(114L, JsonConverter.toJsonFromBean(response).toString()));
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(113L, String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Returns null when row 114 is missing, empty or not a JSON object.
     */
    public OralGradeResponse getOralGrade() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(114)).list();
        if (tables.isEmpty()) return null;
        String value = tables.get(0).getValue();
        if (StringUtils.isEmpty(value)) return null;
        try {
            JSONObject object = new JSONObject(value);
            return new OralGradeResponse(object);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same one-day rule as isSectionConfigExpired, applied to the time in row 113; true when that
     * row is missing.
     */
    public boolean isOralGradeExpired() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(113)).list();
        if (tables.isEmpty()) return true;
        long value = Long.parseLong(tables.get(0).getValue());
        long currentTime = System.currentTimeMillis();
        return (currentTime - value) > (1 * 24 * 60 * 60 * 1000);
    }

    /**
     * Keyed id + "_CLASSROOM_UPGRADE" in the draft table; this suffix is one of those clearAll
     * keeps.
     */
    public void saveClassroomUpgrade(String id, long time) {
        final String key = id + "_CLASSROOM_UPGRADE";
        final String value = time + "";
        getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, value));
    }

    public long getClassroomUpgrade(String id) {
        final String key = id + "_CLASSROOM_UPGRADE";
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getContent());
    }

    /**
     * Stored as "true" or "false" under id + "_PUNCH_HALFWAY", a suffix kept by clearAll;
     * isPunchHalfway returns false when no row exists.
     */
    public void savePunchHalfway(String id, boolean halfway) {
        final String key = id + "_PUNCH_HALFWAY";
        final String value = halfway ? "true" : "false";
        getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, value));
    }

    public boolean isPunchHalfway(String id) {
        final String key = id + "_PUNCH_HALFWAY";
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? false : "true".equals(tables.get(0).getContent());
    }

    /**
     * Same pattern with the "_PUNCH_END" suffix, which clearAll also keeps.
     */
    public void savePunchEnd(String id, boolean end) {
        final String key = id + "_PUNCH_END";
        final String value = end ? "true" : "false";
        getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, value));
    }

    public boolean isPunchEnd(String id) {
        final String key = id + "_PUNCH_END";
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? false : "true".equals(tables.get(0).getContent());
    }

    /**
     * Same pattern with the "_PUNCH_FORWARD_END" suffix, which clearAll does not keep.
     */
    public void savePunchForwardEnd(String id, boolean punchForwardEnd) {
        final String key = id + "_PUNCH_FORWARD_END";
        final String value = punchForwardEnd ? "true" : "false";
        getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, value));
    }

    public boolean isPunchForwardEnd(String id) {
        final String key = id + "_PUNCH_FORWARD_END";
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? false : "true".equals(tables.get(0).getContent());
    }

    /**
     * Writes "true" or "false" into row 17 through String.valueOf; isSwitchValueOn reads both this
     * form and "1"/"0".
     */
    public void setNoticeShareTip(boolean open) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(17L, String.valueOf(open)));
    }

    /**
     * These switches default to true when never set; any stored text other than "true" in any case
     * or "1" reads as false.
     */
    public boolean isShareNoticeEnabled() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(17)).list();
        return tables.isEmpty() ? true : isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Row 18, same form as setNoticeShareTip.
     */
    public void setTestPaperShareTip(boolean open) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(18L, String.valueOf(open)));
    }

    public boolean isShareTestPaperEnabled() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(18)).list();
        return tables.isEmpty() ? true : isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Row 19, same form as setNoticeShareTip.
     */
    public void setAiSpeechShareTip(boolean open) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(19L, String.valueOf(open)));
    }

    public boolean isShareAiSpeechHomeworkEnabled() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(19)).list();
        return tables.isEmpty() ? true : isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Row 20, same form as setNoticeShareTip.
     */
    public void setHomeworkShareTip(boolean open) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(20L, String.valueOf(open)));
    }

    public boolean isShareCommonHomeworkEnabled() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(20)).list();
        return tables.isEmpty() ? true : isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Row 21, same form as setNoticeShareTip.
     */
    public void setOralShareTip(boolean switchOpen) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(21L, String.valueOf(switchOpen)));
    }

    public boolean isSharePunchCardEnabled() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(21)).list();
        return tables.isEmpty() ? true : isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Row 22, same form as setNoticeShareTip.
     */
    public void setSpokenShareTip(boolean switchOpen) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(22L, String.valueOf(switchOpen)));
    }

    public boolean isShareSpokenHomeworkEnabled() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(22)).list();
        return tables.isEmpty() ? true : isSwitchValueOn(tables.get(0).getValue());
    }

    /**
     * Stored as "true" or "false" under id + "_FAMILY_MEMBER_PUNCHED", a suffix clearAll does not
     * keep.
     */
    public void saveFamilyMemberPunched(String id, boolean punched) {
        final String key = id + "_FAMILY_MEMBER_PUNCHED";
        getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(key, String.valueOf(punched)));
    }

    /**
     * Unlike the punch flags above, this returns true when no row exists.
     */
    public boolean isFamilyMemberPunched(String id) {
        final String key = id + "_FAMILY_MEMBER_PUNCHED";
        List<DraftCacheTable> tables = getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.eq(key)).list();
        return tables.isEmpty() ? true : "true".equals(tables.get(0).getContent());
    }

    /**
     * Collects the draft rows clearAll must keep, by key suffix.
     */
    private List<DraftCacheTable> loadPendingDrafts() {
        List<DraftCacheTable> draftCaches = new ArrayList<>();
        // In SQL LIKE the underscore matches any single character, so each pattern matches keys
        // that end in the suffix text after at least one character, for example
        // "c1_CLASSROOM_UPGRADE".
        draftCaches.addAll(getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.like("%_CLASSROOM_UPGRADE")).list());
        draftCaches.addAll(getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.like("%_PUNCH_HALFWAY")).list());
        draftCaches.addAll(getDaoSession().getDraftCacheTableDao().queryBuilder().where(DraftCacheTableDao.Properties.Id.like("%_PUNCH_END")).list());
        return draftCaches;
    }

    /**
     * Writes each kept draft back as a new row with the same id and content, after clearAll has
     * emptied the table.
     */
    private void restoreDrafts(List<DraftCacheTable> pendingDrafts) {
        for (DraftCacheTable table : pendingDrafts) {
            getDaoSession().getDraftCacheTableDao().insertOrReplace(new DraftCacheTable(table.getId(), table.getContent()));
        }
    }


    public void setPreference600(String value) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(600L, value));
    }

    public String getPreference600() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(600)).list();
        return tables.isEmpty() ? null : tables.get(0).getValue();
    }

    /**
     * Deletes XP rows whose key matches "xp_%"; since _ matches any one character, this takes
     * every key starting with "xp" followed by at least one character.
     */
    public void clearXpCache() {
        List<XpCacheTable> data = getDaoSession().getXpCacheTableDao().queryBuilder().where(XpCacheTableDao.Properties.Key.like("xp_%")).list();
        getDaoSession().getXpCacheTableDao().deleteInTx(data);
    }

    /**
     * Rows 109, 110 and 111 hold decimal longs, read back as 0 when missing.
     */
    public void setPreference109(long timestamp) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(109L, String.valueOf(timestamp)));
    }

    public long getPreference109() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(109)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    public void setPreference110(long timestamp) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(110L, String.valueOf(timestamp)));
    }

    public long getPreference110() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(110)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    public void setPreference111(long timestamp) {
        getDaoSession().getPreferenceTableDao().insertOrReplace(new PreferenceTable(111L, String.valueOf(timestamp)));
    }

    public long getPreference111() {
        List<PreferenceTable> tables = getDaoSession().getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(111)).list();
        return tables.isEmpty() ? 0 : Long.parseLong(tables.get(0).getValue());
    }

    /**
     * A stored 0 reads the same as a missing row, so this is false for both.
     */
    public boolean hasPreference111() {
        return this.getPreference111() != 0;
    }

    /**
     * Inserts the events in one batch call with the DAO's second argument set to true.
     */
    public void saveHttpEvents(Iterable<HttpEventCacheTable> events) {
        getDaoSession().getHttpEventCacheTableDao().insertInTx(events, true);
    }

    /**
     * Returns every stored HTTP event row.
     */
    public List<HttpEventCacheTable> getHttpEvents() {
        return getDaoSession().getHttpEventCacheTableDao().loadAll();
    }

    /**
     * Deletes HTTP event rows by their long keys in one batch.
     */
    public void deleteHttpEvents(Iterable<Long> eventIds) {
        getDaoSession().getHttpEventCacheTableDao().deleteByKeyInTx(eventIds);
    }

    /**
     * Deletes all rows of each given entity class through the session; the in-memory maps are not
     * changed, so clearing the classroom, user or chatting classes this way leaves their old
     * entries in the maps.
     */
    public void clearTables(Class<?>... tables) {
        for (Class<?> table : tables) {
            getDaoSession().deleteAll(table);
        }
    }

    /**
     * Blocks until the background load has opened the latch; every map access outside loadCaches
     * calls this first.
     */
    private void awaitLoaded() {
        try {
            this.loadedLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the trace is printed and the method returns at once, so the caller goes
            // on even though the load may not have finished.
            e.printStackTrace();
        }
    }

    /**
     * Creates the message cache table on the session's database through the DAO's static
     * createTable, passing true as its second argument.
     */
    public void createMessageCacheTable() {
        MessageCacheTableDao.createTable(getDaoSession().getDatabase(), true);
    }
}
