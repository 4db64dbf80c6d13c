package org.ixnozo.blackboard.android.features.xp.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talroro.imageloader.ImageLoader;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.ixravel.commons.UrlAdapter;

import java.io.File;
import java.io.IOException;

import org.ixnozo.blackboard.android.features.xp.helper.XpExtensionsKt;
import org.ixnozo.blackboard.android.features.xp.host.XpContextKt;
import org.ixnozo.blackboard.android.features.xp.host.XpPageHost;
import org.ixnozo.blackboard.android.features.xp.host.XpPagePresenter;

public class XpImageLoaderAdapter implements IWXImgLoaderAdapter {
    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        // Nothing is done here, not even clearing, when the view is null or has no layout params.
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        // Clearing the bitmap keeps a reused view from showing its previous image.
        if (TextUtils.isEmpty(url)) {
            view.setImageBitmap(null);
            return;
        }
        if (url.startsWith("file://")) {
            // Local files are only shown when they exist inside the page's cache directory
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            Context context = view.getContext();
            XpPageHost host = XpContextKt.getXpHost(context);
            XpPagePresenter presenter = XpContextKt.getXpTopChild(context);
            File cache = null;
            // The cache is only looked up when both the host and the top child are found from the
            // view's context. Otherwise the image is cleared below.
            if (host != null && presenter != null) {
                cache = XpExtensionsKt.getXpCache(host);
            }
            if (cache == null || path == null) {
                view.setImageBitmap(null);
                return;
            }
            File file;
            try {
                // Both paths are canonicalised so that ".." segments and symlinks are resolved
                // before comparing. For example, cache /d/c with path /d/c/../x.png resolves to
                // /d/x.png and fails the prefix check.
                File base = cache.getCanonicalFile();
                file = new File(path).getCanonicalFile();
                // The trailing separator stops sibling names from matching. With base /d/c, the
                // path /d/c2/a.png fails because it does not start with "/d/c/". The cache
                // directory itself also fails.
                if (!file.getPath().startsWith(base.getPath() + File.separator)) {
                    view.setImageBitmap(null);
                    return;
                }
            } catch (IOException e) {
                view.setImageBitmap(null);
                return;
            }
            // Runs on the canonical file, so directories and missing targets both clear the image.
            if (!file.exists() || !file.isFile()) {
                view.setImageBitmap(null);
                return;
            }
            // Loads from the canonical file rather than the original URL, so the loader reads
            // exactly the path that was checked.
            ImageLoader.getInstance().load(view.getContext(), Uri.fromFile(file).toString(), view);
        } else {
            ImageLoader.getInstance().load(view.getContext(), UrlAdapter.convertTencentUrl(url), view);
        }
    }
}
