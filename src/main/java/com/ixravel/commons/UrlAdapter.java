/*
 * Rewrites media URLs by adding or replacing storage-service query parameters. It chooses
 * thumbnails and resizes by host substring, adds crops for a fixed set of hosts, builds video
 * snapshots, remaps hosts in convertTencentUrl and adds a login token in withToken.
 * thumbnailBySize and thumbnailByWidth pick a square side, and all sizing goes through ossResize.
 * withToken and cropImage read AppConfig.instance, so it must be set first.
 */
package com.ixravel.commons;

import com.ixravel.logic.entity.Myself;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UrlAdapter {
    public enum Size {
        ORIGINAL, MIDDLE, SMALL, PREVIEW
    }

    /**
     * Square sides: SMALL 180, MIDDLE 360, PREVIEW 1080; ORIGINAL returns the url unchanged.
     */
    public static String thumbnailBySize(String url, Size size) {
        switch (size) {
            case ORIGINAL: {
                return url;
            }
            case SMALL: {
                return thumbnailSquare(url, 180);
            }
            case MIDDLE: {
                return thumbnailSquare(url, 360);
            }
            case PREVIEW: {
                return thumbnailSquare(url, 1080);
            }
            default: {
                return url;
            }
        }
    }

    public static String thumbnailByWidth(String url, int width) {
        // The side is 1.5 times the width, capped at 640; e.g. 200 gives 300 and 500 gives 640. A
        // non-positive side later becomes 160.
        int side = (int) Math.min(width * 1.5, 640.0);
        return thumbnailSquare(url, side);
    }

    public static String thumbnailSquare(String url, int side) {
        return ossResize(url, side, side);
    }

    /**
     * Oss 图片压缩
     *
     * @param url    图片地址
     * @param width  需求压缩宽度
     * @param height 需求压缩高度
     * @return 压缩以后的图片
     */
    public static String ossResize(String url, int width, int height) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        if (width <= 0) {
            width = 160;
        }
        if (height <= 0) {
            height = 160;
        }
        // imageMogr2 takes a single side, the larger dimension, e.g. 300 by 200 gives 300fx; the
        // other branches use both dimensions.
        int side = Math.max(width, height);
        if (url.startsWith("http") || url.startsWith("https")) {
            // The host checks run in this order, so a url that matches the first test never
            // reaches the later ones.
            if (url.contains("image.myqcloud.com")) { // 腾讯云对象存储,jpg
                int idx = url.indexOf(".jpg?");
                // An existing ".jpg?" query is cut off and replaced. Without one, the parameters
                // are appended only if no imageMogr2 parameter is already present.
                if (idx > 0) {
                    url = url.substring(0, idx)
                            + ".jpg?imageMogr2/thumbnail/" + side + "fx/format/jpg/interlace/0/quality/90";
                } else if (!url.contains("imageMogr2")) {
                    url += "?imageMogr2/thumbnail/" + side + "fx/format/jpg/interlace/0/quality/90";
                }
            } else if (url.contains("aliyuncs.com") ||
                    url.contains("pro-image") ||
                    url.contains("growth") ||
                    url.contains("filebag")) { // 阿里云对象存储
                int idx = url.indexOf("?");
                if (idx > 0) {
                    // Everything after the first "?" is dropped, so any earlier query is replaced
                    // by the resize parameter.
                    url = url.substring(0, idx) + "?x-oss-process=image/resize,m_mfit,h_" + height + ",w_" + width;
                } else {
                    url += "?x-oss-process=image/resize,m_mfit,h_" + height + ",w_" + width;
                }
            } else if (url.contains("classboard.example")) {
                // Only bare urls ending in ".jpg" get the parameter; other urls from this host are
                // returned unchanged.
                if (url.endsWith(".jpg")) {
                    url += "?x-oss-process=image/resize,m_mfit,h_" + height + ",w_" + width;
                }
            }
        }
        return url;
    }

    public static String videoSnapshot(String url) {
        // Other urls give "" rather than the input. An existing query is replaced by a snapshot
        // request at time zero.
        if (url.contains("pro-video.classboard")) {
            int idx = url.indexOf("?");
            if (idx > 0) {
                return url.substring(0, idx) + "?x-oss-process=video/snapshot,t_0,m_fast";
            }
            return url + "?x-oss-process=video/snapshot,t_0,m_fast";
        }
        return "";
    }

    /**
     * 将腾讯云 url 转成阿里云 oss 格式的 url
     */
    public static String convertTencentUrl(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        if (!path.contains("myqcloud.com")) {
            return path;
        }
        URL url;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            Logger2.logStackTrace(e);
            return path;
        }
        String urlPath = url.getPath();
        String host = url.getHost();
        if (StringUtils.isEmpty(host)) {
            return path;
        }
        String[] hosts = host.split("-");
        // The host must split on "-" into exactly two parts. The first part selects the target
        // host, and unmatched names return the input.
        if (hosts.length != 2) {
            return path;
        }
        String name = hosts[0];
        if (StringUtils.equals(name, "cbvideo")) {
            String resizeUrl = "https://tencent-cb-video.classboard.example" + urlPath;
            return appendOssResize(resizeUrl, url.getQuery());
        } else if (StringUtils.equals(name, "filebag") ||
                StringUtils.equals(name, "growthimage") || StringUtils.equals(name, "growth")) {
            String resizeUrl = "https://tencent-" + name + ".classboard.example" + urlPath;
            return appendOssResize(resizeUrl, url.getQuery());
        } else {
            return path;
        }
    }

    private static String appendOssResize(String resizeUrl, String query) {
        if (StringUtils.isEmpty(query)) {
            return resizeUrl;
        }
        int idx = query.indexOf("imageMogr2/thumbnail/");
        if (idx >= 0) {
            // 21 is the length of "imageMogr2/thumbnail/". For example,
            // "imageMogr2/thumbnail/360fx/format/jpg" yields "360" and then h_360,w_360. Without
            // "fx/" no parameter is added.
            String q21 = query.substring(idx + 21);
            idx = q21.indexOf("fx/");
            if (idx >= 0) {
                String q1 = q21.substring(0, idx);
                resizeUrl += "?x-oss-process=image/resize,m_mfit,h_" + q1 + ",w_" + q1;
            }
        }
        return resizeUrl;
    }

    public static String withToken(String url) {
        if (!url.startsWith("http")) {
            // A relative path is joined to the server base address with a "/".
            url = AppConfig.instance.serverConfig().getBaseAddress() + "/" + url;
        }
        // Appends with "&" when the url already has a query string, otherwise with "?".
        if (!url.contains("token=")) {
            url = url + (url.contains("?") ? "&" : "?") + "token=" + Myself.get().getToken();
        } else if (url.endsWith("token=")) {
            url = url + Myself.get().getToken();
        }
        return url;
    }

    public static String cropImage(String url, int x, int y, int width, int height) {
        if (url == null) {
            return "";
        }
        // Zero is allowed; any negative value throws before the host check.
        if (x < 0 || y < 0 || width < 0 || height < 0) {
            throw new IllegalArgumentException("params wrong");
        }
        if (!url.contains(AppConfig.instance.serverConfig().getOssImage().getDomainName()) &&
                !url.contains("pro-image.classboard.example") &&
                !url.contains("test-oss.classboard.example") &&
                !url.contains("pro-cb-image.oss-cn-hangzhou.example")) {
            return url;
        }
        // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale.
        url = String.format(Locale.ENGLISH, "%s?x-oss-process=image/crop,x_%d,y_%d,w_%d,h_%d", url, x, y, width, height);
        return url;
    }
}
