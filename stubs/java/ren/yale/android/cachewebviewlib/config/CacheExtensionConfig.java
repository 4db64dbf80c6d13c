// Stand-in for CacheWebView (ren.yale.android:cachewebviewlib): CacheExtensionConfig, the file extensions the WebView cache keeps.
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        for (String e : new String[]{"html", "htm", "js", "ico", "css", "png", "jpg", "jpeg", "gif", "bmp", "ttf",
                "woff", "woff2", "otf", "eot", "svg", "xml", "swf", "txt", "text", "conf", "webp"}) {
            extensions.add(e);
        }
    }

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(extension);
        return this;
    }
}
