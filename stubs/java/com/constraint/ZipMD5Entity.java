// Stand-in for the SingSound speech SDK: ZipMD5Entity, the MD5s recorded for an unzipped resource
// folder: a JSON object {"zipMd5": ..., "files": {name: md5}} kept in the preferences.
package com.constraint;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipMD5Entity {
    public final boolean unzipped;
    public final String zipMd5;

    public ZipMD5Entity(String stored) {
        JSONObject json = parse(stored);
        this.unzipped = json.length() > 0;
        this.zipMd5 = json.optString("zipMd5", null);
    }

    private static JSONObject parse(String stored) {
        try {
            return stored == null || stored.isEmpty() ? new JSONObject() : new JSONObject(stored);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Every file under dir, its subfolders included. */
    public static List<String> listResourceFiles(File dir, OffLineSourceEnum source) {
        List<String> out = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    out.addAll(listResourceFiles(child, source));
                } else {
                    out.add(child.getAbsolutePath());
                }
            }
        }
        return out;
    }

    /** Adds one file's MD5 to json and stores json with the zip's MD5. */
    public void saveFileMd5(JSONObject json, SharedPreferences sp, String fileName, String md5, String zipMd5) {
        try {
            JSONObject files = json.optJSONObject("files");
            if (files == null) {
                files = new JSONObject();
                json.put("files", files);
            }
            files.put(fileName, md5);
            json.put("zipMd5", zipMd5);
        } catch (JSONException e) {
            return;
        }
        // the key ZipMD5Manager.SP_SSOUND_SDK, which ZipMD5Manager reads back
        sp.edit().putString("ssound_sdk", json.toString()).apply();
    }

    public int getFileCount(String stored) {
        JSONObject files = parse(stored).optJSONObject("files");
        return files == null ? 0 : files.length();
    }

    public String getFileMd5(String stored, String fileName) {
        JSONObject files = parse(stored).optJSONObject("files");
        return files == null ? "" : files.optString(fileName, "");
    }
}
