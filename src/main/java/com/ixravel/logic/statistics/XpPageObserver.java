/*
 * Ties an xp page's lifecycle to stay-time statistics and to publishing its title config. After
 * register adds it to an owner, each lifecycle event looks up the page bean by the owner's link.
 * ON_START publishes the bean's title config with its route set, ON_RESUME starts the stay timer
 * in StatisticTracker and ON_PAUSE ends it. parseRouteName is a separate helper that reads
 * routeName from a JSON string.
 */
package com.ixravel.logic.statistics;

import com.ixravel.CommonUtils;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.lifecircle.LifeCycleOwner;
import com.ixravel.core.lifecircle.Lifecycle;
import com.ixravel.core.lifecircle.LifecycleObserver;
import com.ixravel.logic.facade.XpUploadFacade;
import com.ixravel.logic.model.XpVersionInfo;
import com.ixravel.logic.statistics.link.LinkProvider;
import com.ixravel.logic.statistics.module.xp.XpConfig;
import com.ixravel.logic.statistics.module.xp.XpPageBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class XpPageObserver implements LifecycleObserver {

    /** xp版本信息 */
    private final XpVersionInfo versionInfo;

    /** xp页面信息 */
    private final XpConfig xpConfig;

    public XpPageObserver(XpVersionInfo versionInfo, XpConfig xpConfig) {
        /* 校验xp页面信息 */
        CommonUtils.ensureValid(xpConfig);

        // Both arguments must be non-null, and xpConfig is validated before that.
        this.versionInfo = CommonUtils.checkNotNull(versionInfo);
        this.xpConfig = CommonUtils.checkNotNull(xpConfig);
    }

    public void register(LifeCycleOwner lifeCycleOwner) {
        lifeCycleOwner.getLifeCycle().addObserver(this);
    }

    @Override
    public void observe(LifeCycleOwner owner, Lifecycle.LifecycleState event) {
        // An owner that cannot build a link throws on every event, because the page is looked up
        // by its link.
        if (!(owner instanceof LinkProvider)) {
            throw new IllegalStateException("To enable XpConfig on Xp, the lifecycleOwner should be instance of IXpDataProvider");
        }

        // 找到当前页面的配置
        LinkProvider linkDataProvider = (LinkProvider)owner;
        XpPageBean xpPageBean = xpConfig.getPageBean(linkDataProvider.buildLink());

        // Only ON_START publishes, and only for a page that has a title config.
        if (xpPageBean != null && xpPageBean.getXpPageTitleConfig() != null && event == Lifecycle.LifecycleState.ON_START) {
            xpPageBean.getXpPageTitleConfig().setRoute(linkDataProvider.buildLink());
            XpUploadFacade.getInstance().getTitleConfigSubject().getObserver().onNext(xpPageBean.getXpPageTitleConfig());
        }

        if (xpPageBean == null) {
            return;
        }
        /* 建立生命周期 */
        if (event == Lifecycle.LifecycleState.ON_RESUME) {
            // ON_RESUME and ON_PAUSE pair into one stay time per visible period, and startXpPage
            // ignores a repeated resume.
            StatisticTracker.startXpPage(xpPageBean);
        }
        if (event == Lifecycle.LifecycleState.ON_PAUSE) {
            StatisticTracker.endXpPage(xpPageBean);
        }
    }

    /**
     * 解析json中的routeName, 缺省为"/"
     */
    public static String parseRouteName(String routeName) {
        // Empty input returns null, invalid JSON is printed and returns null, and an object
        // without routeName gives "/".
        if (StringUtils.isEmpty(routeName)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(routeName);
            return SafeJson.optString2(jsonObject, "routeName", "/");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
