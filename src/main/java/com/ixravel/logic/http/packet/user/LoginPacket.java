/*
 * Sends the login request without a session token and turns a successful reply into the stored
 * session. parseResponse hands the JSON to LoginResponseParser. afterParse then copies the
 * response into the Myself singleton and saves it, so the steps run as parse, fill, save.
 */
package com.ixravel.logic.http.packet.user;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.socket.ServerAddress;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.LoginResponseParser;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.response.LoginResponse;

import java.util.Collections;

/**
 * 登录。A successful login becomes the session: Myself takes the user id, token, role, profile, the
 * auth tokens and the socket address, and is saved.
 */
public class LoginPacket extends ServerHttpPacket<LoginResponse> {

    public LoginPacket(LoginRequest request) {
        super(request);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public String getPath() {
        return "login";
    }

    @Override
    public boolean requiresToken() {
        // Login runs before any session exists, so no token is attached to this request.
        return false;
    }

    @Override
    public LoginResponse parseResponse(JsonString response) {
        return LoginResponseParser.parseLoginResponse(response.toJsonObject());
    }

    @Override
    public void afterParse(LoginResponse response) {
        Myself myself = Myself.get();
        myself.setLogin(response.getUserId(), response.getToken(), response.getRole());
        myself.setAvatar(response.getAvatar());
        myself.setSchool(response.getSchool());
        myself.setRealname(response.getRealname());
        myself.setMobile(response.getMobile());
        myself.setTokens(response.getTokensString());
        // The socket address list is replaced only when the reply has a non-empty host and a
        // positive port. A reply with a host but port 0, for example, keeps the addresses stored
        // earlier.
        if (!StringUtils.isEmpty(response.getHost()) && response.getPort() > 0) {
            myself.resetAddress(Collections.singletonList(new ServerAddress(response.getHost(), response.getPort())));
        }
        // Saved last, so the persisted session holds every field set above, including the address
        // change.
        myself.save();
    }
}
