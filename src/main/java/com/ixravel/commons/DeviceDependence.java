package com.ixravel.commons;

import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.logic.entity.Device;

import java.util.List;

/**
 * What the app's settings give the screens: a view of {@link AppConfig#instance}, read at each call
 * so that it follows the settings once the session has built them.
 */
public final class DeviceDependence {

    public static final DeviceDependence current = new DeviceDependence();

    private DeviceDependence() {
    }

    private static AppConfig config() {
        return AppConfig.instance;
    }

    public HttpServerConfig getServerConfig() {
        return config().serverConfig();
    }

    public Device getDevice() {
        return config().device();
    }

    public Device.Type getDeviceType() {
        return config().deviceType();
    }

    public HttpServerConfig.Environment getEnvironment() {
        return config().environment();
    }

    /** The service accounts' user ids (the group ids of the current role and environment). */
    public List<String> getCustomUserIds() {
        return config().groupIds();
    }

    public Dispatcher getDataStore() {
        return config().dataStore();
    }

    public Dispatcher dataStore() {
        return config().dataStore();
    }

    public Dispatcher getTaskExecutor() {
        return config().dataStore();
    }

    /** The page that explains the desktop shortcuts of the programs. */
    public String getXpShortcutUrl() {
        return config().helpUrl();
    }
}
