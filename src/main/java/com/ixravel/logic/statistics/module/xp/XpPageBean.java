/*
 * One page entry in XpConfig's path, holding the page name, an integer key and that page's title
 * configuration. Entries are built from JSON by from, and XpConfig.getPageBean finds them by page
 * name. check accepts an entry only when its page is non-empty.
 */
package com.ixravel.logic.statistics.module.xp;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.function.Checker;

import org.json.JSONObject;

public class XpPageBean implements Checker {
    private String page;
    private int key;
    private XpPageTitleConfig xpPageTitleConfig;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public XpPageTitleConfig getXpPageTitleConfig() {
        return xpPageTitleConfig;
    }

    public void setXpPageTitleConfig(XpPageTitleConfig xpPageTitleConfig) {
        this.xpPageTitleConfig = xpPageTitleConfig;
    }

    public static XpPageBean from(JSONObject jsonObject){
        XpPageBean xpPageBean = new XpPageBean();
        xpPageBean.setPage(SafeJson.optStringOrEmpty(jsonObject, "page"));
        xpPageBean.setKey(SafeJson.optIntOrMinusOne(jsonObject, "key"));
        // The "config" object is handed to XpPageTitleConfig.from, so the title configuration is
        // built even when the page entry has no "config" key.
        xpPageBean.setXpPageTitleConfig(XpPageTitleConfig.from(SafeJson.optJsonObject(jsonObject, "config")));
        return xpPageBean;
    }

    @Override
    public boolean check() {
        return StringUtils.isNotEmpty(page);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        XpPageBean that = (XpPageBean) o;
        // Two entries are equal only when both key and page match, so an entry's title
        // configuration does not affect equality. Example: key 2 with page "a" and key 3 with page
        // "a" are not equal.
        return !(this.key != that.key || !StringUtils.equalsNullSafe(page, that.page));

    }
}
