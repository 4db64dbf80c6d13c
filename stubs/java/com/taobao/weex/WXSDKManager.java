// Stand-in for Apache/Taobao Weex SDK (WXSDKManager): keeps the live instances by id.
package com.taobao.weex;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    private Application application;
    private InitConfig config;

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    void init(Application application, InitConfig config) {
        this.application = application;
        this.config = config;
    }

    void add(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    void remove(WXSDKInstance instance) {
        instances.remove(instance.getInstanceId());
    }

    public WXSDKInstance getSDKInstance(String id) {
        return id == null ? null : instances.get(id);
    }
}
