// Stand-in for CacheWebView (ren.yale.android:cachewebviewlib): WebViewCacheInterceptor and its Builder.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Keeps its builder only; the library's interceptor also serves WebView requests from its cache.
 */
public class WebViewCacheInterceptor {
    private final Builder builder;

    WebViewCacheInterceptor(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final Context context;
        private CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        private boolean debug = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            if (config != null) {
                this.cacheExtensionConfig = config;
            }
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
