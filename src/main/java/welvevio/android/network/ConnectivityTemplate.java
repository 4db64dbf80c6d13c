package welvevio.android.network;

/** 网络连接状态配置文件 */
public interface ConnectivityTemplate {
	
	/**
	 * 获取当前所使用的网络连接类型，如果没有网络，则返回-1
	 * 
	 * @return
	 */
	int getConnectionType();

	/**
	 * 流量网络连接？
	 * 
	 * @return
	 */
	boolean isCellularType();

	/**
	 * 当前网络是否已连接？
	 * 
	 * @return
	 */
	boolean isNetworkConnected();

	/**
	 * wifi网络连接？
	 * 
	 * @return
	 */
	boolean isWifiType();

}
