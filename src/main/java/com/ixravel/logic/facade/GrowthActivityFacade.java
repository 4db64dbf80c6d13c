/*
 * Sends two POST requests to the growth-activity server: applying for an activity and deleting a
 * comment. Each method builds an anonymous ServerHttpPacket, sends it, and maps the raw response
 * to a BooleanResponse through fromCodeApi. Both read the base URL from AppConfig's server config
 * when the packet asks for it, one through getServerConfig and one through getGrowthActivityUrl2.
 * The facade is a lazily created singleton and keeps no state of its own.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.world.ActivityApply;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthActivityFacade {
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * guarantees it is created once even across threads.
     */
    private static final class InstanceHolder {
        public static final GrowthActivityFacade INSTANCE = new GrowthActivityFacade();
    }

    public static GrowthActivityFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GrowthActivityFacade() {

    }

    public Observable<BooleanResponse> applyActivity(final ActivityApply activityApply) {
        // The ActivityApply goes to the packet constructor; deleteComment instead builds its
        // parameters in a getParams override.
        return new ServerHttpPacket<HttpResponseData>(activityApply) {

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return GrowthActivityFacade.this.getServerConfig().getGrowthActivityUrl();
            }

            @Override
            public String getPath() {
                return "v1/applyInfo/insert";
            }


        }.send().map(res -> {
            return BooleanResponse.fromCodeApi(res.getJsonObject());
        });

    }


    public Observable<BooleanResponse> deleteComment(final long commentId, final long recordId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("commentId", commentId);
                    params.put("recordId", recordId);
                    // userId is read from Myself when the params are built, so it is the current
                    // user at send time, not at the call of deleteComment.
                    params.put("userId", Myself.get().getUserId());
                } catch (JSONException e) {
                    // A JSONException is only logged; the request still goes out carrying
                    // whichever keys were put before the failure.
                    Logger2.logStackTrace(e);
                }

                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return GrowthActivityFacade.this.getGrowthActivityUrl2();
            }

            @Override
            public String getPath() {
                return "v1/comment/delete";
            }


        }.send().map(res -> {
            return BooleanResponse.fromCodeApi(res.getJsonObject());
        });

    }


    private String getGrowthActivityUrl2() {
        return AppConfig.instance.serverConfig().getGrowthActivityUrl();
    }

    /**
     * Reads AppConfig on every call rather than caching, so a changed server config is picked up
     * by the next packet built.
     */
    protected HttpServerConfig getServerConfig() {
        return AppConfig.instance.serverConfig();
    }
}
