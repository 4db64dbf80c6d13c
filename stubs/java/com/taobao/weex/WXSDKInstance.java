// Stand-in for Apache/Taobao Weex SDK (WXSDKInstance). There is no JS engine here: a page never renders, so
// no render callback is ever reported; the instance keeps its state and lifecycle.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger IDS = new AtomicInteger(1);

    private final String instanceId = String.valueOf(IDS.getAndIncrement());
    private Context context;
    private String bundleUrl;
    private boolean trackComponent;
    private RenderContainer renderContainer;
    private IWXRenderListener renderListener;
    private NestedInstanceInterceptor nestedInstanceInterceptor;
    private WXComponent rootComponent;
    private boolean destroyed;

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    public WXSDKInstance(Context context) {
        this.context = context;
        WXSDKManager.getInstance().add(this);
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Context getContext() {
        return context;
    }

    public WXComponent getRootComponent() {
        return rootComponent;
    }

    public void setRenderContainer(RenderContainer container) {
        this.renderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        this.nestedInstanceInterceptor = interceptor;
    }

    public void setBundleUrl(String url) {
        this.bundleUrl = url;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void setTrackComponent(boolean trackComponent) {
        this.trackComponent = trackComponent;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        this.bundleUrl = url;
    }

    /** Resolves a relative uri against the bundle url. */
    public Uri rewriteUri(Uri uri, String type) {
        // The type argument is ignored here, and the uri is resolved directly with java.net.URI
        // against the bundle url, whereas Weex passes the uri and type to its URI adapter.
        if (uri.isRelative() && bundleUrl != null) {
            return Uri.parse(java.net.URI.create(bundleUrl).resolve(uri.toString()).toString());
        }
        return uri;
    }

    /**
     * These lifecycle callbacks are empty in this stub, while Weex forwards them to the instance's
     * modules and components, so their hooks are not reached from here.
     */
    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            WXSDKManager.getInstance().remove(this);
            renderListener = null;
            nestedInstanceInterceptor = null;
            rootComponent = null;
        }
    }
}
