/*
 * Requests temporary cloud storage credentials for a given lifetime and turns the reply into a
 * ResponseData. That object holds the upload directory, the credential strings and the assumed
 * role. Only the path and the response parsing are overridden, so the HTTP method and token use
 * come from the ServerHttpPacket defaults. parseResponse delegates to createResponse, which builds
 * the inner ResponseData bound to this packet instance.
 */
package com.ixravel.logic.http.packet.misc;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

public class GetOssFederationTokenPacket extends ServerHttpPacket {

    private int expireTime;

    public GetOssFederationTokenPacket(int expireTime) {
        super();
        this.expireTime = expireTime;
    }

    @Override
    public String getPath() {
        // The lifetime is sent as a query parameter, so an expireTime of 3600 yields
        // sign/alicloud/assumerole?expired=3600.
        return "sign/alicloud/assumerole?expired=" + expireTime;
    }

    @Override
    public HttpResponseData parseResponse(JsonString json) {
        return createResponse(json);
    }

    public ResponseData createResponse(JsonString json) {
        return new ResponseData(json);
    }

    /**
     * A non-static inner class, so an instance can only be created through an enclosing packet, as
     * createResponse does.
     */
    public class ResponseData extends HttpResponseData {

        private long timestamp;
        String           fileDirectorie;
        String           expiration;
        String           accessKeyId;
        String           accessKeySecret;
        String           securityToken;
        String           arn;
        String           assumedRoleId;

        public ResponseData(JsonString json) {
            // Stamped with the local clock when the reply is parsed, which gives callers a local
            // reference point next to the server's expiration string.
            timestamp = System.currentTimeMillis();
            // The credential and role fields are read from the nested objects credentials and
            // assumedRoleUser under data. Each string falls back to the optStringOrEmpty default
            // when it is absent.
            JSONObject data = SafeJson.optJsonObject(json.toJsonObject(), "data");
            fileDirectorie = SafeJson.optStringOrEmpty(data, "fileDirectorie");
            JSONObject credentials = SafeJson.optJsonObject(data, "credentials");
            expiration = SafeJson.optStringOrEmpty(credentials, "expiration");
            accessKeyId = SafeJson.optStringOrEmpty(credentials, "accessKeyId");
            accessKeySecret = SafeJson.optStringOrEmpty(credentials, "accessKeySecret");
            securityToken = SafeJson.optStringOrEmpty(credentials, "securityToken");
            JSONObject assumedRoleUser = SafeJson.optJsonObject(data, "assumedRoleUser");
            arn = SafeJson.optStringOrEmpty(assumedRoleUser, "arn");
            assumedRoleId = SafeJson.optStringOrEmpty(assumedRoleUser, "assumedRoleId");

        }

        public String getFileDirectorie() {
            return fileDirectorie;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getArn() {
            return arn;
        }

        public String getAssumedRoleId() {
            return assumedRoleId;
        }

    }

}
