package org.ixnozo.blackboard.android.features.message.live.rtc.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of the users whose video is shown, by uid (0 is the local user). Collected only while
 * enabled.
 */
public class StatsManager {
    private static final String[] QUALITY_LABELS = {"未知", "极好", "好", "较差", "差", "很差", "断开"};

    private final Map<Integer, StatsData> dataMap = new HashMap<>();
    private boolean enabled;

    public void addUserStats(int uid, boolean isLocal) {
        if (!dataMap.containsKey(uid)) {
            dataMap.put(uid, isLocal ? new LocalStatsData() : new RemoteStatsData());
        }
    }

    public void removeUserStats(int uid) {
        dataMap.remove(uid);
    }

    public StatsData getStatsData(int uid) {
        return dataMap.get(uid);
    }

    /** The label of an RTC network quality value (0 unknown ... 6 down). */
    public String getQualityLabel(int quality) {
        return quality >= 0 && quality < QUALITY_LABELS.length ? QUALITY_LABELS[quality] : QUALITY_LABELS[0];
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Drops the statistics of every user, when the screen that showed them finishes. */
    public void release() {
        dataMap.clear();
    }
}
