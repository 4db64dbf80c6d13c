/*
 * Holds a bucket name and a domain name, set once through the package-private constructor and
 * exposed through getters only.
 */
package com.ixravel.core.network;

public class OssConfig {
    String bucketName;
    String domainName;

    OssConfig(String bucketName, String domainName) {
        this.bucketName = bucketName;
        this.domainName = domainName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDomainName() {
        return domainName;
    }
}
