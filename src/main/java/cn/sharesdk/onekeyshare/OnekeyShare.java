package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;

/**
 * One-call sharing: collects title, text, links and image, then shares them on the platform set
 * with setPlatform, or, when none is set, lets the user pick an app to share with.
 */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private String platform;

    /** Sharing here never signs on to the platform first, so there is no single sign-on to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** The platform's NAME (e.g. Wechat.NAME); shared to directly, without asking. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        if (platform != null) {
            ShareParams params = new ShareParams();
            params.setTitle(title);
            params.setTitleUrl(titleUrl);
            params.setText(text);
            params.setImageUrl(imageUrl);
            params.setUrl(url);
            params.setSite(site);
            params.setSiteUrl(siteUrl);
            params.setShareType(url != null ? Platform.SHARE_WEBPAGE : Platform.SHARE_TEXT);
            ShareSDK.getPlatform(context, platform).share(params);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
