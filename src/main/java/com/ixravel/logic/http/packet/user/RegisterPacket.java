/*
 * POSTs a registration to "register" without a session token and parses the reply with the
 * activation-number parser into a CheckActivationNumberResponse. No after-parse step is added
 * here, so this packet itself stores nothing locally.
 */
package com.ixravel.logic.http.packet.user;

import com.ixravel.commons.JsonString;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.logic.http.packet.parser.CheckActivationNumberParser;
import com.ixravel.logic.http.response.CheckActivationNumberResponse;

import org.ixnozo.blackboard.protocol.request.RegisterRequest;

/**
 * 注册。Registers a mobile number with its activation code and role; needs no session.
 */
public class RegisterPacket extends ServerHttpPacket<CheckActivationNumberResponse> {

    public RegisterPacket(RegisterRequest request) {
        super(request);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public String getPath() {
        return "register";
    }

    @Override
    public boolean requiresToken() {
        // Registration happens before any login, so there is no token to send.
        return false;
    }

    @Override
    public CheckActivationNumberResponse parseResponse(JsonString response) {
        return CheckActivationNumberParser.parseCheckActivationNumber(response.toJsonObject());
    }
}
