/*
 * Describes a request for one activity's info. The path joins activityId and getToken2() under
 * v2/activityInfo/find, the base URL is read from the owner facade's server config, and responses
 * are wrapped in ActivityResponse.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.JsonString;
import com.ixravel.core.packet.StatusCheckedPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.response.world.ActivityResponse;

class GrowthActivityFacade$1 extends StatusCheckedPacket {
    String activityId;

    GrowthActivityFacade owner;

    /**
     * 解析数据
     *
     * @param data 响应体数据
     * @return 响应对象
     */
    @Override
    public HttpResponseData parseResponse(JsonString data) {
        return parseActivity(data);
    }

    @Override
    public String getPath() {
        return "v2/activityInfo/find/" + activityId + "/" + getToken2();
    }

    public ActivityResponse parseActivity(JsonString data) {
        return new ActivityResponse(data);
    }

    @Override
    protected String getBaseUrl() {
        // owner must be assigned before the URL is built, or this line throws
        // NullPointerException; a null activityId instead ends up as the text null in the path.
        return owner.getServerConfig().getGrowthActivityUrl();
    }
}
