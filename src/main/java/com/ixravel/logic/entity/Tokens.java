/*
 * Holds the token pair parsed from one JSON string. The constructor reads every field once through
 * SafeJson helpers, and the getters only return what was stored. Nothing reassigns the fields
 * after construction, so an instance never changes.
 */
package com.ixravel.logic.entity;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class Tokens {
    private String accessToken;
    private long accessTokenExpire;
    private String refreshToken;
    private long refreshTokenExpire;
    private long refreshAfter;

    /**
     * Package-private, so instances are built only inside this package from raw JSON text. Each of
     * the five JSON keys fills exactly one field.
     */
    Tokens(String json) {
        JSONObject jsonObject = SafeJson.parseObject(json);
        accessToken = SafeJson.optStringOrEmpty(jsonObject,"access_token");
        accessTokenExpire = SafeJson.optLongOrMinusOne(jsonObject,"access_expire");
        refreshToken = SafeJson.optStringOrEmpty(jsonObject,"refresh_token");
        refreshTokenExpire = SafeJson.optLongOrMinusOne(jsonObject,"refresh_expire");
        refreshAfter = SafeJson.optLongOrMinusOne(jsonObject,"refresh_after");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenExpire() {
        return accessTokenExpire;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenExpire() {
        return refreshTokenExpire;
    }

    public long getRefreshAfter() {
        return refreshAfter;
    }

    @Override
    public String toString() {
        // Only the two token strings appear, separated by a newline; the expiry and refresh-after
        // numbers are left out.
        return "Tokens: "+accessToken+"\n"+refreshToken;
    }

}
