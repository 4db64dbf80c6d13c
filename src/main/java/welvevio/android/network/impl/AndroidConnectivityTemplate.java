/*
 * Answers network-state queries through the ConnectivityManager injected into connectivityManager,
 * which has to be set before any query runs. The context is only checked for null, and a null
 * context makes every query report no network (-1 or false). The Wi-Fi and cellular checks require
 * three things: the per-type network info exists and is available, some active network is
 * available, and the active network's type equals the one asked for.
 */
package welvevio.android.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import welvevio.android.injection.Autowired;
import welvevio.android.network.ConnectivityTemplate;

public class AndroidConnectivityTemplate implements ConnectivityTemplate {

	/**
	 * 网络管理器
	 */
	@Autowired
	protected ConnectivityManager connectivityManager;

	/**
	 * 安卓程序上下文对象
	 */
	private Context context;

	/**
	 * 创建安卓网络连接状态对象
	 * 
	 * @param context
	 */
	public AndroidConnectivityTemplate(Context context) {
		this.context = context;
	}

	/**
	 * 获取当前网络连接类型
	 */
	@Override
	public int getConnectionType() {
		if (context != null) {
			// Only the active network counts, so a Wi-Fi radio that is up while traffic goes over
			// mobile still yields TYPE_MOBILE.
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

			if (activeNetwork != null && activeNetwork.isAvailable())
				return activeNetwork.getType();

		}
		return -1;
	}

	/**
	 * 是否流量连接？
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean isCellularType() {
		if (context == null)
			return false;

		NetworkInfo mNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Example: mobile info is available but the active type is TYPE_WIFI, so the last test
		// fails and the result is false.
		return mNetwork != null && isNetworkConnected() && mNetwork.isAvailable()
				&& getConnectionType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 是否有网络连接？
	 */
	@Override
	public boolean isNetworkConnected() {
		if (context != null) {
			NetworkInfo network = connectivityManager.getActiveNetworkInfo();
			if (network != null)
				return network.isAvailable();

		}
		return false;
	}

	/**
	 * 是否wifi连接？
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean isWifiType() {
		if (context == null)
			return false;

		NetworkInfo mNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mNetwork != null && isNetworkConnected() && mNetwork.isAvailable()
				&& getConnectionType() == ConnectivityManager.TYPE_WIFI;
	}

}
