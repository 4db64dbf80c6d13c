/*
 * Holds process-wide session state in one lazily created instance: a string map, plus two integer
 * ids where -1 means unset.
 */
package org.ixnozo.blackboard.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话过程中的一些缓存存储
 */
public class SessionCache {

    private static volatile SessionCache instance;
    private Map<String, String> cache;
    private int primaryId = -1;
    private int secondaryId = -1;

    private SessionCache(){
    }

    public static synchronized SessionCache getInstance() {

        if (instance == null) {
            instance = new SessionCache();
        }

        return instance;
    }

    /**
     * 获取key值
     */
    public String getValue(String key) {

        // Returns null both before the map exists and when the key is absent.
        if (cache != null && cache.containsKey(key)) {
            return cache.get(key);
        }

        return null;
    }

    /**
     * 缓存key值
     */
    public void putValue(String key, String value) {

        // The map is created on the first put, so any read before that returns null.
        if (cache == null) {
            cache = new HashMap<>();
        }

        cache.put(key, value);
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
        // Setting the primary id to -1 also resets the secondary id, while any other value leaves
        // it unchanged.
        if(primaryId==-1){
            this.setSecondaryId(-1);
        }
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(int secondaryId) {
        this.secondaryId = secondaryId;
    }

}
