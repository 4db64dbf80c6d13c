/*
 * Supplies a Glide cache key built from a string model plus a signature key: two keys match only
 * when both parts match, and the disk-key digest is fed the model's UTF-8 bytes followed by
 * whatever the signature contributes. GlideImageLoader uses it to look up cached files by path.
 */
package com.talroro.imageloader;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class CacheKey implements Key {
    private final String model;
    private final Key signature;

    /**
     * Both arguments must be non-null, because equals, hashCode and updateDiskCacheKey dereference
     * them.
     */
    public CacheKey(String model, Key signature) {
        this.model = model;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com.talroro.imageloader.CacheKey that = (com.talroro.imageloader.CacheKey) o;

        return model.equals(that.model) && signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        int result = model.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update(model.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        signature.updateDiskCacheKey(messageDigest);
    }
}
