/*
 * Computes the MD5 of an asset or a file as 32 lower-case hex digits. Both entry points open a
 * stream and hand it to md5, which reads it to the end in 8 KB chunks.
 */
package com.xs.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of files and assets.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /**
     * The MD5 of an asset, or "" when it cannot be read.
     */
    public static String getMD5ByInputStream(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return md5(in);
        } catch (IOException e) {
            // Any read failure, including a missing asset, yields the empty string.
            return "";
        }
    }

    public static String getFileMD5(File file) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(file)) {
            return md5(in);
        } catch (FileNotFoundException e) {
            // A missing file is passed on to the caller, while other read errors give the empty
            // string.
            throw e;
        } catch (IOException e) {
            return "";
        }
    }

    private static String md5(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two digits with a leading zero, so 10 becomes "0a"; the 16 digest
            // bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
