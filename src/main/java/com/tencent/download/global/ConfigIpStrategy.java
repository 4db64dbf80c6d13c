/*
 * Resolves a host's IP from the addresses ConfigManager has cached for a URL, picking one by route
 * mode. Direct takes the first address; any other mode, including a null mode, takes the second
 * when present and otherwise the first.
 */
package com.tencent.download.global;

import android.text.TextUtils;

import com.tencent.download.core.strategy.HostStrategy;

public class ConfigIpStrategy extends HostStrategy {
    public static enum RouteMode {
        Direct,//用户接入
        Backup,//备份接入
    }

    private RouteMode mode;

    public ConfigIpStrategy(String host, RouteMode mode) {
        super(host);
        this.mode = mode;
    }

    @Override
    protected String resolveIp(String url, int port, int phase) {
        // getName() is passed as the app id. Null or empty means the URL is blacklisted or nothing
        // is cached yet, in which case getBestIp has already queued a fetch; port and phase are
        // not used.
        String cfgIps = ConfigManager.getInstance().getBestIp(getName(), url);

        if (TextUtils.isEmpty(cfgIps)) {
            return null;
        }

	    // The cached string ends with a comma, as in "a,b,", and split drops trailing empty
	    // strings, giving ["a", "b"].
	    String[] cell = cfgIps.split(",");
	    if (cell != null && cell.length > 0) {
		    if (this.mode != RouteMode.Direct && cell.length > 1) {
			    return cell[1];
		    }

		    return cell[0];
	    }

        return null;
    }
}
