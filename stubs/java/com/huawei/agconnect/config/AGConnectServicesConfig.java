// Stand-in for Huawei HMS Push / AGConnect: AGConnectServicesConfig, values of assets/agconnect-services.json by
// "a/b" path (null when the file or the value is absent).
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectServicesConfig {
    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = new JSONObject();
        try (InputStream in = context.getAssets().open("agconnect-services.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            json = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (Exception e) {
            // no config file: every value is absent
        }
        return new AGConnectServicesConfig(json);
    }

    public String getString(String path) {
        String[] parts = path.split("/");
        JSONObject o = json;
        for (int i = 0; i < parts.length - 1 && o != null; i++) {
            o = o.optJSONObject(parts[i]);
        }
        return o == null ? null : o.optString(parts[parts.length - 1], null);
    }
}
