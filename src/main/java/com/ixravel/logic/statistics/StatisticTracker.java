/*
 * Turns screen, url, stay-time, click, xp and flutter events into calls on the StatisticDelegate
 * singleton. Stay times are measured with SystemClock.elapsedRealtime against start times kept in
 * three static maps: one per page key, one per url or tag, and one per xp page bean. Each end call
 * removes its start, so a second end with no new start records nothing. init attaches a logged-in
 * user and hooks foreground and background changes to scheduled uploads. The one-line methods near
 * the end are aliases that forward to the methods above them.
 */
package com.ixravel.logic.statistics;

import android.os.SystemClock;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.event.DefaultHttpEventListener;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.statistics.module.ActionType;
import com.ixravel.logic.statistics.module.temporary.TempObject;
import com.ixravel.logic.statistics.module.xp.XpPageBean;

import java.util.HashMap;
import java.util.Map;

public class StatisticTracker {
    static {
        // The static initializer fills the final maps before any tracker call; they are plain
        // HashMaps shared by all callers.
        stayTimers = new HashMap<>();

        xpPageStartTimes = new HashMap<>();
        urlStartTimes = new HashMap<>();
    }

    /**
     * The outer key comes from buildKey, and the inner map holds only the "timestamp" entry set by
     * startStayTimer.
     */
    private final static Map<String, Map<String, Long>> stayTimers;

    /* 保存xp页面生命周期的开始时间 */
    private final static Map<XpPageBean, Long> xpPageStartTimes;

    /**
     * Start time per url or tag, put by trackLoadUrl and removed by trackUrlStayTime.
     */
    private static Map<String, Long> urlStartTimes;

    /**
     * Last non-empty url loaded, which trackLeft reads and clears on iOS.
     */
    private static String lastUrl;

    /**
     * Page from the last trackCreate, used in place of a click page named "unknown".
     */
    private static String currentPage;

    /**
     * 回到前台时上传的最小间隔为120s
     */
    private static long lastForegroundTime = 0;

    /** 初始化方法 */
    public static void init() {
        // A user who is already logged in at init is attached before any event is recorded.
        if (Myself.get().isLogin()) {
            setUserId(Myself.get().getUserId());
        }

        MiscFacade.getInstance().addLifecycleListener(new MiscFacade.LifecycleListener() {
            @Override
            public void onForeground() {
                // Foreground uploads are limited to one per 120 s of elapsed realtime, e.g.
                // foregrounds at t, t+60 s and t+130 s upload only at t and t+130 s.
                if (lastForegroundTime == 0 || SystemClock.elapsedRealtime() - lastForegroundTime > 120000) {
                    lastForegroundTime = SystemClock.elapsedRealtime();

                    StatisticDelegate.getInstance().scheduleUpload();
                    DefaultHttpEventListener.saveDb();
                }
            }

            @Override
            public void onBackground() {
                // Going to the background schedules an upload every time, with no limit.
                StatisticDelegate.getInstance().scheduleUpload();
                DefaultHttpEventListener.saveDb();
            }
        });
    }

    /** 设置userid */
    public static void setUserId(String userId) {
        StatisticDelegate.getInstance().setUserId(userId);
    }

    /** 设置userid 并且立即同步 */
    public static void setUserIdAndFlush(String userId) {
        setUserId(userId);
        // The delayed upload flushes buffered actions first, so they are saved with the user id
        // set just above.
        StatisticDelegate.getInstance().scheduleUpload();
    }

    /**
     * 统计create
     *
     * @param page    主要模块
     * @param subPage 次要模块
     */
    public static void trackCreate(String page, String subPage) {
        currentPage = page;

        record(page, subPage, ActionType.onCreate, null, "onCreate", null, null);
    }

    /**
     * @param page    主要模块
     * @param subPage 次要模块
     */
    public static void trackLoadUrl(String page, String subPage, String url) {
        if (StringUtils.isNotEmpty(url)) {
            lastUrl = url;
            // Loading the same url again overwrites its start time, and an empty url starts no
            // timer but is still recorded.
            urlStartTimes.put(url, SystemClock.elapsedRealtime());
        }

        record(page, subPage, ActionType.onLoadUrl, url, "loadUrl", null, null);
    }

    /**
     * 根据url计算停留时长
     *
     * @param page    主要模块
     * @param subPage 次要模块
     */
    public static void trackUrlStayTime(String page, String subPage, String url) {
        // Without a matching trackLoadUrl nothing is recorded, and remove makes it one stay time
        // per load, e.g. loaded at 5000 ms and ended at 8200 ms records 3200.
        if (urlStartTimes.containsKey(url)) {
            long loadUrlTimestamp = urlStartTimes.remove(url);
            long stayTime = SystemClock.elapsedRealtime() - loadUrlTimestamp;
            record(page, subPage, ActionType.onLoadUrlDelta, url, "urlStayTime", stayTime, null);
        }
    }

    /**
     * 设置开始时间
     *
     * @param page    主要模块
     * @param subPage 次要模块
     */
    public static void startStayTimer(String page, String subPage) {
        // key = pages[i-1] + "#" + pages[i]
        String key = buildKey(page, subPage);

        Map<String, Long> timestampMap;
        // An existing inner map is reused, so calling start again resets the timestamp.
        if (stayTimers.containsKey(key)) {
            timestampMap = stayTimers.get(key);
        } else {
            timestampMap = new HashMap<>();
            stayTimers.put(key, timestampMap);
        }

        timestampMap.put("timestamp", SystemClock.elapsedRealtime());
    }

    /**
     * 结束计时并记录逗留时间
     *
     * @param page    主要模块
     * @param subPage 次要模块
     */
    public static void endStayTimer(String page, String subPage) {
        String key = buildKey(page, subPage);

        // 必须先调用startStayTimer
        if (stayTimers.containsKey(key)) {
            // The key is removed after recording, so each start pairs with at most one end.
            Map<String, Long> timestampMap = stayTimers.get(key);

            if (timestampMap.containsKey("timestamp")) {
                try {
                    long stayTime = (SystemClock.elapsedRealtime() - timestampMap.get("timestamp"));
                    // Only positive durations are recorded.
                    if (stayTime > 0) {
                        record(page, subPage, ActionType.onStayTime, null, "stayTime", stayTime, null);
                    }
                } catch (Exception e) {
                    Logger2.logStackTrace(e);
                }
            }

            // 重置记录
            stayTimers.remove(key);
        }
    }

    /**
     * 统计xp页面停留时长开始时间
     */
    public static void startXpPage(XpPageBean bean) {
        // A bean that is already started keeps its first start time until endXpPage removes it,
        // and the bean's equality decides the match.
        if (!xpPageStartTimes.containsKey(bean)) {
            xpPageStartTimes.put(bean, SystemClock.elapsedRealtime());
        }
    }

    /**
     * 统计xp页面停留时长结束时间
     */
    public static void endXpPage(XpPageBean bean) {
        // remove returns null for a bean that was never started, and then nothing is recorded.
        Long startTime = xpPageStartTimes.remove(bean);
        if (startTime != null && startTime > 0) {
            long stayTime = SystemClock.elapsedRealtime() - startTime;
            if (stayTime > 0) {
                // The stay time goes through recordIndexed with the bean's key, so it follows the
                // NATIVE path in StatisticDelegate.
                recordIndexed(bean.getPage(), null, ActionType.onStayTime, null, "stayTime", stayTime, null, bean.getKey());
            }
        }
    }

    /**
     * 记录onEnter事件
     */
    public static void trackEnter(String page, String subPage) {
        record(page, subPage, ActionType.onEnter, null, "onEnter", null, null);
    }

    /**
     * 记录onLeft事件
     */
    public static void trackLeft(String page, String subPage) {
        // On iOS only, the stay time of the last url is recorded before onLeft, and lastUrl is
        // cleared so it is not reported twice.
        if (AppConfig.instance != null && AppConfig.instance.device().getType() == Device.Type.IOS) {
            String url = lastUrl;

            lastUrl = null;

            // iOS上离开时补记最后加载的url停留时长
            if (StringUtils.isNotEmpty(url)) {
                trackUrlStayTime(page, subPage, url);
            }
        }

        record(page, subPage, ActionType.onLeft, null, "onLeft", null, null);
    }

    /**
     * @param subPage   次要模块
     * @param path      跳转路径
     * @param desc      描述
     * @param buttonKey 按钮key
     */
    public static void trackClick(String page, String subPage, String path, String desc, String buttonKey) {
        trackClickWithObject(page, subPage, path, desc, buttonKey, null);
    }

    public static void trackClickWithObject(String page, String subPage, String path, String desc, String buttonKey, TempObject tempObject) {
        // A page of "unknown", in any letter case, is replaced by currentPage.
        if (StringUtils.equalsIgnoreCaseNullSafe("unknown", page)) {
            page = currentPage;
        }

        if (tempObject != null) {
            // setObject and clearObject surround the record call, so whatever they set applies
            // only to this one click.
            tempObject.setObject();

            record(page, subPage, ActionType.onClick, path, desc, null, buttonKey);

            tempObject.clearObject();
        } else {
            record(page, subPage, ActionType.onClick, path, desc, null, buttonKey);
        }
    }

    /**
     * 临时属性绑定在tempObject上的点击事件
     */
    public static void trackTempClick(String desc, String buttonKey, TempObject tempObject) {
        // A null tempObject is logged and ignored, because the page name comes from it.
        if (tempObject == null) {
            Logger2.logDebug("tempObject can not empty");
            return;
        }

        trackClickWithObject(tempObject.getComponentName(), null, null, desc, buttonKey, tempObject);
    }

    /**
     * 记录事件
     *
     * @param desc      添加组件的相关描述
     * @param buttonKey 点击按钮在页面上的唯一标记
     */
    public static void record(String fatherPage, String page, ActionType ioAction, String path, String desc,
            Long stayTime, String buttonKey) {
        // -1 means no key, so native events fall back to the page's configured key.
        recordIndexed(fatherPage, page, ioAction, path, desc, stayTime, buttonKey, -1);
    }

    /**
     * 记录事件
     *
     * @param key 组件key
     */
    public static void recordIndexed(String fatherPage, String page, ActionType ioAction, String path, String desc,
            Long stayTime, String buttonKey, int key) {
        // Events that arrive before AppConfig.instance exists are dropped.
        if (AppConfig.instance == null) {
            return;
        }

        StatisticDelegate.getInstance().recordEvent(fatherPage, page, ioAction, path, desc, stayTime, buttonKey, key);
    }

    /** key = pages[i-1] + "#" + pages[i] */
    public static String buildKey(String str1, String str2) {
        if (StringUtils.isNotEmpty(str2)) {
            String str = str1 + "#" + str2;
            return str;
        } else {
            return str1;
        }
    }

    /** xp埋点 */
    public static void recordXp(int key, String path, String desc, String buttonKey) {
        StatisticDelegate.getInstance().recordXpEvent(path, desc, buttonKey, key);
    }

    /** flutter埋点 */
    public static void recordFlutter(int key, String path, String desc, String buttonKey) {
        StatisticDelegate.getInstance().recordFlutterEvent(path, desc, buttonKey, key);
    }

    /** flutter埋点, 事件类型由btnType转换 */
    public static void recordFlutterConverted(int key, String path, String desc, String buttonKey, int btnType) {
        StatisticDelegate.getInstance().recordFlutterConvertedEvent(path, desc, buttonKey, key, btnType);
    }

    /*
     * The names the app's screens, trackers and XP/Flutter bridges call; each is the method above
     * that does the same.
     */

    /** After login: the new user, uploaded at once. */
    public static void track(String userId) {
        setUserIdAndFlush(userId);
    }

    /** On logout: what was tracked so far is uploaded, later actions belong to nobody. */
    public static void clearUser(String userId) {
        StatisticDelegate.getInstance().scheduleUpload();
        setUserId(null);
    }

    /**
     * Aliases: app foreground records onEnter and app background records onLeft.
     */
    public static void onAppForeground(String page, String subPage) {
        trackEnter(page, subPage);
    }

    public static void onAppBackground(String page, String subPage) {
        trackLeft(page, subPage);
    }

    public static void onPageCreate(String page, String subPage) {
        trackCreate(page, subPage);
    }

    /**
     * The two-argument overloads time a page by its key, while the url overloads below time a url.
     */
    public static void onPageStart(String page, String subPage) {
        startStayTimer(page, subPage);
    }

    public static void onPageEnd(String page, String subPage) {
        endStayTimer(page, subPage);
    }

    public static void onPageStart(String page, String subPage, String url) {
        trackLoadUrl(page, subPage, url);
    }

    public static void onPageEnd(String page, String subPage, String url) {
        trackUrlStayTime(page, subPage, url);
    }

    /**
     * A tag is timed exactly like a url and shares urlStartTimes, so a tag equal to a url shares
     * that url's timer.
     */
    public static void onPageTagStart(String page, String subPage, String tag) {
        trackLoadUrl(page, subPage, tag);
    }

    public static void onPageTagEnd(String page, String subPage, String tag) {
        trackUrlStayTime(page, subPage, tag);
    }

    public static void track(String page, String subPage, String url) {
        trackLoadUrl(page, subPage, url);
    }

    public static void track(String page, String subPage, String path, String desc, String buttonKey) {
        trackClick(page, subPage, path, desc, buttonKey);
    }

    public static void trackEvent(String page, String subPage, String path, String desc, String buttonKey) {
        trackClick(page, subPage, path, desc, buttonKey);
    }

    public static void onEvent(String page, String subPage, String path, String desc, String buttonKey) {
        trackClick(page, subPage, path, desc, buttonKey);
    }

    public static void onViewClick(String page, String subPage, String path, String desc, String buttonKey) {
        trackClick(page, subPage, path, desc, buttonKey);
    }

    public static void report(String page, String subPage, String path, String desc, String buttonKey) {
        trackClick(page, subPage, path, desc, buttonKey);
    }

    public static void track(String desc, String buttonKey, TempObject tempObject) {
        trackTempClick(desc, buttonKey, tempObject);
    }

    public static void trackEvent(String desc, String buttonKey, TempObject tempObject) {
        trackTempClick(desc, buttonKey, tempObject);
    }

    /**
     * Full alias with an explicit key, passed straight to recordIndexed.
     */
    public static void trackEvent(String fatherPage, String page, ActionType ioAction, String path, String desc,
            Long stayTime, String buttonKey, int key) {
        recordIndexed(fatherPage, page, ioAction, path, desc, stayTime, buttonKey, key);
    }

    /**
     * This int-first overload records through the xp path, not as a click.
     */
    public static void track(int key, String path, String desc, String buttonKey) {
        recordXp(key, path, desc, buttonKey);
    }

    public static void trackXpEvent(int key, String path, String desc, String buttonKey) {
        recordXp(key, path, desc, buttonKey);
    }

    /**
     * Records through the flutter path with ActionType.flutterEvent.
     */
    public static void trackClickEvent(int key, String path, String desc, String buttonKey) {
        recordFlutter(key, path, desc, buttonKey);
    }

    public static void trackActionEvent(int key, String path, String desc, String buttonKey, int btnType) {
        recordFlutterConverted(key, path, desc, buttonKey, btnType);
    }

    /**
     * Same join as buildKey.
     */
    public static String getComponentName(String str1, String str2) {
        return buildKey(str1, str2);
    }
}
