/*
 * Parses the home banner endpoint into a list of HomeBanner beans read from the "data" array.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeBannerResponse extends HttpResponseData {

    /**
     * msg and status have setters, but parser never fills them, so after parsing they stay null
     * unless they are set separately.
     */
    private String          msg;
    private List<HomeBanner> data;
    private String          status;

    public void setMsg(String msg) {this.msg = msg;}

    public void setData(List<HomeBanner> data) {this.data = data;}

    public void setStatus(String status) {this.status = status;}

    public String getMsg() {return msg;}

    public List<HomeBanner> getData() {return data;}

    public String getStatus() {return status;}

    /**
     * Creates one HomeBanner for each array element and copies id, redirectUrl and tipUrl from
     * that element; the resulting list keeps the array's order.
     */
    public static HomeBannerResponse parser(JSONObject jsonObject) {
        HomeBannerResponse homeBannerResponse = new HomeBannerResponse();

        // The loop calls data.length() directly, so it expects optJsonArray to return an array for
        // "data".
        JSONArray data = SafeJson.optJsonArray(jsonObject, "data");

        List<HomeBanner> bannerList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            HomeBanner banner = new HomeBanner();
            JSONObject jsonObject1 = SafeJson.optJsonObject(data, i);
            banner.setId(SafeJson.optStringOrEmpty(jsonObject1, "id"));
            banner.setRedirectUrl(SafeJson.optStringOrEmpty(jsonObject1, "redirectUrl"));
            banner.setTipUrl(SafeJson.optStringOrEmpty(jsonObject1, "tipUrl"));
            bannerList.add(banner);
        }
        homeBannerResponse.setData(bannerList);

        return homeBannerResponse;
    }
}
