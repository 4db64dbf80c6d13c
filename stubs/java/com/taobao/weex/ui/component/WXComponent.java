// Stand-in for Apache/Taobao Weex SDK (WXComponent). Events go to the page's JS, which does not run here.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this.instance = instance;
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public String getInstanceId() {
        return instance.getInstanceId();
    }

    public Context getContext() {
        return instance.getContext();
    }

    /**
     * Always null in this stub, since nothing calls initComponentHostView, while Weex stores the
     * view that method returns when it creates the component.
     */
    public T getHostView() {
        return hostView;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    protected boolean setProperty(String key, Object param) {
        return false;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void destroy() {
        hostView = null;
    }
}
