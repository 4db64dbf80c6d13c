/*
 * Fills a LoginResponse from the login reply JSON: user id, connection host and port, the token
 * strings, profile text fields, and the result code and message. Strings are read with
 * optStringOrEmpty and ints with 0 as the default, so every setter runs whether or not its key is
 * present.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.LoginResponse;

import org.json.JSONObject;

/**
 * 功能描述: 服务器返回 - 登录的token
 */

public class LoginResponseParser {

    public static LoginResponse parseLoginResponse(JSONObject obj) {

        LoginResponse loginResponse = new LoginResponse();

        loginResponse.setUserId(SafeJson.optStringOrEmpty(obj, "userId"));
        loginResponse.setHost(SafeJson.optStringOrEmpty(obj, "host"));
        loginResponse.setPort(SafeJson.optInt2(obj, "port", 0));
        loginResponse.setToken(SafeJson.optStringOrEmpty(obj, "token"));
        loginResponse.setNotifierToken(SafeJson.optStringOrEmpty(obj, "notifierToken"));
        loginResponse.setRole(SafeJson.optStringOrEmpty(obj, "role"));
        loginResponse.setAvatar(SafeJson.optStringOrEmpty(obj, "avatar"));
        loginResponse.setSchool(SafeJson.optStringOrEmpty(obj, "school"));
        loginResponse.setRealname(SafeJson.optStringOrEmpty(obj, "realname"));
        loginResponse.setMobile(SafeJson.optStringOrEmpty(obj, "mobile"));
        loginResponse.setLoginToken(SafeJson.optStringOrEmpty(obj, "loginToken"));
        loginResponse.setCode(SafeJson.optInt2(obj, "code", 0));
        loginResponse.setMessage(SafeJson.optStringOrEmpty(obj, "message"));
        // The tokens object is not split into fields; its whole JSON text is stored through
        // setTokensString.
        loginResponse.setTokensString(SafeJson.optJsonObject(obj, "tokens").toString());

        return loginResponse;
    }
}
