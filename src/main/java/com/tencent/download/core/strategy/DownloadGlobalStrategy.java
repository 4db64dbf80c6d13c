/*
 * Keeps, for each host and network, the strategy that last worked for a download, and hands out a
 * StrategySelection that says which strategy to use on each attempt. createSelection looks up the
 * cached StrategyInfo under a key built from host, network name and Wi-Fi name. If there is none,
 * it builds one from the current proxy settings, and it also picks one of the fixed retry orders.
 * updateBestStrategy records successes and evicts failures, and saveBestStrategies writes the map
 * to SharedPreferences as an encoded Parcel, which the constructor reads back. The singleton must
 * be created with a Context before any StrategyInfo is unparcelled, because unparcelling uses the
 * static appContext class loader.
 */
package com.tencent.download.core.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.download.NetworkState;
import com.tencent.download.codec.ByteCodec;
import com.tencent.download.core.common.IPInfo;
import com.tencent.download.core.common.UrlUtils;
import com.tencent.download.core.impl.ActiveTaskCounter;
import com.tencent.download.module.base.LogFacade;
import com.tencent.download.module.network.NetworkConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download strategy.
 * Keeps one best strategy per host and network;
 * a download may try several strategies in turn.
 */

@SuppressWarnings("deprecation")
public class DownloadGlobalStrategy
{
    /**
     * Shared strategy constants; the rest of the code identifies strategies by these ids. While
     * each one is being built, initID sees the later constants as null and the earlier ones with
     * different flags, so each keeps the id given here.
     */
    public static final StrategyInfo DIRECT       = new StrategyInfo(1, false, false, false);
    public static final StrategyInfo PROXY        = new StrategyInfo(2, true, false, false);
    public static final StrategyInfo PROXY_APN    = new StrategyInfo(3, true, true, false);
    public static final StrategyInfo BACKUP_IP    = new StrategyInfo(4, false, false, true);
    public static final StrategyInfo FORCE_DOMAIN = new StrategyInfo(5, false, false, false, true);
    
    /**
     * Retry orders that each StrategySelection holds by reference. They are static and filled by
     * the private constructor, which getInstance runs once. The first list serves proxy networks
     * and the third serves others; the second is chosen only by refreshStrategyList when proxy is
     * allowed without config APN.
     */
    private static ArrayList<StrategyInfo> wifiStrategies = new ArrayList<StrategyInfo>(); 
    private static ArrayList<StrategyInfo> mobileStrategies = new ArrayList<StrategyInfo>();
    private static ArrayList<StrategyInfo> noProxyStrategies = new ArrayList<StrategyInfo>();
    
    private static Context appContext = null;
    /**
     * volatile so that the double-checked read in getInstance sees a fully constructed instance.
     */
    private static volatile DownloadGlobalStrategy instance = null;
    private static final byte[] instanceLock = new byte[0];
    
    private SharedPreferences prefs = null;
    /**
     * Best strategy per buildKey key, e.g. "a.com_wifi_home". It is concurrent because
     * getBestStrategy and updateBestStrategy read and write it without the lock that
     * saveBestStrategies holds.
     */
    private ConcurrentHashMap<String, StrategyInfo> bestStrategies = new ConcurrentHashMap<String, StrategyInfo>();
    /**
     * Number of map changes not yet written; saveBestStrategies resets it to 0 and compares it
     * with 5 to decide whether a save can be put off.
     */
    private volatile int changeCount = 0;
    
    private PortStrategy domainFilter;
    
    /**
     * Double-checked lazy creation; the context passed on the first call wins and later contexts
     * are ignored.
     */
    public static DownloadGlobalStrategy getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (instanceLock)
            {
                if (null == instance)
                {
                    instance = new DownloadGlobalStrategy(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Order matters: appContext must be set before loadBestStrategies, because unparcelling
     * StrategyInfo reads its class loader. A null context leaves prefs null, so nothing is ever
     * loaded or saved.
     */
    private DownloadGlobalStrategy(Context context)
    {
        // init strategy lists
        wifiStrategies.add(PROXY_APN);
        wifiStrategies.add(DIRECT);
        wifiStrategies.add(DIRECT);
        wifiStrategies.add(FORCE_DOMAIN);
        wifiStrategies.add(FORCE_DOMAIN);
        wifiStrategies.add(BACKUP_IP);
        wifiStrategies.add(BACKUP_IP);
        wifiStrategies.add(PROXY);
        
        mobileStrategies.add(PROXY);
        mobileStrategies.add(DIRECT);
        mobileStrategies.add(DIRECT);
        mobileStrategies.add(FORCE_DOMAIN);
        mobileStrategies.add(FORCE_DOMAIN);
        mobileStrategies.add(BACKUP_IP);
        mobileStrategies.add(BACKUP_IP);
        mobileStrategies.add(PROXY_APN);
        
        noProxyStrategies.add(DIRECT);
        noProxyStrategies.add(DIRECT);
        noProxyStrategies.add(FORCE_DOMAIN);
        noProxyStrategies.add(FORCE_DOMAIN);
        noProxyStrategies.add(BACKUP_IP);
        noProxyStrategies.add(BACKUP_IP);
        noProxyStrategies.add(PROXY_APN);
        noProxyStrategies.add(PROXY);
        
        appContext = context;
        
        if (appContext != null)
        {
            prefs = appContext.getSharedPreferences("downloa_stragegy", Context.MODE_PRIVATE);
        }
        
        this.loadBestStrategies();
    }
    
    /**
     * Only the null check decides; the proxy and APN arguments do not affect the result.
     */
    private boolean hasStrategy(StrategyInfo strategyInfo, boolean allowProxy, boolean configApn)
    {
        return strategyInfo != null;
    }
    
    /**
     * Returns null for an empty url or host. Otherwise it uses the cached strategy for this host
     * and network unless its time window has passed, and else builds one from the current proxy
     * settings. initID then gives that new strategy the matching constant's id: proxy allowed
     * without config APN yields 2 (PROXY), and proxy not allowed yields 1 (DIRECT) whatever the
     * APN setting.
     */
    private StrategyInfo getBestStrategy(String url, String host)
    {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host))
        {
            return null;
        }
        
        String key = buildKey(host, NetworkState.getNetworkName());
        StrategyInfo strategyInfo = bestStrategies.get(key);
        if (strategyInfo != null)
        {
            // Validity counts from the timestamp stored with the entry, which survives save and
            // load, so an entry just read from preferences can already be expired.
            if (!strategyInfo.isIPValid())
            {
                LogFacade.info("DownloadGlobalStrategy", "best strategy invalid! domain:" + host + " threadId:"
                        + Thread.currentThread().getId());
                strategyInfo = null;
            }
        }
        
        boolean allowProxy = NetworkConfig.getInstance().isProxyAllowed();
        boolean configApn = NetworkConfig.getInstance().useConfigApn();
        if (!hasStrategy(strategyInfo, allowProxy, configApn))
        {
            strategyInfo = new StrategyInfo(allowProxy, configApn, false);
        }
        return strategyInfo;
    }
    
    /**
     * On Wi-Fi the Wi-Fi name is appended so each access point gets its own entry. Host "a.com" on
     * Wi-Fi "home" gives "a.com_wifi_home", and with no Wi-Fi name it gives "a.com_wifi"; other
     * networks give host + "_" + network name.
     */
    private String buildKey(String domain, String networkName)
    {
        if ("wifi".equals(networkName))
        {
            String wifiName = NetworkState.getWifiName();
            if (!TextUtils.isEmpty(wifiName))
            {
                wifiName = "_" + wifiName;
            }
            else
            {
                wifiName = "";
            }
            networkName += wifiName;
        }
        return domain + "_" + networkName;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void loadBestStrategies()
    {
        if (prefs == null)
        {
            return;
        }

        Parcel parcel = null;
        // Cleared first, so a missing or unreadable stored value leaves the map empty rather than
        // holding old entries.
        this.bestStrategies.clear();
        
        String bestData = prefs.getString("download_best_strategy", null);
        if (bestData != null)
        {
            try
            {
                // Reverse of saveBestStrategies: encoded string to bytes, bytes to Parcel, Parcel
                // to map. A failure is logged and keeps whatever readMap had added before it.
                byte[] data = ByteCodec.decode(bestData, 0);
                parcel = UrlUtils.toParcel(data);
                ClassLoader classLoader = appContext.getClassLoader();
                parcel.readMap(this.bestStrategies, classLoader);
            }
            catch (Throwable e)
            {
                LogFacade.info("download", "download", e);
            }
            finally
            {
                if (parcel != null)
                {
                    parcel.recycle();
                }
            }

        }
        
    }
    
    /**
     * Builds the state for one download: the best strategy, the retry order for a proxy or
     * non-proxy network, a port, and the cached IP in the slot for that strategy kind.
     * selectStrategy on the result then gives the strategy for each attempt.
     */
    public StrategySelection createSelection(String url, String host)
    {
        StrategySelection select = new StrategySelection();
        select.strategy = getBestStrategy(url, host);
        if (!NetworkState.isProxyNetwork())
        {
            select.strategyList = noProxyStrategies;
        }
        else
        {
            select.strategyList = wifiStrategies;
        }
        
        // The port stays 80 unless domainFilter lists ports for this host and the best strategy
        // has a still-valid IP whose port UrlUtils accepts.
        int defportInner = 80;
        if (domainFilter != null && domainFilter.hasPorts(host))
        {
            if (select.strategy != null)
            {
                if (select.strategy.getIPInfo() != null)
                {
                    if (select.strategy.isIPValid())
                    {
                        int port = select.strategy.getIPInfo().port;
                        if (UrlUtils.isValidPort(port))
                            defportInner = port;
                    }
                }
            }   
        }
        select.setPort(defportInner);
        
        // The cached IP goes into the backup, forced or direct slot according to the strategy id;
        // PROXY and PROXY_APN strategies get no IP here.
        if (select.strategy != null && select.strategy.getIPInfo() != null && select.strategy.isIPValid()
                && !TextUtils.isEmpty(select.strategy.getIPInfo().ip))
        {
            if (select.strategy.id == BACKUP_IP.id)
            {
                select.setBackupIp(select.strategy.getIPInfo().ip);
            }
            else if (select.strategy.id == FORCE_DOMAIN.id)
            {
                select.setForcedIp(select.strategy.getIPInfo().ip);
            }
            else if (select.strategy.id == DIRECT.id)
            {
                select.setDirectIp(select.strategy.getIPInfo().ip);
            }
        }
        return select;

    }
    
    @SuppressWarnings("rawtypes")
    synchronized public void saveBestStrategies()
    {
        if (prefs == null || changeCount == 0)
        {
            return;
        }
        
        // 如果有下载任务就不保存了
        if(ActiveTaskCounter.getActiveCount() > 0 && changeCount < 5)
            return;
        
        // Reset before writing, so a failed write is not retried until another change raises the
        // count again.
        changeCount = 0;
        LogFacade.debug("DownloadGlobalStrategy", "save best strategys");
        Parcel parcel = null;
        try
        {
            parcel = Parcel.obtain();
            // Each value is written through StrategyInfo.writeToParcel, and the bytes are encoded
            // into a string because SharedPreferences stores strings; commit writes synchronously
            // on the calling thread.
            parcel.writeMap(bestStrategies);
            byte[] bytes = parcel.marshall();
            byte[] data = ByteCodec.encode(bytes, 0);
            String best = new String(data);
            prefs.edit().putString("download_best_strategy", best).commit();
        }
        catch (Exception e)
        {
            LogFacade.info("download", "download", e);
        }
        finally
        {
            if (parcel != null)
            {
                parcel.recycle();
            }
        }
    }
    
    /**
     * A successful proxy strategy updates NetworkConfig even when host is null. With a host,
     * success stores the strategy unless it equals the cached one, and FORCE_DOMAIN successes are
     * never stored. Failure evicts the cached entry only when it equals the failed strategy, so a
     * failure of some other strategy leaves a working entry in place.
     */
    public void updateBestStrategy(Context context, String host, StrategyInfo strategyInfo, boolean success)
    {
        if (strategyInfo == null)
        {
            return;
        }
        
        if (success && (strategyInfo.id == PROXY_APN.id || strategyInfo.id == PROXY.id))
        {
            NetworkConfig.getInstance().updateProxy(context, strategyInfo.allowProxy, strategyInfo.useConfigApn);
        }
        
        if (host == null)
        {
            return;
        }
        
        // 当前strategy如果没有效果，则从cache中删除
        String key = buildKey(host, NetworkState.getNetworkName());
        StrategyInfo info = this.bestStrategies.get(key);
        if (success)
        {
            if (strategyInfo.id == FORCE_DOMAIN.id)
            {
                return;
            }
            
            // equals compares id, flags and IP info but not the timestamp, so storing an equal
            // strategy again does not renew its time window.
            if (!strategyInfo.equals(info))
            {
                this.bestStrategies.put(key, strategyInfo);
                changeCount++;
                saveBestStrategies();
            }
        }
        else
        {
            if (strategyInfo.equals(info))
            {
                this.bestStrategies.remove(key);
                changeCount++;
                saveBestStrategies();
            }
        }
        
        // Also runs when this call changed nothing, giving changes held back earlier another
        // chance to be written once no download is active.
        if (changeCount > 0)
        {
            saveBestStrategies();
        }
    }
    
    /**
     * Strategy data class.
     */
    public static class StrategyInfo implements Parcelable
    {
        /**
         * Becomes the id of the constant whose flags match, through initID; otherwise it stays as
         * given (0 from the three-argument constructor). A parcel restores it unchanged.
         */
        public int id;
        public boolean allowProxy;
        public boolean useConfigApn;
        public boolean enableBackupIP;
        public boolean forceDomain = false;
        
        /**
         * The time window in isIPValid counts from mIpTimestamp, which is set at construction or
         * read from a parcel; setIPInfo does not refresh it.
         */
        private IPInfo mIpInfo;
        private long   mIpTimestamp;
        
        public StrategyInfo(int id, boolean proxy, boolean configApn, boolean enableBackupIP)
        {
            this(id, proxy, configApn, enableBackupIP, false);
        }
        
        /**
         * filter runs before initID so the id is derived from the normalized flags.
         */
        public StrategyInfo(int id, boolean proxy, boolean configApn, boolean enableBackupIP, boolean forceDomain)
        {
            this.id = id;
            this.allowProxy = proxy;
            this.useConfigApn = configApn;
            this.enableBackupIP = enableBackupIP;
            this.forceDomain = forceDomain;
            this.mIpTimestamp = System.currentTimeMillis();
            filter();
            initID();
        }
        
        public StrategyInfo(boolean proxy, boolean configApn, boolean enableBackupIP)
        {
            this(0, proxy, configApn, enableBackupIP, false);
        }

        /**
         * Resolves conflicting flags: backup IP turns proxy off, and no proxy turns config APN
         * off. For example, (proxy, apn, backup) = (true, true, true) becomes (false, false,
         * true), which initID maps to BACKUP_IP.
         */
        private void filter()
        {
            if (this.enableBackupIP)
            {
                this.allowProxy = false;
            }
            
            if (!this.allowProxy)
            {
                this.useConfigApn = false;
            }
        }
        
        /**
         * Replaces the id with that of the first constant equal by equalValue, ignoring the id
         * passed in; with no match the id stays.
         */
        private void initID()
        {
            if (this.equalValue(DownloadGlobalStrategy.DIRECT))
            {
                this.id = DownloadGlobalStrategy.DIRECT.id;
            }
            else if (this.equalValue(DownloadGlobalStrategy.PROXY_APN))
            {
                this.id = DownloadGlobalStrategy.PROXY_APN.id;
            }
            else if (this.equalValue(DownloadGlobalStrategy.PROXY))
            {
                this.id = DownloadGlobalStrategy.PROXY.id;
            }
            else if (this.equalValue(DownloadGlobalStrategy.BACKUP_IP))
            {
                this.id = DownloadGlobalStrategy.BACKUP_IP.id;
            }
            else if (this.equalValue(DownloadGlobalStrategy.FORCE_DOMAIN))
            {
                this.id = DownloadGlobalStrategy.FORCE_DOMAIN.id;
            }
        }
        
        /**
         * Two hours for FORCE_DOMAIN and seven days otherwise; 1000*60*60*24*7 = 604,800,000 ms,
         * which still fits in an int.
         */
        public long getIPValidTime()
        {
            if (this.id == FORCE_DOMAIN.id)
            {
                return 1000 * 60 * 60 * 2;
            }
            return 1000 * 60 * 60 * 24 * 7;
        }
        
        /**
         * A negative age, as from a clock set back, counts as invalid, as does any age beyond the
         * window.
         */
        public boolean isIPValid()
        {
            long valid = getIPValidTime();
            long diff = System.currentTimeMillis() - this.mIpTimestamp;
            if (diff >= 0 && diff <= valid)
                return true;
            return false;
        }

        public IPInfo getIPInfo()
        {
            return mIpInfo;
        }
        
        public void setIPInfo(IPInfo ipInfo)
        {
            this.mIpInfo = ipInfo;
        }
        
        /**
         * Copies the id and three flags through the four-argument constructor, so forceDomain
         * comes out false, IP info is not copied and the timestamp is the time of cloning. A
         * positive id overrides the one initID derived, e.g. FORCE_DOMAIN's flags alone would give
         * 1.
         */
        @Override
        public StrategyInfo clone()
        {
            StrategyInfo info = new StrategyInfo(this.id, this.allowProxy, this.useConfigApn, this.enableBackupIP);
            if(this.id > 0)
                info.id = this.id;
            return info;
        }

        public boolean equalWith(IPInfo lhs,IPInfo rhs)
        {
            if (lhs != null)
                return lhs.equals(rhs);
            return rhs == null;
        }
        
        /**
         * Compares by value without the id, checking forceDomain instead; initID relies on this to
         * classify a strategy by its flags alone.
         */
        public boolean equalValue(Object obj)
        {
            if (this == obj)
                return true;
            
            if (obj == null || !(obj instanceof StrategyInfo))
            {
                return false;
            }
            
            StrategyInfo other = (StrategyInfo) obj;
            
            return ((other.forceDomain == this.forceDomain)
                    && (other.allowProxy == this.allowProxy)
                    && (other.enableBackupIP == this.enableBackupIP)
                    && (other.useConfigApn == this.useConfigApn)
                    && (equalWith(other.mIpInfo, this.mIpInfo))
                    );
        }
        /**
         * Unlike equalValue, compares the id and ignores forceDomain; neither compares the
         * timestamp. updateBestStrategy uses it to decide whether the cached entry changes.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            
            if (obj == null || !(obj instanceof StrategyInfo))
            {
                return false;
            }
            
            StrategyInfo other = (StrategyInfo) obj;
            
            return ((other.id == this.id)
                    && (other.allowProxy == this.allowProxy)
                    && (other.enableBackupIP == this.enableBackupIP)
                    && (other.useConfigApn == this.useConfigApn)
                    && (equalWith(other.mIpInfo, this.mIpInfo))
                    );
        }
        
        @Override
        public int describeContents()
        {
            return 0;
        }
        
        /**
         * The write order here must match the Parcel constructor below field for field; booleans
         * are written as ints 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            if (dest == null)
                return;
            dest.writeInt(this.id);
            dest.writeInt(this.allowProxy ? 1 : 0);
            dest.writeInt(this.useConfigApn ? 1 : 0);
            dest.writeInt(this.enableBackupIP ? 1 : 0);
            dest.writeInt(this.forceDomain ? 1 : 0);
            dest.writeParcelable(mIpInfo, 0);
            dest.writeLong(mIpTimestamp);
        }
        
        /**
         * Restores the stored values as they are, without filter or initID, so the saved id and
         * timestamp survive. It reads the IP through appContext's class loader, so the singleton
         * must already have been created with a Context; a null parcel leaves every field at its
         * default.
         */
        public StrategyInfo(Parcel in)
        {
            if (in == null)
                return;
            this.id = in.readInt();
            this.allowProxy = (in.readInt() == 1);
            this.useConfigApn = (in.readInt() == 1);
            this.enableBackupIP = (in.readInt() == 1);
            this.forceDomain = (in.readInt() == 1 ? true : false);
            
            ClassLoader classLoader = appContext.getClassLoader();
            this.mIpInfo = (IPInfo)in.readParcelable(classLoader);

            this.mIpTimestamp = in.readLong();
        }
        
        /**
         * readMap in loadBestStrategies uses this to rebuild each stored value.
         */
        public static final Parcelable.Creator<StrategyInfo> CREATOR = new Creator<StrategyInfo>()
        {
            
            @Override
            public StrategyInfo createFromParcel(Parcel source)
            {
                return new StrategyInfo(source);
            }
            
            @Override
            public StrategyInfo[] newArray(int size)
            {
                return new StrategyInfo[size];
            }
        };
        
        @Override
        public String toString()
        {
            // Leaves out forceDomain and the timestamp.
            return new String("(id:" + this.id + "," + this.allowProxy + "," + this.useConfigApn + ","
                    + this.enableBackupIP + "," + (mIpInfo != null ? mIpInfo.toString() : "N/A") + ")");
        }
        
     
    }
    
    /**
     * Per-download choice made by createSelection: the best strategy, the retry order, and the IP
     * and port. It is an inner class tied to the singleton, and the lists it holds are the shared
     * static ones, which it only reads.
     */
    public class StrategySelection
    {
        private StrategyInfo            strategy;
        /**
         * Gates refreshStrategyList; it starts as true.
         */
        private boolean                 useDefault = true;
        private ArrayList<StrategyInfo> strategyList;
        private String                  backupIp;
        private String                  directIp;
        private String                  forcedIp;
        private int                     port;
        
        public StrategySelection()
        {
            initStrategyList();
            this.port = 80;
        }
        
        /**
         * Runs from the constructor while strategyList is still null, so it always picks
         * noProxyStrategies or wifiStrategies according to the current network.
         */
        private void initStrategyList()
        {
            if (strategyList != null)
            {
                return;
            }
            
            if (!NetworkState.isProxyNetwork())
            {
                strategyList = noProxyStrategies;
            }
            else
            {
                strategyList = wifiStrategies;
            }
        }
        
        /**
         * Picks the order from NetworkConfig: no proxy gives noProxyStrategies, proxy with config
         * APN gives wifiStrategies, and proxy without it gives mobileStrategies. selectStrategy
         * calls it on attempt 1, and the list chosen then stays for later attempts.
         */
        private void refreshStrategyList()
        {
            if (!useDefault)
            {
                return;
            }
            
            boolean proxy = NetworkConfig.getInstance().isProxyAllowed();
            boolean configApn = NetworkConfig.getInstance().useConfigApn();
            if (!proxy)
            {
                strategyList = noProxyStrategies;
            }
            else
            {
                if (configApn)
                {
                    strategyList = wifiStrategies;
                }
                else
                {
                    strategyList = mobileStrategies;
                }
            }
        }
        
        public StrategyInfo getStrategy()
        {
            return strategy;
        }
        
        /**
         * Maps an attempt number to a strategy without changing the stored one: attempt 0 is the
         * best strategy and later attempts walk strategyList. A negative number counts as 0, and
         * with no best strategy attempt n gives strategyList[n % size].
         */
        public StrategyInfo selectStrategy(int retryTime)
        {
            if (retryTime < 0)
            {
                retryTime = 0;
            }
            
            StrategyInfo cur = strategy;
            if (cur != null)
            {
                if (retryTime <= 0)
                {
                    return cur;
                }
                
                // current strategy is direct, backup IP or force domain; each of these
                // appears twice in the strategy lists.
                if (cur.id == DIRECT.id || cur.id == BACKUP_IP.id
                        || cur.id == FORCE_DOMAIN.id)
                {
                    // Attempt 1 repeats the best strategy, matching its doubled place in the list,
                    // after refreshing the list for the attempts that follow.
                    if (retryTime == 1)
                    {
                        refreshStrategyList();
                        return this.strategy;
                    }

                    // pos2 is the last index of the current id, or -1 if it is absent. Attempts
                    // 2..pos2 take the entries before it (index attempt-2), and later attempts
                    // take index attempt % size. Example with noProxyStrategies and BACKUP_IP at 4
                    // and 5: attempts 0-1 give BACKUP_IP, 2-5 give indexes 0-3, 6 gives PROXY_APN,
                    // 7 gives PROXY, and 8 wraps to DIRECT.
                    int pos1 = -1;
                    int pos2 = -1;
                    for (int i = 0; i < strategyList.size(); i++)
                    {
                        if (strategyList.get(i).id == cur.id)
                        {
                            if (pos1 < 0)
                                pos1 = i;
                            pos2 = i;
                        }
                    }
                    
                    if (retryTime > 1 && retryTime <= pos2)
                    {
                        cur = strategyList.get(retryTime - 2);
                    }
                    else if (retryTime > pos2)
                    {
                        retryTime = retryTime % strategyList.size();
                        cur = strategyList.get(retryTime);
                    }
                }
                else
                {
                    if (retryTime == 1)
                    {
                        refreshStrategyList();
                    }
                    
                    // pos is the first index of the current id. Attempts 1..pos take the entries
                    // before it (index attempt-1), and later attempts take index attempt % size.
                    // Example with wifiStrategies and PROXY_APN at 0: attempt 1 gives index 1
                    // (DIRECT), and attempt 8 wraps to index 0.
                    int pos = -1;
                    for (int i = 0; i < strategyList.size(); i++)
                    {
                        if (strategyList.get(i).id == cur.id)
                        {
                            pos = i;
                            break;
                        }
                    }
                    
                    if (retryTime > 0 && retryTime <= pos)
                    {
                        cur = strategyList.get(retryTime - 1);
                    }
                    else
                    {
                        retryTime = retryTime % strategyList.size();
                        cur = strategyList.get(retryTime);
                    }
                }
            }
            else
            {
                retryTime = retryTime % strategyList.size();
                cur = strategyList.get(retryTime);                
                       
            }
            
            // Falls back to the first entry of the list for the current network type.
            if (cur == null)
            {
                if (NetworkState.isProxyNetwork())
                {
                    cur = wifiStrategies.get(0);
                }
                else
                {
                    cur = noProxyStrategies.get(0);
                }
            }
            return cur;
        }
        
        public void setPort(int port)
        {
            this.port = port;
        }
        
        public void setBackupIp(String backupip)
        {
            this.backupIp = backupip;
        }
        
        public void setDirectIp(String directip)
        {
            this.directIp = directip;
        }
        
        public void setForcedIp(String forcedip)
        {
            this.forcedIp = forcedip;
        }
        
        public String getBackupIp()
        {
            return backupIp;
        }
        
        public String getDirectIp()
        {
            return directIp;
        }
        
        public int getPort()
        {
            return port;
        }
        
        /**
         * Returns 0 when there is no best strategy; no constant uses that id.
         */
        public int getStrategyId()
        {
            if (strategy != null)
                return strategy.id;
            return 0;
        }
    }

}
