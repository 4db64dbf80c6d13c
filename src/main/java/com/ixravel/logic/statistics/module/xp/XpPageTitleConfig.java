/*
 * Display settings for one page: swipe and navigation-bar flags, background, route and title. from
 * reads the flags with a default of false and the background and title with a default of "". route
 * is left unset by from, so it stays null until setRoute is called.
 */
package com.ixravel.logic.statistics.module.xp;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class XpPageTitleConfig {
    /**
     * Both flags start false, which matches the defaults from passes when their keys are absent.
     */
    private boolean disableSwipe = false;
    private boolean hideNavigationBar = false;
    private String background;
    private String route;
    private String title;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public boolean isHideNavigationBar() {
        return hideNavigationBar;
    }

    public void setHideNavigationBar(boolean hideNavigationBar) {
        this.hideNavigationBar = hideNavigationBar;
    }

    public boolean isDisableSwipe() {
        return disableSwipe;
    }

    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    /**
     * Example: {"title":"Home","hideNavigationBar":true} gives hideNavigationBar true,
     * disableSwipe false, background "" and title "Home".
     */
    public static XpPageTitleConfig from(JSONObject jsonObject){
        XpPageTitleConfig xpPageTitleConfig = new XpPageTitleConfig();
        xpPageTitleConfig.setDisableSwipe(SafeJson.optBoolean(jsonObject, "disableSwipe", false));
        xpPageTitleConfig.setHideNavigationBar(SafeJson.optBoolean(jsonObject, "hideNavigationBar", false));
        xpPageTitleConfig.setBackground(SafeJson.optString(jsonObject, "background", ""));
        xpPageTitleConfig.setTitle(SafeJson.optString(jsonObject, "title", ""));
        return xpPageTitleConfig;
    }
}
