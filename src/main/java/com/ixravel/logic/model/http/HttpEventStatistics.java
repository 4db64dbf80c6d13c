/*
 * Uploads averaged request timings. upload reads the cached event rows, rebuilds them as HttpEvent
 * objects and passes them, with their row keys, to a background task. That task groups the events
 * that pass check by a normalized URL key, averages each timing stage per group and sends the
 * reports. It deletes the cached rows only after the server answers with success. A static flag
 * keeps a second run from starting while one is still in flight.
 */
package com.ixravel.logic.model.http;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.db.entity.HttpEventCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.activity.HttpAverageEventRequest;
import com.ixravel.logic.http.response.BooleanResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpEventStatistics {

    /**
     * True from the start of a background run until its report call answers or the run finds
     * nothing to send; a run that sees it true exits without touching the data.
     */
    private static boolean handling = false;

    public static void upload() {
        List<HttpEventCacheTable> httpEventTables = CacheManager.getInstance().getHttpEvents();
        // Dao -> HttpEvent
        List<HttpEvent> httpEvents = CommonUtils.mapList(httpEventTables, HttpEvent::fromDao);
        // Keys come from the same row list, so they cover every row read, including rows whose
        // events later fail check.
        List<Long> keys = CommonUtils.mapList(httpEventTables, HttpEventCacheTable::getKey);

        // The empty check runs after mapping; an empty cache ends here without scheduling any
        // work.
        if (httpEvents == null || httpEvents.isEmpty()) return;

        handleDataAsync(httpEvents, keys);
    }

    private static void handleDataAsync(List<HttpEvent> httpEvents, final List<Long> keys) {
        AppConfig.instance.dataStore().execute(() -> {
            if (handling) {
                return;
            }
            handling = true;

            // 1. 以url进行分组  {'url': [httpEvent1, httpEvent2, ...], ...}
            Map<String, List<HttpEvent>> map = new HashMap<>();
            // Events that fail check are dropped here, yet their rows are still deleted after a
            // successful report, because keys holds all of them.
            for (HttpEvent httpEvent : httpEvents) {
                if (httpEvent.check()) {
                    String key = toKey(httpEvent);
                    if (!map.containsKey(key)) {
                        map.put(key, new ArrayList<>());
                    }
                    map.get(key).add(httpEvent);
                }
            }

            // 2. 获取每组的平均耗时
            List<HttpAverageEventRequest> reports = new ArrayList<>();
            Set<Map.Entry<String, List<HttpEvent>>> entrySet = map.entrySet();
            for (Map.Entry<String, List<HttpEvent>> entry : entrySet) {
                String url = entry.getKey();

                // Each stage has its own counter: the call stage counts every event, while the
                // others count only events that recorded that stage.
                Average call = new Average();
                Average dns = new Average();
                Average connect = new Average();
                Average secureConnect = new Average();
                Average responseBody = new Average();
                Average firstByteTimeDelay = new Average();

                List<HttpEvent> events = entry.getValue();
                for (HttpEvent event : events) {
                    call.addDuration(event.getCallPeriod().duration());
                    if (event.getDnsPeriods() != null && !event.getDnsPeriods().isEmpty()) {
                        // Only the first DNS lookup is averaged, matching what toDao stores.
                        dns.addDuration(event.getDnsPeriods().get(0).duration());
                    }
                    if (event.getConnectPeriod() != null) {
                        connect.addDuration(event.getConnectPeriod().duration());
                    }
                    if (event.getSecureConnectPeriod() != null) {
                        secureConnect.addDuration(event.getSecureConnectPeriod().duration());
                    }
                    if (event.getResponseBodyPeriod() != null) {
                        responseBody.addDuration(event.getResponseBodyPeriod().duration());
                    }
                    if (event.getFirstByteTimeDelayPeriod() != null) {
                        firstByteTimeDelay.addDuration(event.getFirstByteTimeDelayPeriod().duration());
                    }
                }

                HttpAverageEventRequest report = new HttpAverageEventRequest(url);
                report.setCallAverage(call.average());
                report.setDnsAverage(dns.average());
                report.setConnectAverage(connect.average());
                report.setSecureConnectAverage(secureConnect.average());
                report.setFirstByteTimeDelayAverage(firstByteTimeDelay.average());
                report.setBodyCompleteAverage(responseBody.average());

                // A report that fails its own check is left out of the upload.
                if (report.check()) {
                    reports.add(report);
                }
            }

            if (!reports.isEmpty()) {
                // 3. 上报服务器
                MiscFacade
                        .getInstance()
                        .reportLatency(reports)
                        .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                            @Override
                            public void onValue(BooleanResponse booleanResponse) {
                                // Rows are deleted only on success; on error they stay cached for
                                // a later upload.
                                handling = false;
                                // 删除该数据库表的数据
                                CacheManager.getInstance().deleteHttpEvents(keys);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                handling = false;
                            }
                        });
            } else {
                // With nothing to send, the flag is reset here so the next upload can run, and the
                // rows stay cached.
                handling = false;
            }
        });
    }

    public static String toKey(HttpEvent httpEvent) {
        String url = httpEvent.getRequest().getUrl();
        if (httpEvent.isOssUpload()) {
            return url;
        }

        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        String prefix = "http://";
        String suffix;
        if (url.startsWith(prefix)) {
            suffix = url.substring(prefix.length());
        } else {
            prefix = "https://";
            suffix = url.substring(prefix.length());
        }
        StringBuilder result = new StringBuilder(prefix);
        // String.split drops trailing empty segments, so a trailing slash does not survive into
        // the key.
        String[] split = suffix.split("/");
        for (int i = 0; i < split.length; i++) {
            String temp = split[i];
            // 长度不小于24的路径段（如id）用***代替
            if (temp.length() >= 24) {
                temp = "***";
            }
            result.append(temp);
            if (!(i == split.length - 1)) {
                result.append("/");
            }
        }

        return result.toString();
    }


    /**
     * Accumulates a sample count and an int sum of durations for one timing stage.
     */
    private static class Average {
        private int hit;
        private int duration;

        void addDuration(long newDuration) {
            hit++;
            duration += newDuration;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * Divides as float, then truncates: durations 10 and 11 give 21/2 = 10.5, reported as 10.
         * With no samples, 0/0 is NaN, which casts to 0.
         */
        int average() {
            return (int) (duration * 1.0f / hit);
        }
    }
}
