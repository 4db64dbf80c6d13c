/*
 * Records the timing of each HTTP call into the HttpEvent inherited from HttpEventListener.
 * Finished events are buffered in one static list shared by all listeners and written to the cache
 * database in batches. Each callback forwards its timestamp to the matching HttpEvent method.
 * onCallEnd queues the event if check() passes and flushes once ten are buffered. saveDb can also
 * be called directly to flush whatever is queued.
 */
package com.ixravel.core.network.event;

import com.ixravel.commons.AppConfig;
import com.ixravel.db.entity.HttpEventCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.model.http.HttpEvent;
import com.ixravel.logic.model.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class DefaultHttpEventListener extends HttpEventListener {

    /**
     * Guarded by its own monitor: every read or change happens inside synchronized(HTTP_EVENTS).
     */
    private static final List<HttpEvent> HTTP_EVENTS = new ArrayList<>();

    public static void saveDb() {

        final List<HttpEvent> httpEvents;
        // Copying and clearing under the lock means each event is taken by exactly one flush. New
        // events can still queue while the copy is converted and saved on the data store executor.
        synchronized (HTTP_EVENTS) {
            httpEvents = new ArrayList<>(HTTP_EVENTS);
            HTTP_EVENTS.clear();
        }

        if (!httpEvents.isEmpty()) {
            AppConfig.instance.dataStore().execute(() -> {

                List<HttpEventCacheTable> httpEventCacheTables = new ArrayList<>(httpEvents.size());

                for (HttpEvent event : httpEvents) {
                    // Events that HttpEvent.toDao turns into null are skipped, and nothing is
                    // saved if none remain.
                    HttpEventCacheTable dao = HttpEvent.toDao(event);
                    if (dao != null) {
                        httpEventCacheTables.add(dao);
                    }
                }
                if (!httpEventCacheTables.isEmpty()) {
                    CacheManager.getInstance().saveHttpEvents(httpEventCacheTables);
                }

            });
        }

    }

    /**
     * Invoked immediately prior to a call being executed.
     */
    @Override
    public void onCallStart(HttpRequest request, long start) {
        httpEvent.requestStart(request, start);
    }

    /**
     * Invoked immediately after a call has completed normally.
     */
    @Override
    public void onCallEnd(long end) {
        httpEvent.requestEnd(end);

        // Only events passing check() are kept. The call to saveDb here takes the same monitor
        // again, which Java allows because its locks are reentrant.
        if (httpEvent.check()) {
            synchronized (HTTP_EVENTS) {
                HTTP_EVENTS.add(httpEvent);
                // With a threshold of 10, the tenth queued event triggers a flush that empties the
                // list.
                if (HTTP_EVENTS.size() >= 10) {
                    saveDb();
                }
            }
        }

    }

    /**
     * Invoked when a call has failed.
     */
    @Override
    public void onCallFailed(Exception e, long failed) {
        httpEvent.requestFailed(e);
    }

    @Override
    public void onDnsStart(long start) {
        httpEvent.dnsStart(start);
    }

    @Override
    public void onDnsEnd(long end) {
        httpEvent.dnsEnd(end);
    }

    @Override
    public void onRequestHeadersStart(long start) {

    }

    @Override
    public void onRequestHeadersEnd(long end) {

    }

    @Override
    public void onConnectStart(long time) {
        httpEvent.connectStart(time);
    }

    @Override
    public void onConnectEnd(long time) {
        httpEvent.connectEnd(time);
    }

    @Override
    public void onConnectFailed(Exception e, long end) {
        httpEvent.connectFailed(e);
    }

    @Override
    public void onSecureConnectStart(long start) {
        httpEvent.secureConnectStart(start);
    }

    @Override
    public void onSecureConnectEnd(long start) {
        httpEvent.secureConnectEnd(start);
    }

    @Override
    public void onResponseHeadersStart(long start) {

    }

    @Override
    public void onResponseHeadersEnd(long end) {

    }

    @Override
    public void onResponseBodyStart(long responseBodyStart) {
        httpEvent.responseBodyStart(responseBodyStart);
    }

    @Override
    public void onResponseBodyEnd(long responseBodyEnd) {
        httpEvent.responseBodyEnd(responseBodyEnd);
    }
}
