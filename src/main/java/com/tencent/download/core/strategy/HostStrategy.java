/*
 * Chooses an IP for a domain from configured lists kept per domain pattern and per network type,
 * moving away from IPs reported as failing. getIpMap finds a domain's buckets through an
 * exact-domain memo or a pattern match and memoizes what it finds. resolveIp returns the bucket's
 * selected IP, picking a random start the first time, and reportFailure advances that selection;
 * containsIp checks membership and caches positive answers. A read-write lock guards the maps and
 * bucket indexes, and callers take it only after getIpMap returns, because getIpMap takes the lock
 * itself.
 */
package com.tencent.download.core.strategy;

import android.text.TextUtils;

import com.tencent.download.NetworkState;
import com.tencent.download.core.common.IPInfo;
import com.tencent.download.core.common.UrlUtils;
import com.tencent.download.module.base.LogFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

public class HostStrategy
{
    private final String strategyName;

    public HostStrategy(String name)
    {
        strategyName = name;
    }

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * ipsByDomain maps a pattern key to network type to bucket, and domainPatterns holds each
     * key's Pattern. cachedIps maps an exact domain to that same bucket map object, so index
     * changes are shared; both HashMaps are accessed here only under the lock.
     */
    private Map<String, Map<Integer, IPBucket>> ipsByDomain = new HashMap<String, Map<Integer, IPBucket>>();
    private Map<String, Map<Integer, IPBucket>> cachedIps = new HashMap<String, Map<Integer, IPBucket>>();
    /**
     * Positive containsIp answers, keyed by domain + "_" + network type; it holds one IP per key,
     * so a later hit replaces it.
     */
    private Map<String, String> selectedIpCache = new ConcurrentHashMap<String, String>();
    private Map<String, Pattern> domainPatterns = new HashMap<String, Pattern>();
    private byte[] syncLock = new byte[0];

    public static class IPBucket
    {
        public ArrayList<IPInfo> ips = new ArrayList<IPInfo>();
        
        /**
         * -1 means no IP has been chosen yet. After reportFailure it can run past the list size,
         * so readers reduce it modulo the size.
         */
        private int selectedIndex = -1;

        public int getSelectedIndex()
        {
            return selectedIndex;
        }

        public void setSelectedIndex(int index)
        {
            selectedIndex = index;
        }

        /**
         * Selects the first entry whose ip is a suffix of the given string; no match or empty
         * input leaves the index unchanged.
         */
        public void selectIndexByIp(String ip)
        {
            if (TextUtils.isEmpty(ip))
                return;
            int index = -1;
            for (IPInfo ipInfo : ips)
            {
                index++;
                if (ip.endsWith(ipInfo.ip))
                {
                    selectedIndex = index;
                    break;
                }
            }
        }

        /**
         * Picks a random start the first time it is read, which spreads buckets over their IPs; an
         * empty list keeps -1.
         */
        public int getSelectedIndexOrRandom()
        {
            if (selectedIndex < 0)
            {
                randomizeIndex();
            }
            return selectedIndex;
        }

        @SuppressWarnings("static-access")
        public void randomizeIndex()
        {
            if (null != ips && ips.size() > 0)
            {
                selectedIndex = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % ips.size();
            }
        }
    }

    private Map<String, String> resolvedIps = new HashMap<String, String>();
    /**
     * -1 means there is no fallback network bucket.
     */
    private int fallbackKey = -1;

    

    /**
     * Looks up under the read lock, then memoizes under a separate write lock, because
     * ReentrantReadWriteLock cannot upgrade a held read lock. Two threads may both miss and both
     * store the same map. Misses are not memoized, so an unknown domain rescans the patterns on
     * every call.
     */
    private Map<Integer, IPBucket> getIpMap(String domain)
    {
        if (TextUtils.isEmpty(domain))
            return null;
        
        boolean isCached = false;
        Map<Integer, IPBucket> ipmap = null;
        lock.readLock().lock();
        try
        {
            if (cachedIps.containsKey(domain))
            {
                isCached = true;
                ipmap = cachedIps.get(domain);
            }
            else
            {
                String key = findDomainKey(domain);
                if (!TextUtils.isEmpty(key) && ipsByDomain.containsKey(key))
                {
                    ipmap = ipsByDomain.get(key);
                }
            }
        }
        catch (Throwable e)
        {
            LogFacade.info("IPConfigStrategy", "", e);
        }
        finally
        {
            lock.readLock().unlock();
        }
        
        if (!isCached && ipmap != null)
        {
            try
            {
                lock.writeLock().lock();
                cachedIps.put(domain, ipmap);
            }
            finally
            {
                lock.writeLock().unlock();
            }
        }
        return ipmap;
    }
    
    /**
     * Returns the first pattern key that matches. HashMap order is unspecified, so with
     * overlapping patterns which key wins is not fixed; callers run this under the read lock.
     */
    private String findDomainKey(String domain)
    {
        if (TextUtils.isEmpty(domain))
        {
            return null;
        }
        String key = null;
        for (Map.Entry<String, Map<Integer, IPBucket>> entry : ipsByDomain.entrySet())
        {
            String patkey = entry.getKey();
            Pattern pat = domainPatterns.get(patkey);
            if (UrlUtils.matches(pat, domain))
            {
                key = patkey;
                break;
            }
        }
        return key;
    }

    public String getName()
    {
        return strategyName;
    }

    public String getBestIp(String domain)
    {
        int networkKey = NetworkState.getNetworkType();
        return resolveIp(domain, networkKey, fallbackKey);
    }


    /**
     * Acts only on a failure, and only on the current network's bucket, with no fallback. If the
     * failed ip is the selected one, the index moves one on: with ips [A, B, C] and C selected at
     * 2, it becomes 3 and resolveIp then returns 3 % 3 = A. A report for an ip that is no longer
     * selected changes nothing, so repeated reports of one failure advance the index once.
     */
    public void reportFailure(String domain, String ip, boolean success)
    {
        if (TextUtils.isEmpty(domain) || success || TextUtils.isEmpty(ip))
        {
            return;
        }
 
        int networkKey = NetworkState.getNetworkType();

        Map<Integer, IPBucket> buckets = getIpMap(domain);
        lock.writeLock().lock();
        try
        {
            if (buckets != null)
            {
                IPBucket b = buckets.get(networkKey);
                if (b != null && b.ips != null)
                {
                    // With no selection yet, the index first points at the failed ip, so that ip
                    // is the one skipped.
                    if (b.getSelectedIndex() < 0)
                    {
                        b.selectIndexByIp(ip);
                    }
                    IPInfo ipInfo = b.ips.get(b.getSelectedIndexOrRandom() % b.ips.size());
                    if (ip.equals(ipInfo.ip))
                    {
                        b.setSelectedIndex(b.getSelectedIndexOrRandom() + 1);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            LogFacade.info("IPConfigStrategy", "", e);
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /**
     * Answers true from the cache when it holds this ip. Otherwise it scans the network's bucket,
     * or the fallback bucket if the network has none; only found ips are cached, so a miss rescans
     * every time.
     */
    public boolean containsIp(String domain, String ip)
    {
        boolean find = false;
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ip))
        {
            return find;
        }

        int networkKey = NetworkState.getNetworkType();
        String key = domain + "_" + networkKey;
        String cacheIp = selectedIpCache.get(key);
        if (ip.equals(cacheIp))
        {
            return true;
        }
        Map<Integer, IPBucket> buckets = getIpMap(domain);
        lock.readLock().lock();
        try
        {
            if (buckets != null)
            {
                IPBucket b = buckets.get(networkKey);
                if (b == null && fallbackKey != -1)
                {
                    b = buckets.get(fallbackKey);
                }
                if (b != null && b.ips != null)
                {
                    for (IPInfo ipInfo : b.ips)
                    {
                        if (ip.equals(ipInfo.ip))
                        {
                            find = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            LogFacade.info("IPConfigStrategy", "", e);
        }
        finally
        {
            lock.readLock().unlock();
        }
        
        if (find)
        {
            selectedIpCache.put(key, ip);
        }
        
        return find;
    }

    /**
     * Returns the selected IP of the domain for the network key,
     * using the fallback key's bucket when the network has none.
     */
    protected String resolveIp(String domain, int networkKey, int fallback)
    {
        if (TextUtils.isEmpty(domain))
            return null;
        String selectedip = null;

        Map<Integer, IPBucket> buckets = getIpMap(domain);
        lock.readLock().lock();
        try
        {
            if (buckets != null)
            {
                IPBucket b = buckets.get(networkKey);
                if (b == null && fallback != -1)
                {
                    b = buckets.get(fallback);
                }
                if (b != null && b.ips != null && b.ips.size() > 0)
                {
                    // A selected index past the end wraps, so index 4 in a 3-entry list gives
                    // entry 1. The fallback bucket is used only when the network bucket is
                    // missing, not when it is empty.
                    int index = b.getSelectedIndexOrRandom() % b.ips.size();
                    IPInfo ipInfo = b.ips.get(index);
                    if (ipInfo != null)
                    {
                        selectedip = ipInfo.ip;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            LogFacade.info("IPConfigStrategy", "", e);
        }
        finally
        {
            lock.readLock().unlock();
        }

        return selectedip;
    }

}
