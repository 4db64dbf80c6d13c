// Stand-in for Apache/Taobao Weex SDK (WXSDKEngine): no JS engine here; registrations are kept.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();
    static final Map<String, Class<? extends WXComponent>> COMPONENTS = new HashMap<>();

    /**
     * Only stores the application and config in WXSDKManager; the Weex engine also starts its JS
     * framework here, which this stub does not.
     */
    public static void initialize(Application application, InitConfig config) {
        WXSDKManager.getInstance().init(application, config);
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name or class is null");
        }
        MODULES.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("component type or class is null");
        }
        COMPONENTS.put(type, componentClass);
        return true;
    }
}
