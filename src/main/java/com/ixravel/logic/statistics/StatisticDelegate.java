/*
 * Collects statistic actions in memory, groups them into page components, saves batches to the
 * local cache and uploads cached batches to the server. Every record method ends in addAction,
 * which either merges the action into the newest component or pushes a new one. addAction then
 * starts an upload after every MAX_SIZE_ACTION calls, or an asynchronous flush once 20 seconds
 * have passed since the last save. flush moves the buffered components into one cache row through
 * SaveCacheTask. upload runs on the data store, flushes first, then sends up to MAX_SIZE_ACTION
 * cached rows, and after a success deletes them and schedules the next round.
 */
package com.ixravel.logic.statistics;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.Task;
import com.ixravel.commons.TaskScheduler;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.socket.NetworkMonitor;
import com.ixravel.core.socket.NetworkState;
import com.ixravel.db.entity.StatisticCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.statistics.link.xp.RouteNavigator;
import com.ixravel.logic.statistics.module.ActionType;
import com.ixravel.logic.statistics.module.Component;
import com.ixravel.logic.statistics.module.Config;
import com.ixravel.logic.statistics.module.IoAction;
import com.ixravel.logic.statistics.module.TempData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * 统计事件处理
 */
public class StatisticDelegate {
    // 点击事件监听
    private final List<RouteNavigator> listeners = new ArrayList<>();

    /**
     * Holder idiom: the single instance is created the first time getInstance touches this class,
     * which the JVM does once and thread-safely.
     */
    private static class InstanceHolder {
        public static final StatisticDelegate INSTANCE = new StatisticDelegate();
    }

    /**
     * 添加监听
     */
    public boolean addListener(RouteNavigator navigator) {
        // Duplicates are rejected with false, so a navigator added twice is still notified only
        // once per click.
        if (listeners.contains(navigator)) {
            return false;
        }

        listeners.add(navigator);

        return true;
    }

    /**
     * 移除监听
     */
    public void removeListener(RouteNavigator navigator) {
        listeners.remove(navigator);
    }

    /**
     * 是否包含指定的监听
     */
    public boolean hasListener(RouteNavigator navigator) {
        return listeners.contains(navigator);
    }

    public static StatisticDelegate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 生成缓存记录的id
     */
    static String newRequestId() {
        // Each cache row gets a fresh id from randomUuid, and upload later deletes rows by these
        // ids.
        return randomUuid();
    }

    /**
     * Set once, by the first action that passes the checks in addAction, and used for the
     * 20-second save rule until the first save sets lastSaveTime.
     */
    private static long firstActionTime;

    /**
     * Counts every addAction call, including calls that are rejected later in it, and is reset to
     * 0 when it reaches MAX_SIZE_ACTION and an upload starts.
     */
    private int actionCount;

    /**
     * Written by SaveCacheTask after each cache write, and 0 until the first write.
     */
    private static volatile long lastSaveTime;

    /**
     * key = pages[i-1] + "#" + pages[i]
     */
    public static String joinKey(String str1, String str2) {
        // With an empty second part the first part is returned unchanged, e.g. ("home", null)
        // gives "home" and ("home", "list") gives "home#list".
        if (StringUtils.isNotEmpty(str2)) {
            String str = str1 + "#" + str2;
            return str;
        } else {
            return str1;
        }
    }

    /**
     * 转换成json
     */
    private static JSONArray toJsonArray(List<Object> components) {
        JSONArray array = new JSONArray();
        for (Object component : components) {
            // JsonConverter serializes each element as a bean, so the array holds one JSON value
            // per component.
            array.put(JsonConverter.toJsonFromBean(component));
        }
        return array;
    }

    /** 生成uuid */
    private static String randomUuid() {
        // Removing the dashes turns the 36-character UUID text into 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * SaveCacheTask copies this value when a batch is flushed, so a row carries the user id set at
     * flush time, not at record time.
     */
    private String userId;

    // 存储点击
    private final List<Component> components = new CopyOnWriteArrayList<>();

    /**
     * 一次上传的最大缓存条数, 也是触发上传的动作数量
     */
    private static final int MAX_SIZE_ACTION = 20;

    /**
     * Private so that only InstanceHolder creates it.
     */
    private StatisticDelegate() {
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * True while a server upload is in flight: upload returns early while it is set, and
     * onComplete clears it.
     */
    private volatile boolean uploading = false;

    /**
     * Delays upload by 100 ms on the task scheduler, and onValue calls it again to send the next
     * batch after a successful one.
     */
    void scheduleUpload() {
        TaskScheduler.scheduleMillis(100, new Task() {
            @Override
            public void execute() {
                upload();
            }
        });
    }

    /**
     * The flag is checked here and again inside the posted task, because it can change between
     * posting and running.
     */
    private void upload() {
        if (uploading) {
            return;
        }

        // The cache is read, written and deleted from tasks posted to the data store.
        AppConfig.instance.dataStore().post(new Task() {
            @Override
            public void execute() {
                // Buffered components are saved synchronously first, so they are part of the rows
                // read just below.
                flush(false);

                if (uploading) {
                    return;
                }

                List<StatisticCacheTable> list = CacheManager.getInstance().getStatistics();

                // One upload sends at most MAX_SIZE_ACTION rows, e.g. 45 cached rows go out as 20,
                // 20 and 5 over three successful rounds.
                if (list.size() > MAX_SIZE_ACTION) {
                    list = list.subList(0, MAX_SIZE_ACTION);
                }

                if (list.isEmpty()) {
                    return;
                }
                final List<String> ids = new ArrayList<>(list.size());

                for (StatisticCacheTable cacheTable : list) {
                    ids.add(cacheTable.getId());
                }

                // 距该时间不足10分钟时, 只在wifi或未知网络下上传
                long preferenceTime = CacheManager.getInstance().getPreference107();
                // True when less than 10 minutes (600000 ms) have passed since the time returned
                // by getPreference107.
                final boolean isRemoteStatus = System.currentTimeMillis() - preferenceTime < 10 * 60 * 1000;

                // On wifi or an unknown network rows are sent at any time, otherwise only when
                // isRemoteStatus is false; skipped rows stay cached for a later call.
                if (NetworkMonitor.getInstance().getState() == NetworkState.TYPE_WIFI
                        || NetworkMonitor.getInstance().getState() == NetworkState.TYPE_UNKNOWN
                        || !isRemoteStatus) {
                    // Setting the flag before the request makes concurrent upload calls return
                    // early.
                    synchronized (StatisticDelegate.class) {
                        uploading = true;
                    }

                    // onValue deletes the sent rows and schedules another round, and onComplete
                    // resets the uploading flag.
                    MiscFacade.getInstance().uploadStatistics(list).subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                        @Override
                        public void onValue(BooleanResponse response) {
                            // 清理记录
                            AppConfig.instance.dataStore().post(new Task() {
                                @Override
                                public void execute() {
                                    // Deletion uses the ids captured before the request, so rows
                                    // cached in the meantime are kept.
                                    CacheManager.getInstance().deleteStatistics(ids);
                                }
                            });

                            // 循环执行
                            scheduleUpload();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Clearing the flag here is what lets later upload calls get past the
                            // first check again.
                            synchronized (StatisticDelegate.class) {
                                uploading = false;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 取出缓存的组件并写入cache
     */
    public void flush(boolean isAsync) {
        // The copy and the clear both happen under the lock on components, so an action added
        // concurrently is either in the batch or kept for the next flush.
        List<Object> batch;
        synchronized (components) {
            batch = new ArrayList<Object>(components);
            components.clear();
        }
        // An empty buffer writes no cache row.
        if (!batch.isEmpty()) {
            SaveCacheTask saveCacheTask = new SaveCacheTask(batch, userId);

            // With isAsync the save is posted to the data store; upload passes false because it
            // already runs there.
            if (isAsync) {
                AppConfig.instance.dataStore().post(saveCacheTask);
            } else {
                saveCacheTask.execute();
            }
        }
    }

    /**
     * @param key event按钮的唯一标识
     */
    void recordEvent(String fatherPage, String page, ActionType ioAction, String path, String desc,
            Long stayTime, String buttonKey, int key) {
        // 点击事件通知监听者
        if (ioAction == ActionType.onClick) {
            // Only onClick actions notify listeners, with the button key and the caller's key, and
            // they do so before the action is buffered.
            for (RouteNavigator listener : listeners) {
                listener.navigate(buttonKey, key);
            }
        }

        // 加入上传数据
        addAction(fatherPage, page, ioAction, path, desc, stayTime, buttonKey, key, Type.NATIVE);
    }

    /** 针对xp埋点设置的特殊方法 */
    void recordXpEvent(String path, String desc, String buttonKey, int key) {
        // The component name is always "xp", and Type.XP makes addAction drop negative keys and
        // set the key as given.
        addAction("xp", null, ActionType.xpEvent, path, desc, null, buttonKey, key, Type.XP);
    }

    /** 针对flutter埋点 */
    void recordFlutterEvent(String path, String desc, String buttonKey, int key) {
        // Uses Type.NATIVE, so a key of 0 or less falls back to the key configured for "flutter".
        addAction("flutter", null, ActionType.flutterEvent, path, desc, null, buttonKey, key, Type.NATIVE);
    }

    /** flutter埋点, 事件类型由convertKey转换 */
    void recordFlutterConvertedEvent(String path, String desc, String buttonKey, int key, int convertKey) {
        // convertToActionType maps convertKey to an ActionType, with flutterEvent passed as its
        // second argument.
        addAction("flutter", null, ActionType.convertToActionType(convertKey, ActionType.flutterEvent), path, desc,
            null, buttonKey, key, Type.NATIVE);
    }

    /** 用来区分哪些统计 通过何种途径接收 */
    private enum Type {
        NATIVE /* 原生接收 */, XP /* XP接收 */
    }

    private void addAction(String fatherPage, String page, ActionType ioAction, String path, String desc,
            Long stayTime, String buttonKey, int key, Type type) {
        // The count is raised before the checks below, so rejected calls still move toward the
        // upload threshold.
        actionCount++;

        // Actions with an empty father page are dropped.
        if (StringUtils.isEmpty(fatherPage)) {
            return;
        }
        // xp事件需要有效的key
        if (type == Type.XP && key < 0) {
            return;
        }

        // Only the first accepted action sets this time.
        if (firstActionTime == 0) {
            firstActionTime = System.currentTimeMillis();
        }

        IoAction action = new IoAction();
        action.setTimestamp(System.currentTimeMillis());
        action.setPath(path);

        if (StringUtils.isNotEmpty(desc)) {
            // Descriptions longer than 20 characters are cut to their first 20.
            action.setDesc(desc.length() > 20 ? desc.substring(0, 20) : desc);
        }

        action.setType(ioAction.getType());
        action.setStayTime(stayTime);
        action.setButtonKey(buttonKey);

        // 点击事件附带临时参数
        if (ioAction == ActionType.onClick) {
            // Only click actions carry TempData's current data as params.
            action.setParams(TempData.getData());
        }

        String newPage = joinKey(fatherPage, page);

        // 同步多线程的链表合并
        synchronized (components) {
            // A new component starts when the buffer is empty, when the newest one has a different
            // name, or when it already holds 10 actions, e.g. 12 clicks in a row on "home" give
            // one component of 10 and a newer one of 2.
            if (components.isEmpty()
                    || !StringUtils.equalsNullSafe(components.get(0).getName(), newPage)
                    || components.get(0).getActionSize() >= 10
            ) {
                Component currentComponent = new Component();
                currentComponent.setName(newPage);

                // 配置key逻辑
                if (type == Type.NATIVE) {
                    // 未传入key时使用页面配置的key
                    if (key <= 0) {
                        // In the NATIVE case a key of 0 or less is replaced by the page's
                        // configured key if one exists, and a key still at 0 or less leaves the
                        // component's key unset.
                        Integer configKey = Config.query(newPage);
                        if (configKey != null) {
                            key = configKey;
                        }
                    }
                    if (key > 0) {
                        currentComponent.setKey(key);
                    }
                } else {
                    // XP keys are set as given, since negative ones were already rejected above.
                    currentComponent.setKey(key);
                }

                currentComponent.addAction(action);
                logClick(currentComponent.getKey(), action);

                // New components go to index 0, so index 0 is always the newest one and the only
                // one merged into.
                components.add(0, currentComponent);
            } else {
                Component currentComponent = components.get(0);
                currentComponent.addAction(action);
                // A merge returns before the upload and save checks, so those checks run only when
                // a new component is created.
                logClick(currentComponent.getKey(), action);
                // 合并到已有组件时不检查刷新
                return;
            }
        }

        // 动作数量达到上限时直接上传
        if (shouldFlush()) {
            // Once an upload has started, the 20-second save is skipped, because upload flushes
            // first anyway.
            return;
        }

        // 距上次写入超过20s时写入缓存
        if (lastSaveTime == 0 && System.currentTimeMillis() - firstActionTime > 20000 ||
                lastSaveTime != 0 && System.currentTimeMillis() - lastSaveTime > 20000) {
            // Before the first save the 20 s is counted from firstActionTime, afterwards from
            // lastSaveTime, e.g. a new component created 25 s after the first action triggers an
            // asynchronous flush.
            flush(true);
        }
    }

    // 当前动作数量到达上限, 上传数据
    private boolean shouldFlush() {
        // Reaching MAX_SIZE_ACTION (20) resets the counter and starts upload, whose task flushes
        // the buffer first.
        if (actionCount >= MAX_SIZE_ACTION) {
            actionCount = 0;

            upload();
            return true;
        }

        return false;
    }

    /**
     * 生成流水并写入cache
     */
    private static class SaveCacheTask implements Task {
        /**
         * Holds the list that flush copied out, which is apart from the live buffer.
         */
        private List<Object> components;

        private String userId;

        public SaveCacheTask(List<Object> components, String userId) {
            this.components = components;
            this.userId = userId;
        }

        @Override
        public void execute() {
            // Writes the whole batch as one cache row whose content is a JSON array of components,
            // with a null user id stored as an empty string.
            StatisticCacheTable table = new StatisticCacheTable(newRequestId());
            table.setUserId(userId == null ? "" : userId);
            table.setContent(toJsonArray(components).toString());
            CacheManager.getInstance().saveStatistic(table);
            synchronized (StatisticDelegate.class) {
                // Recording the save time restarts the 20-second window checked in addAction.
                lastSaveTime = System.currentTimeMillis();
            }
        }
    }

    /** 只是打印click事件的log */
    private void logClick(Integer pageKey, IoAction ioAction) {
        // Only click actions are logged, as one JSON-like line that includes the component key.
        if (ioAction.getType() == ActionType.onClick.getType()) {
            // 打印click事件
            Logger2.logInfo("hook trace click: {\"key\":" + pageKey + ",\"ioAction\":"
                    + JsonConverter.toJsonFromBean(ioAction).toString() + "}");
        }
    }
}
