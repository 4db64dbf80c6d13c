/*
 * Holds the parts of a link and joins them into one URL string that starts with the host from
 * AppConfig's server configuration.
 */
package com.ixravel.logic.statistics.link.xp;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;

/**
 * <p> Description  : XP link.</p>
 */
public class XpRouteUrl {
    /**
     *  跳转参数
     */
    private String params;

    private String buttonId;

    private String routeName;

    private String enter;

    private int code;

    private int lazyLoad = 1;
    private int isAlert = 1;

    public XpRouteUrl(String params, String buttonId, String routeName, String enter, int code) {
        this.params = params;
        this.buttonId = buttonId;
        this.routeName = routeName;
        this.enter = enter;
        this.code = code;
    }

    public String toUrl() {
        return AppConfig.instance.serverConfig().getXProgramHost()
        + ("?params=xp://" + params
                + (StringUtils.isEmpty(routeName)? "" : "&routeName=" + routeName)
                + (lazyLoad != 1? "" : "&__lazyLoad=" + lazyLoad)
                + (isAlert != 1? "" : "&isAlert=" + isAlert)
                + (StringUtils.isEmpty(enter)? "" : "&enter=" + enter)
                + (StringUtils.isEmpty(buttonId)? "" : ("&buttonId=" + buttonId)));
    }

}
