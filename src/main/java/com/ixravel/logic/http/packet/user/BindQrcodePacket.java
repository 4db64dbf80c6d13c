package com.ixravel.logic.http.packet.user;

import com.ixravel.commons.JsonString;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

/**
 * 扫码登录。Tells the server that the logged-in user scanned a login QR code (type preBind) and then
 * confirmed the login there (type bind).
 */
public class BindQrcodePacket extends ServerHttpPacket<BindQrcodePacket.BindQrcodePacketResponse> {

    public BindQrcodePacket(BindQrcodeRequest request) {
        super(request);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public String getPath() {
        return "qrcode-login/bind/" + getToken2();
    }

    @Override
    public BindQrcodePacketResponse parseResponse(JsonString response) {
        return new BindQrcodePacketResponse(response);
    }

    /** The scanned code (id) and the step (type). */
    public static class BindQrcodeRequest {
        private String id;
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class BindQrcodePacketResponse extends HttpResponseData {
        public BindQrcodePacketResponse(JsonString response) {
            super(response);
        }
    }
}
