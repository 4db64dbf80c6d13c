/*
 * Exposes a web view with a JS bridge as a Weex component. The constructor builds an
 * XpWebViewContainer based on the scheme and authority of the Weex bundle URL. When the host view
 * is created, one bridge handler is registered per module name from WeexBootstrap. Each web-side
 * call becomes a Weex event named by its module field and tagged with a fresh reqId, and its reply
 * function waits until Weex JS answers through callback with that reqId. Property setters and JS
 * methods forward to the container through IWebView.
 */
package org.ixnozo.blackboard.android.features.xp.weex.component;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixnozo.blackboard.android.features.xp.weex.WeexBootstrap;
import org.ixnozo.blackboard.android.features.xp.widget.XpWebViewContainer;

@SuppressWarnings("ALL")
public  class WXBridge extends WXComponent {

  /**
   * Created in the constructor, so later methods can dereference it; getWebView returns it as
   * IWebView.
   */
  protected XpWebViewContainer wxBridgeView;

  /**
   * Action names matched by setAction.
   */
  public static final String GO_BACK="goBack";
  public static final String GO_FORWARD="goForward";
  public static final String RELOAD="reload";
  public static final String POST_MESSAGE="postMessage";

  /** 全局递增索引 */
  private static AtomicLong atomicLong = new AtomicLong(1);
  /**
   * Reply functions waiting for Weex JS, keyed by reqId; callback removes an entry when its reqId
   * comes back.
   */
  private Map<String, CallBackFunction> functions = new HashMap<>();

  /**
   * The instanceId argument is ignored; everything else goes to the main constructor.
   */
  @Deprecated
  public WXBridge(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
    this(instance, parent, isLazy, basicComponentData);
  }

  public WXBridge(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
    super(instance, parent, isLazy, basicComponentData);
    // Creates the container, which initComponentHostView, the setters and destroy all dereference.
    createWebView();
  }

  protected void createWebView() {
    String url = null;
    try {
      Uri uri = Uri.parse(WXSDKManager.getInstance().getSDKInstance(getInstanceId()).getBundleUrl());
      String scheme = uri.getScheme();
      String authority = uri.getAuthority();
      if (StringUtils.isNotEmpty(scheme) && StringUtils.isNotEmpty(authority)) {
        url = scheme + "://" + authority;
      }
    } catch (Exception e) {
      // Failures, including a missing SDK instance, are only logged, and the container then gets a
      // null url.
      Logger2.logStackTrace(e);
    }

    wxBridgeView = new XpWebViewContainer(getContext(), url);
  }

  @Override
  protected View initComponentHostView(Context context) {
    View hostView = wxBridgeView.getView();
    wxBridgeView.bindBridge(this);
    registerHandlers();
    return hostView;
  }

  private void registerHandlers() {
    for (final String module : WeexBootstrap.Companion.getModuleNames()) {
      BridgeWebView webView = wxBridgeView.getBridgeView();
      if (webView != null) {
        // The payload must be JSON with a string module field, which becomes the Weex event type;
        // without it the event is not fired and the reply function is never stored or called.
        webView.registerHandler(module, (data, function) -> {
          try {
            Map<String, Object> dataMap = JsonConverter.toMap(new JSONObject(data));
            Object object = dataMap.get("module");
            if (object instanceof String) {
              // Written into the event data so the Weex side can echo it back to callback.
              String id = String.valueOf(atomicLong.getAndIncrement());
              dataMap.put("reqId", id);
              functions.put(id, function);
              fireEvent((String) object, dataMap);
            }
          } catch (JSONException e) {
            // Malformed JSON is only logged, and the web caller gets no reply.
            Logger2.logStackTrace(e);
          }
        });
      }
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    BridgeWebView webView = wxBridgeView.getBridgeView();
    if (webView != null) {
      webView.d();
    }
    // The container is destroyed last, after the component and its bridge view.
    getWebView().destroy();
  }
  @Override
  protected boolean setProperty(String key, Object param) {
    // The three own keys return true even when the value cannot be converted, so such values never
    // reach the superclass; all other keys fall through to it.
    switch (key) {
      case "show-loading":
        Boolean showLoading = WXUtils.getBoolean(param, null);
        if (showLoading != null) {
          setShowLoading(showLoading);
        }
        return true;
      case "src":
        String url = WXUtils.getString(param, null);
        if (url != null) {
          setUrl(url);
        }
        return true;
      case "source":
        String source = WXUtils.getString(param, null);
        if (source != null) {
          setSource(source);
        }
        return true;
    }
    return super.setProperty(key, param);
  }

  @WXComponentProp(name = "show-loading")
  public void setShowLoading(boolean visibility) {
    getWebView().setShowLoading(visibility);
  }

  @WXComponentProp(name = "src")
  public void setUrl(String url) {
    // rewriteUri with type web lets the instance adjust the URL first; nothing loads while the URL
    // is empty or before the host view exists.
    if (!StringUtils.isEmpty(url) && getHostView() != null) {
      Uri rewrite = getInstance().rewriteUri(Uri.parse(url), "web");
      String finalUri = rewrite.toString();
      loadUrl(finalUri);
    }
  }

  @WXComponentProp(name = "source")
  public void setSource(String url) {
    // Like src, ignored when empty or when no host view exists yet.
    if (StringUtils.isNotEmpty(url) && getHostView() != null) {
      loadDataWithBaseURL(url);
    }
  }

  /**
   * Empty or unknown actions are ignored, and parms is used only by postMessage.
   */
  public void setAction(String action, Object parms) {
    if (StringUtils.isNotEmpty(action)) {
      switch (action) {
        case GO_BACK:
          goBack();
          break;
        case GO_FORWARD:
          goForward();
          break;
        case RELOAD:
          reload();
          break;
        case POST_MESSAGE:
          postMessage(parms);
          break;
      }
    }
  }

  private void loadUrl(String url) {
    getWebView().loadUrl(url);
  }

  private void loadDataWithBaseURL(String data) {
    getWebView().loadDataWithBaseURL(data);
  }

  @JSMethod
  public void reload() {
    getWebView().reload();
  }

  @JSMethod
  public void goForward() {
    getWebView().goForward();
  }

  @JSMethod
  public void goBack() {
    getWebView().goBack();
  }

  @JSMethod
  public void postMessage(Object parms) {
    getWebView().postMessage(parms);
  }

  /**
   * JS向Native回调
   *
   * @param data JS传入数据
   */
  @JSMethod
  public void callback(Object data) {
    // Expects text that parses as a JSON object with reqId and body, where body defaults to an
    // empty JSON object.
    try {
      JSONObject jsObject = new JSONObject(data.toString());
      String id = SafeJson.optStringOrEmpty(jsObject, "reqId");
      if (StringUtils.isEmpty(id)) {
        return;
      }

      String callbackData = SafeJson.optString2(jsObject, "body", "{}");
      // Removing the function means each reqId is answered at most once; repeated or unknown ids
      // do nothing.
      CallBackFunction function = functions.remove(id);
      if (function != null) {
        function.onCallBack(callbackData);
      }
    } catch (JSONException e) {
      Logger2.logStackTrace(e);
    }
  }

  @JSMethod
  public void startRefresh(Object data) {
    // Stays false when the JSON is invalid, so a bad payload stops pull refreshing.
    boolean startRefresh = false;
    try {
      JSONObject jsObject = new JSONObject(data.toString());
      startRefresh = SafeJson.optBoolean(jsObject, "startRefresh");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    wxBridgeView.setPullRefreshing(startRefresh);
  }

  /**
   * All web actions go through the container because it implements IWebView.
   */
  private IWebView getWebView() {
    return wxBridgeView;
  }
  @Override
  public void onActivityResume() {
    super.onActivityResume();
  }
  @Override
  public void onActivityPause() {
    super.onActivityPause();
  }
}
