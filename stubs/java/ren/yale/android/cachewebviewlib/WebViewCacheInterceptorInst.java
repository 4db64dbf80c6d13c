// Stand-in for CacheWebView (ren.yale.android:cachewebviewlib): WebViewCacheInterceptorInst, the one interceptor.
package ren.yale.android.cachewebviewlib;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        if (builder != null) {
            // Sets up no WebView cache, unlike the library's init.
            interceptor = new WebViewCacheInterceptor(builder);
        }
    }
}
