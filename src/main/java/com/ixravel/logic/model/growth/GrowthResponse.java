/*
 * Holds the banner and navigate lists of one growth response as a serializable bean, with no
 * parsing of its own.
 */
package com.ixravel.logic.model.growth;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:包含banner和navigate的bean
 */
public class GrowthResponse implements Serializable{

    /**
     * These match the two top-level keys in the sample JSON below.
     */
    public static final String BANNER = "banner";
    public static final String NAVIGATE = "navigate";

    //{"banner":[{},{}],"navigate":[{},{},{},{}]}
    private List<GrowthBannerBean> banner;
    private  List<GrowthNavigate> navigate;

    /**
     * The accessors are named after the element types rather than the fields; the lists are stored
     * and returned as given and stay null until set.
     */
    public List<GrowthBannerBean> getGrowthBannerBean() {
        return banner;
    }

    public void setGrowthBannerBean(List<GrowthBannerBean> banner) {
        this.banner = banner;
    }

    public List<GrowthNavigate> getGrowthNavigate() {
        return navigate;
    }

    public void setGrowthNavigate(List<GrowthNavigate> navigate) {
        this.navigate = navigate;
    }

    @Override
    public String toString() {
        return "GrowthResponse{" +
                "banner=" + banner +
                ", navigate=" + navigate +
                '}';
    }
}
