/*
 * Maps a host to an alternative port, taken from a per-host port list and chosen as the entry
 * after the current port. findPorts first checks portCache for the exact host. Failing that, it
 * matches the host against patternMap, reads that key's list from portMap and caches any hit under
 * the host name. One ReentrantReadWriteLock guards all three maps: lookups share the read lock and
 * only cache inserts take the write lock.
 */
package com.tencent.download.core.strategy;

import android.text.TextUtils;

import com.tencent.download.core.common.UrlUtils;
import com.tencent.download.module.base.LogFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

public class PortStrategy {
	private Map<String, List<Integer>> portCache = new HashMap<String, List<Integer>>();

	private Map<String, List<Integer>> portMap = new HashMap<String, List<Integer>>();

	private Map<String, Pattern> patternMap = new HashMap<String, Pattern>();

	/**
	 * Returns null for an empty host or when neither the cache nor any pattern yields a list; an
	 * exception during lookup is logged and also gives null.
	 */
	private List<Integer> findPorts(String host) {

		if (TextUtils.isEmpty(host)) {
			return null;
		}

		List<Integer> ports = null;
		boolean match = false;
		lock.readLock().lock();

		try {

			// Only non-null lists are ever cached, so a host that no pattern matches is tested
			// against every pattern again on each call.
			if (portCache.containsKey(host)) {
				ports = portCache.get(host);
				match = true;

			} else {
				String matchHost = matchHost(host);

				if (!TextUtils.isEmpty(matchHost) && portMap.containsKey(matchHost)) {
					ports = portMap.get(matchHost);
				}

			}

		} catch (Throwable ignored) {
			LogFacade.info("PortConfigStrategy", "", ignored);
		} finally {
			lock.readLock().unlock();
		}

		// The read lock has been released before this write lock is taken, because a
		// ReentrantReadWriteLock cannot upgrade a held read lock and the thread would block
		// forever; two threads reaching here for one host just put the same list twice.
		if (!match && ports != null) {

			try {
				lock.writeLock().lock();
				portCache.put(host, ports);

			} finally {
				lock.writeLock().unlock();
			}
		}

		return ports;
	}

	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Returns the key of the first pattern UrlUtils.matches accepts; HashMap iteration order is
	 * unspecified, so when several patterns match one host, which key wins is not defined. Callers
	 * hold the read lock.
	 */
	private String matchHost(String host) {
		if (TextUtils.isEmpty(host)) {
			return null;
		}

		String matchHost = null;

		for (Map.Entry<String, Pattern> entry : patternMap.entrySet()) {

			String key = entry.getKey();
			Pattern value = entry.getValue();

			if (UrlUtils.matches(value, host)) {
				matchHost = key;
				break;
			}
		}

		return matchHost;
	}

	/**
	 * A non-positive port or empty host returns DefaultPort, and a host with no non-empty list
	 * returns -1. Otherwise the entry after the given port is returned, wrapping around: for
	 * [8080, 443, 80], 443 gives 80, 80 gives 8080, and an unlisted 9000 is treated as index 0 and
	 * gives 443.
	 */
	public final int getPort(String host, int port) {
		if (port <= 0 || TextUtils.isEmpty(host)) {
			return DefaultPort;
		}

		final List<Integer> ports = findPorts(host);

		if (ports != null && ports.size() > 0) {
			try {
				lock.readLock().lock();

				int n = ports.indexOf(new Integer(port));
				if (n < 0) {
					n = 0;
				}

				return ports.get((n + 1) % ports.size());

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				lock.readLock().unlock();
			}
		}

		return -1;
	}

	public static final int DefaultPort = 80;

	/**
	 * True whenever a list is found, even an empty one, for which getPort still returns -1.
	 */
	public final boolean hasPorts(String host) {
		return TextUtils.isEmpty(host) ? false : findPorts(host) != null;
	}
}
