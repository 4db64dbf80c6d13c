/*
 * Wraps two school search endpoints as Observables. Each parses the data object into a list of
 * SchoolInfoResponse through SchoolInfoResponseParser. The nearby search puts coordinates in the
 * query string and uses the packet's default method. The name search normalises province and city
 * and posts them as JSON, ten results per page. A single shared instance is reached through
 * getInstance.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.SchoolInfoResponseParser;
import com.ixravel.logic.http.response.map.SchoolInfoResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSearchFacade {

    /**
     * Coordinates are appended with Java's default double formatting: 116.4 stays 116.4, while a
     * value such as 0.0001 is written as 1.0E-4.
     */
    public Observable<List<SchoolInfoResponse>> searchSchoolsNearby(final double lng,
                                                                    final double lat) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "classroom/search/school?lng=" + lng + "&lat=" + lat;
            }

        }.send().map(data -> {
            return SchoolInfoResponseParser.parseList(data.getDataJsonObject());
        });
    }

    public Observable<List<SchoolInfoResponse>> searchSchoolsByName(final String province,
                                                                    final String city,
                                                                    final String name,
                                                                    final int page) {
        // A copy is kept so the lambda below can capture a final, normalised city.
        String cityTemp = city;
        // A city of 全国 is sent as 不限.
        if ("全国".endsWith(city)) {
            cityTemp = "不限";
        }
        // An empty province is sent as 不限.
        final String normalizedProvince = StringUtils.isEmpty((CharSequence) province) ? "不限" : province;
        final String normalizedCity = cityTemp;
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("name", name);
                    params.put("province", normalizedProvince);
                    params.put("city", normalizedCity);
                    // page is sent as given, and pageSize is fixed at 10.
                    params.put("page", page);
                    params.put("pageSize", 10);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "classroom/search/school/by/name";
            }

        }.send()
                .map(data -> SchoolInfoResponseParser.parseList(data.getDataJsonObject()));
    }

    /**
     * Returns the shared instance, which is built on first access by the holder class.
     */
    public static SchoolSearchFacade getInstance() {
        return SchoolSearchFacadeHolder.instance;
    }

    private static final class SchoolSearchFacadeHolder {
        public static final SchoolSearchFacade instance = new SchoolSearchFacade();
    }

}
