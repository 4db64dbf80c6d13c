/*
 * Configuration for one app and short version, built from JSON by from. It holds a list of page
 * entries that getPageBean searches by page name. The path list is parsed through ListParser with
 * XpPageBean::from.
 */
package com.ixravel.logic.statistics.module.xp;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.function.Checker;
import com.ixravel.logic.http.packet.parser.ListParser;

import java.util.List;

import org.json.JSONObject;

public class XpConfig implements Checker {
    private String appId;

    private String shortVersion;

    private List<XpPageBean> path;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getShortVersion() {
        return shortVersion;
    }

    public void setShortVersion(String shortVersion) {
        this.shortVersion = shortVersion;
    }

    public List<XpPageBean> getPath() {
        return path;
    }

    public void setPath(List<XpPageBean> path) {
        this.path = path;
    }

    @Override
    public boolean check() {
        // Only appId and shortVersion are checked; a null or empty path still passes.
        return StringUtils.isNotEmpty(appId) && StringUtils.isNotEmpty(shortVersion);
    }


    /**
     * Each field is read with a SafeJson helper, so the shape of missing keys depends on those
     * helpers and on ListParser.
     */
    public static XpConfig from(JSONObject jsonObject){
        XpConfig xpConfig = new XpConfig();
        xpConfig.setAppId(SafeJson.optStringOrEmpty(jsonObject, "appId"));
        xpConfig.setShortVersion(SafeJson.optStringOrEmpty(jsonObject, "shortVersion"));
        xpConfig.setPath(ListParser.parseList(SafeJson.optJsonArray(jsonObject, "path"), XpPageBean::from));
        return xpConfig;
    }

    /**
     * A linear scan where the first entry whose page equals the argument wins, so a later
     * duplicate page is never returned. It returns null for a null or empty path, an empty page
     * argument, or no match.
     */
    public XpPageBean getPageBean(String page){
        if (path == null || path.isEmpty() || StringUtils.isEmpty(page)){
            return null;
        }
        for (XpPageBean xpPageBean: path){
            if (StringUtils.equalsNullSafe(page, xpPageBean.getPage())){
                return xpPageBean;
            }
        }
        return null;
    }
}
