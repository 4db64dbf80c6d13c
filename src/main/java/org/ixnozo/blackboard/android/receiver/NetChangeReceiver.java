/*
 * Tracks whether the device has a network connection, and of what type, in static state shared by
 * every caller. register() puts a single receiver instance on the application context for two
 * connectivity actions. Each matching broadcast recomputes the connected flag with
 * isAnyNetworkConnected and the network type with getNetType. It then pushes the result to every
 * registered NetStateListener. isConnected() returns only the cached flag, while getNetType and
 * isAnyNetworkConnected query ConnectivityManager directly and work without registration.
 */
package org.ixnozo.blackboard.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixravel.commons.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化监听的BroadcastReceiver
 */
public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object. onReceive also overwrites it with whichever receiver object the system delivers the
     * broadcast to.
     */
    private static volatile BroadcastReceiver instance;
    /**
     * Set only while connected and left unchanged on disconnect, so it keeps the last known type.
     * It stays null until the first broadcast that finds a connection.
     */
    private static NetType netType;
    /**
     * Stays false until the first matching broadcast has been processed, so isConnected reports
     * false right after register.
     */
    private static boolean connected;

    /**
     * Copy-on-write lets addListener run while notifyListeners is looping. A listener added
     * mid-loop is not notified in that round, because the loop reads the size once.
     */
    private static List<NetStateListener> listeners = new CopyOnWriteArrayList<>();

    private static BroadcastReceiver getInstance() {
        if (instance == null) {
            synchronized (NetChangeReceiver.class) {
                if (instance == null) {
                    instance = new NetChangeReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * 网络是否连接上
     */
    public static boolean isConnected() {
        return NetChangeReceiver.connected;
    }

    /**
     * 添加监听器
     *
     * @param listener 网络状态变化监听器
     */
    public static void addListener(NetStateListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * 注册Receiver
     *
     * @param ctx Context对象
     */
    public static void register(final Context ctx) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW);
        filter.addAction(ACTION_OLD);
        // Registering on the application context ties the receiver to the application rather than
        // to the context passed in.
        ctx.getApplicationContext().registerReceiver(getInstance(), filter);
    }

    private static final String ACTION_OLD = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String ACTION_NEW = "com.ixravel.netstatus.CONNECTIVITY_CHANGE";

    /**
     * 获取网络类型
     *
     * @param context Context对像
     * @return 网络类型
     */
    public static NetType getNetType(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return NetType.NONE;
        }
        NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return NetType.NONE;
        }
        int nType = activeNetworkInfo.getType();
        // Mobile networks are split by their lowercased extra info, for example "CMNET" becomes
        // "cmnet" and maps to CMNET. Any other value, including null extra info, maps to CMWAP.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = activeNetworkInfo.getExtraInfo();
            String nTypeName = extraInfo == null ? null : extraInfo.toLowerCase(Locale.getDefault());
            return "cmnet".equals(nTypeName) ? NetType.CMNET : NetType.CMWAP;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        // Any active type other than mobile or Wi-Fi also yields NONE.
        return NetType.NONE;
    }

    /**
     * 是否有任意网络已连接
     *
     * @param ctx Context对象
     * @return true: 有可用网络
     * false: 无可用网络
     */
    public static boolean isAnyNetworkConnected(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Checks every network, not only the active one, so this can return true while getNetType
        // returns NONE for lack of an active network.
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The object the system calls becomes the shared instance from here on.
        instance = this;
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equalsIgnoreCase(ACTION_OLD) ||
                intent.getAction().equalsIgnoreCase(ACTION_NEW)) {
            try {
                if (!isAnyNetworkConnected(ctx)) {
                    connected = false;
                } else {
                    connected = true;
                    netType = getNetType(ctx);
                }
            } catch (Exception ex) {
                Logger2.logStackTrace(ex);
                // On any exception the state is treated as connected and netType keeps its
                // previous value. Listeners then get onNetTypeChanged with that old, possibly
                // null, type.
                connected = true;
            }
            notifyListeners();
        }
    }

    /**
     * 广播网络变化消息给所有的监听器
     */
    private void notifyListeners() {
        if (listeners.isEmpty()) {
            return;
        }
        for (int i = 0, size = listeners.size(); i < size; i++) {
            NetStateListener listener = listeners.get(i);
            if (null == listener) {
                continue;
            }
            // Every listener in one round gets the same callback, chosen from the flag that
            // onReceive has just set.
            if (isConnected()) {
                listener.onNetTypeChanged(netType);
            } else {
                listener.onDisconnected();
            }
        }
    }

    /**
     * 网络类型
     */
    public enum NetType {WIFI, CMNET, CMWAP, NONE}

    /**
     * 网络状态变化监听器
     */
    public interface NetStateListener {
        /**
         * 无网络回调
         */
        void onDisconnected();

        /**
         * 网络类型变化回调
         *
         * @param type 网络类型
         */
        void onNetTypeChanged(NetType type);
    }

}
