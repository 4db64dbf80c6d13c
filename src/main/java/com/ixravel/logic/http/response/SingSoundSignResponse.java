/*
 * Holds four strings read from a JSON object: a warrant id, an expiry value, an app id and a
 * secret. It also nests an enum that maps platform strings to constants. parse fills all four
 * fields through optStringOrEmpty, and toString prints three of them with the secret replaced by
 * asterisks.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

public class SingSoundSignResponse extends HttpResponseData{
    private String warrantId;
    private String expireAt;
    private String appId;
    private String secret;

    public String getWarrantId() {
        return warrantId;
    }

    public void setWarrantId(String warrantId) {
        this.warrantId = warrantId;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * The secret is printed as a fixed mask, so this text never carries its value.
     */
    @Override
    public String toString() {
        return "SingSoundSignResponse{" +
                "warrantId='" + warrantId + '\'' +
                ", expireAt='" + expireAt + '\'' +
                ", appId='" + appId + '\'' +
                ", secret='***'" +
                '}';
    }

    public enum AISingPlatform {
        TAL("tal"),
        SING_SOUND("singsound"),
        CHIVOX("chivox"),
        UNKNOWN("") ;

        private String value;

        private AISingPlatform(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Checks constants in declaration order and returns the first whose value equals stype
         * ignoring case, so "SingSound" gives SING_SOUND. Anything that matches none falls back to
         * UNKNOWN, so the result is never null.
         */
        public static AISingPlatform from(String stype) {
            AISingPlatform[] aiSingPlatforms = AISingPlatform.values();
            for (AISingPlatform result : aiSingPlatforms) {
                if (StringUtils.equalsIgnoreCaseNullSafe(result.getValue(), stype)) {
                    return result;
                }
            }
            return AISingPlatform.UNKNOWN;
        }
    }

    /**
     * Missing keys take whatever optStringOrEmpty supplies instead of failing, and no field is
     * validated here.
     */
    public static SingSoundSignResponse parse(JSONObject jsonObject) {
        SingSoundSignResponse response = new SingSoundSignResponse();
        response.setWarrantId(SafeJson.optStringOrEmpty(jsonObject,"warrantId"));
        response.setExpireAt(SafeJson.optStringOrEmpty(jsonObject,"expireAt"));
        response.setAppId(SafeJson.optStringOrEmpty(jsonObject,"appId"));
        response.setSecret(SafeJson.optStringOrEmpty(jsonObject,"secret")) ;
        return response;
    }
}
