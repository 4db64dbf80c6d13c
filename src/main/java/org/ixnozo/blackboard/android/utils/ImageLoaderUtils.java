package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.common.module.skin.SkinResources;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Classroom;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils;

public class ImageLoaderUtils {

    public static void loadAvatar(Context context, String url, ImageView iv) {

        // The value is first converted to a download URL and then rewritten to its small thumbnail
        // form. The img_people drawable from SkinResources is shown while the image loads.
        url = VideoUrlUtils.toDownloadUrl(url);
        url = UrlAdapter.thumbnailBySize(url, UrlAdapter.Size.SMALL);
        ImageLoader.getInstance().loadWithDrawablePlaceholder(context, url, SkinResources.getInstance().getDrawable2(R.drawable.img_people), iv);
    }

    public static void setDrawableResource(int resId, ImageView imageView) {
        // Takes the drawable from SkinResources rather than from a Context, unlike
        // loadDrawableResource.
        imageView.setImageDrawable(SkinResources.getInstance().getDrawable2(resId));
    }

    public static void loadClassImage(final Context context, String url, ImageView iv) {
        url = VideoUrlUtils.toDownloadUrl(url);
        url = UrlAdapter.thumbnailBySize(url, UrlAdapter.Size.SMALL);
        ImageLoader.getInstance().loadWithPlaceholder(context, url, R.drawable.img_class, iv);
    }

    public static void loadDrawableResource(final Context context, int resId, ImageView iv) {

        try {
            // An id that matches no drawable throws NotFoundException. That case falls back to
            // img_class and logs the stack trace.
            iv.setImageDrawable(ContextCompat.getDrawable(context, resId));
        } catch (Resources.NotFoundException e) {
            iv.setImageResource(R.drawable.img_class);
            Logger2.logStackTrace(e);
        }
    }

    public static void loadBadge(final Context context, final String key, Classroom.BadgeType badgeType, ImageView iv) {

        // An empty key shows the default class drawable. A key containing "http" is loaded as a
        // user-supplied image URL. Otherwise, a BUILTIN badge type resolves the key as a drawable
        // name in this package, and any other type loads the key as a URL.
        if(StringUtils.isEmpty(key)) {
            loadDrawableResource(context, R.drawable.img_class, iv);
        } else if(key.contains("http")){ // 用户自定义
            loadClassImage(context, key, iv);
        } else { // 系统内置
            if(badgeType == Classroom.BadgeType.BUILTIN) { // 内置徽章
                // getIdentifier returns 0 when no drawable with that name exists, and the next
                // lines map 0 to img_class.
                int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
                // Clears any bitmap left from an earlier load before the drawable is set.
                iv.setImageBitmap(null);
                loadDrawableResource(context, resId == 0 ? R.drawable.img_class : resId, iv);
            } else {
                loadClassImage(context, key, iv);
            }
        }
    }

    public static void loadPartyLogo(Context context, String iconUrl, ImageView iv) {
        loadImage(context, iconUrl, iv, R.drawable.img_party_logo);
    }

    public static void loadImage(Context context, String url, ImageView iv, int placeholder) {
        url = VideoUrlUtils.toDownloadUrl(url);
        // A non-empty value starting with "/" is treated as an absolute local path. Glide loads it
        // as a File with no animation, caching only the decoded resource. Anything else, including
        // an empty value, goes to ImageLoader with the placeholder resource.
        if(!TextUtils.isEmpty(url) && url.startsWith("/")) {
            RequestOptions options =  new RequestOptions()
                    .placeholder(SkinResources.getInstance().getDrawable2(placeholder))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(new File(url)).apply(options).into(iv);
        } else {
            ImageLoader.getInstance().loadWithPlaceholder(context, url, placeholder, iv);
        }
    }

    public static void loadImageResource(Context context, int resource, ImageView imageView){
        ImageLoader.getInstance().loadResourceDirect(context, resource, imageView);
    }

    public static void loadBitmap(Context context, String url, int placeholder, Target target) {
        url = VideoUrlUtils.toDownloadUrl(url);
        // The same resource id serves as placeholder and as error image, so a failed load also
        // leaves it on the target.
        RequestOptions options =  new RequestOptions()
                .placeholder(placeholder)
                .dontAnimate()
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).asBitmap().load(url).apply(options).into(target);
    }


}
