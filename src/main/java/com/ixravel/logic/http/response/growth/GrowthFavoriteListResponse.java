/*
 * Holds the favorites list as a plain bean: with no parsing constructor, the list stays null until
 * setList supplies it, and getList returns that same list.
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.growth.GrowthFavoriteBean;

import java.util.List;

/**
 * 收藏列表
 */
public class GrowthFavoriteListResponse extends HttpResponseData {

    private List<GrowthFavoriteBean> list;

    public List<GrowthFavoriteBean> getList() {
        return list;
    }

    public void setList(List<GrowthFavoriteBean> list) {
        this.list = list;
    }
}
