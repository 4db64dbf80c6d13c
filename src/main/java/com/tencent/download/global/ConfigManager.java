/*
 * Keeps downloaded key-value configuration and a per-URL cache of preferred IP addresses filled
 * from a remote GetBestIp query. On a cache miss, getBestIp posts a ConfigUpdateTask to the
 * "dwCfgThread" worker. That task fetches JSON from a named host, and from a fixed-IP host if that
 * fetch or its parsing fails. It stores the URL's iplist in ipCache and merges the config object
 * through loadConfig, which also rebuilds the blacklist. configs is guarded by rwLock, ipCache by
 * its own monitor and blacklist by its synchronized wrapper, so every thread shares one lazily
 * created instance.
 */
package com.tencent.download.global;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.download.http.client.HttpClientFactory;
import com.tencent.download.config.ConfigSource;
import com.tencent.download.core.common.UrlUtils;
import com.tencent.download.module.base.LogFacade;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager implements ConfigSource {
    private HttpClient httpClient;

    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;

    private final static byte instanceLock[] = new byte[0];
    /**
     * volatile lets the unsynchronized first check in getInstance see only a fully constructed
     * instance; instanceLock is an empty array used only as the monitor.
     */
    private static volatile ConfigManager instance;
	private String lastUpdate;

	private byte[] buffer = new byte[4096];

    private ConfigManager() {
		rwLock = new ReentrantReadWriteLock();
        configs = new HashMap<String, String>();
        ipCache = new HashMap<String, String>();
        blacklist = Collections.synchronizedList(new ArrayList<String>());

        mainHandler = new Handler(Looper.getMainLooper());

        final HttpClientFactory.HttpClientOptions options = new HttpClientFactory.HttpClientOptions();
        options.retryCount = 2;
        options.keepAlive = true;
        options.maxPerRoute = 2;

        options.timeout = 120;
        options.connectTimeout = 5 * 1000;
        options.timeUnit = TimeUnit.SECONDS;
        options.readTimeout =  3 * 1000;

        this.httpClient = HttpClientFactory.createClient(options);

        // The thread must be started before getLooper, which waits for the looper to exist and
        // returns null for a thread that is not running.
        this.workerThread = new HandlerThread("dwCfgThread");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A missing key makes parseInt(null) throw, as does a non-numeric value; both return
     * defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(getString(key));
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    public String getString(String key) {
        String ret = null;
	    rwLock.readLock().lock();

        try {
            ret = configs.get(key);

        } catch (Throwable ignored) {
        }
	    rwLock.readLock().unlock();
        return ret;
    }

    /**
     * Both arguments are ignored and every URL's entry is dropped, so the next getBestIp for each
     * URL misses and queues a fresh query.
     */
    @Override
    public void clearIpCache(String host, String requestIp) {
        synchronized (ipCache) {
            ipCache.clear();
        }
    }

    /**
     * 合并配置项，并根据 "blacklist" 项重建黑名单
     */
    public void loadConfig(Map<String, String> cache, String lastUpdate){
	    // A null or empty map changes nothing. putAll merges, so keys absent from cache keep their
	    // old values, but the blacklist is rebuilt from cache alone: an update without a
	    // "blacklist" key empties it.
	    if (cache != null && cache.size() > 0) {

	        rwLock.writeLock().lock();

            try {
                this.lastUpdate = lastUpdate;

                configs.putAll(cache);

	            synchronized (blacklist) {
		            blacklist.clear();
		            String wh = cache.get("blacklist");
		            if (wh != null) {
			            String[] cell = wh.split(",");
			            if (cell != null && cell.length > 0) {
				            for (String item : cell) {
					            blacklist.add(item);
				            }
			            }
		            }
	            }

            } catch (Throwable ignored) {
            }

			rwLock.writeLock().unlock();
	    }
    }

    private List<String> blacklist;

    /**
     * Matches on equality or a dot-separated suffix: with "example.com" listed, "cdn.example.com"
     * matches but "badexample.com" does not.
     */
    public boolean isBlacklisted(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        synchronized (blacklist) {
            for (String black : blacklist) {
	            if (url.equals(black) || url.endsWith("." + black)) {
		            return true;
	            }
            }
        }
        return false;
    }

    /**
     * Returns Handler.post's result, which is false once the worker looper is exiting; repeated
     * misses for one URL each post their own task.
     */
    public boolean queryIpAsync(String appId, String url) {
        return this.workerHandler.post(new ConfigUpdateTask(appId, url));
    }

    private HashMap<String, String> ipCache;
    private HashMap<String, String> configs;
	private ReadWriteLock rwLock;

    /**
     * The key is the normalized URL, the same key fetch files results under. A blacklisted URL
     * returns null without querying, and an uncached one returns null while scheduling a fetch;
     * later calls see the comma-joined list once the task has stored it.
     */
    public String getBestIp(String appId, String url) {
        String key = UrlUtils.normalize(url);
        if (isBlacklisted(key)) {
            return null;
        }
        String host = null;
        synchronized (this.ipCache) {
            host = ipCache.get(key);
        }
        if (TextUtils.isEmpty(host)) {
            queryIpAsync(appId, url);
        }
        return host;
    }

    /**
     * Both a missing key and an exception give defaultVal; a stored empty string is returned as
     * is.
     */
    public String getConfigOrDefault(String key, String defaultVal) {
        String val = null;
        try {
            val = getString(key);
        } catch (Throwable ignored) {}

        return val != null ? val : defaultVal;
    }

    public class QueryResult {
        public String key;
        public String body;
    }

    public class IpQuery {
	    private String appId;
	    private String url;
	    private String host;
	    private String urlKey;

	    public IpQuery(String appId, String url) {
		    this.url = url;
		    this.appId = appId;
		    this.urlKey = UrlUtils.normalize(this.url);
	    }

	    /**
	     * Both builders produce the same GetBestIp query and differ only in the host recorded in
	     * this.host; ExpiresStamp is the current Unix time in seconds plus 3600.
	     */
	    private String buildUploadUrl() {
		    long now = System.currentTimeMillis() / 1000;
		    long expire = now + 3600; //一小时后过期

		    this.host = "config.example";

		    return String.format("http://%s/?Action=GetBestIp&ExpiresStamp=%d&appid=%s&Plat=0&download_url=%s", host, expire, appId, urlEncode(url));
	    }

	    private String buildIpUrl() {
		    long now = System.currentTimeMillis() / 1000;
		    long expire = now + 3600; //一小时后过期

		    this.host = "203.0.113.11";

		    return String.format("http://%s/?Action=GetBestIp&ExpiresStamp=%d&appid=%s&Plat=0&download_url=%s", host, expire, appId, urlEncode(url));
	    }

	    /**
	     * On an encoding failure the raw url is returned instead of null.
	     */
	    public String urlEncode(String url) {
		    if (TextUtils.isEmpty(url)) {
			    return url;
		    }
		    String encodeUrl = null;

		    try {
			    encodeUrl = URLEncoder.encode(url, "UTF-8");

		    } catch (Exception e) {
			    e.printStackTrace();
		    }

		    return encodeUrl != null ? encodeUrl : url;
	    }

	    /**
	     * Reads the response until read reports end of stream and decodes it with the platform
	     * default charset. Any exception, including the IOException that getInputStream throws for
	     * an HTTP error status, yields null. result.key carries the normalized URL so the IPs are
	     * filed under the key getBestIp looks up.
	     */
	    public QueryResult fetch(String fetchUrl) {
			if (TextUtils.isEmpty(fetchUrl)) {
				return null;
			}
	        LogFacade.info("DownloadConfig", "CGI: " + fetchUrl);

		    QueryResult result = new QueryResult();

		    HttpURLConnection conn = null;
		    InputStream is = null;
		    try {
			    conn = (HttpURLConnection)new URL(fetchUrl).openConnection();
			    conn.setConnectTimeout(5 * 1000);
			    conn.setReadTimeout(3 * 1000);
			    is = conn.getInputStream();
				int len = 0;
			    byte[] buffer = new byte[4096];
			    ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();

			    while ((len = is.read(buffer, 0, buffer.length)) > 0) {
				    contentBuilder.write(buffer, 0, len);
			    }

			    result.key = this.urlKey;
				result.body = new String(contentBuilder.toByteArray());

		    } catch (Exception e) {
			    LogFacade.warn("DownloadConfig", "query config error!", e);
			    result = null;
		    } finally {
			    if (is != null) {
				    try {
					    is.close();
				    } catch (Exception ignored) {
				    }
			    }
			    if (conn != null) {
				    conn.disconnect();
			    }
		    }

		    return result;
	    }
    }

    private class ConfigUpdateTask implements Runnable {
        public String url;
		private final String appId;


        public ConfigUpdateTask(String appId, String url) {
            this.url = url;
	        this.appId = appId;
        }

        /**
         * Tries the named host first and falls back to the fixed-IP host when that fetch returns
         * null or parseResponse rejects the body; each attempt gets a fresh IpQuery.
         */
        private boolean fetchConfig(String appId, String url) {
            QueryResult cacheData = null;
	        IpQuery query = new IpQuery(appId, url);
	        cacheData = query.fetch(query.buildUploadUrl());
	        if (cacheData != null && parseResponse(cacheData)) {
		        return true;
	        } else {
		        query = new IpQuery(appId, url);
		        cacheData = query.fetch(query.buildIpUrl());

		        if (cacheData != null) {
			        return parseResponse(cacheData);
		        }
	        }

			return false;
        }

        /**
         * Expects an object with code 0 and a data member that is parsed again as JSON; data needs
         * at least one key, an iplist array and a config object, else false is returned. iplist is
         * stored before config is read, so a body lacking config still updates ipCache while
         * returning false and triggering the fallback query.
         */
        public boolean parseResponse(QueryResult result) {
	        if (result == null) {
                return false;
            }
	        String body = result.body;
	        HashMap<String, String> cache = new HashMap<String, String>();
	        boolean success = true;

	        try {
		        LogFacade.info("DownloadConfig", "Config Content:" +body);
                if (TextUtils.isEmpty(body)) {
                    return false;
                }
                JSONObject json = new JSONObject(body);
		        int code = json.getInt("code");
		        if (code != 0) {
			        return false;
		        }
                String dataStr = json.getString("data");
                if (TextUtils.isEmpty(dataStr)) {
                    return false;
                }
                JSONObject data = new JSONObject(dataStr);
                JSONArray array = data.names();
                if (array == null) {
                    return false;
                }

		        String clientIp = data.optString("client_ip", null);
                if (clientIp != null){
                    cache.put("client_ip", clientIp);
                }

		        JSONArray ipList = data.getJSONArray("iplist");
		        if (ipList != null) {
					synchronized (ipCache) {
						// Entries are joined with a trailing comma, so ["a", "b"] becomes "a,b,".
						// An empty array stores "", which getBestIp treats as a miss and queries
						// again.
						String ips = "";
						for (int i = 0; i < ipList.length(); i++) {
							ips += ipList.getString(i) + ",";
						}
						ipCache.put(result.key, ips);
					}
		        }

		        String configString = data.getString("config");

		        JSONObject configJson = new JSONObject(configString);
		        array = configJson.names();
                for(int i = 0; i < array.length(); i++){
                    String name = array.getString(i);
                    String value = configJson.getString(name);
                    cache.put(name, value);
                }

	        } catch (Throwable e) {
		        LogFacade.warn("DownloadConfig", "Parser Config Error! " + body, e);
		        success = false;
            }

            if (!success) {
                return false;
            }

	        // client_ip and every config entry go to loadConfig; last_update is looked up among
	        // them and is null when absent.
	        if (cache.size() > 0){
		        loadConfig(cache, cache.get("last_update"));
	        }

            return true;
        }

        /**
         * fetchConfig's outcome is discarded, and the next getBestIp miss posts another task.
         */
        @Override
        public void run() {
	        fetchConfig(appId, url);
        }
    }
}
