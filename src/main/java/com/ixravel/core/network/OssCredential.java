/*
 * Carries the four parts of a temporary OSS key as plain strings, each null until its setter runs.
 */
package com.ixravel.core.network;

/**
 * Temporary OSS access key from the federation token request.
 */
public class OssCredential {

    /**
     * Kept as the server's text; nothing here parses it or compares it with the clock.
     */
    private String expiration;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * Sent together with the key id and secret; the key is incomplete without it.
     */
    private String securityToken;

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
