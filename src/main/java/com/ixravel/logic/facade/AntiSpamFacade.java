/*
 * Sends a piece of text to the server's anti-spam check and turns the reply into an
 * AntiSpamCheckText. checkText builds an anonymous ServerHttpPacket whose method, JSON body and
 * path describe a POST to "antispam/check-text", sends it, and maps the response's data object
 * through AntiSpamCheckTextParser. A single instance is created lazily through a holder class.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.AntiSpamCheckTextParser;
import com.ixravel.logic.model.antispam.AntiSpamCheckText;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiSpamFacade {

    public static AntiSpamFacade getInstance() {
        return AntiSpamFacadeHolder.instance;
    }

    public Observable<AntiSpamCheckText> checkText(String text) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject json = new JSONObject();
                try {
                    json.put("content", text);
                } catch (JSONException e) {
                    // A failed put is only logged, so the request still goes out with whatever the
                    // object holds.
                    Logger2.logStackTrace(e);
                }
                return json;
            }

            @Override
            public String getPath() {
                return "antispam/check-text";
            }

        }.send().map(resp -> {
            JSONObject jsonObject = resp.getDataJsonObject();
            return AntiSpamCheckTextParser.parseAntiSpamCheckText(jsonObject);
        });
    }

    /**
     * The JVM creates this instance once, when the holder class is first initialised by
     * getInstance.
     */
    private static final class AntiSpamFacadeHolder {
        public static final AntiSpamFacade instance = new AntiSpamFacade();
    }
}
