package com.common.module.region;

import android.app.Application;

import com.melnofen.common_module.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the province and city lists, read once from resources at start-up: each item of
 * region_provinces is "province:city,city,...".
 */
public class RegionManager {

    private static final RegionManager INSTANCE = new RegionManager();

    private final List<String> provinces = new ArrayList<>();
    private final List<List<String>> cities = new ArrayList<>();

    public static RegionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        provinces.clear();
        cities.clear();
        for (String item : application.getResources().getStringArray(R.array.region_provinces)) {
            int colon = item.indexOf(':');
            provinces.add(item.substring(0, colon));
            cities.add(Arrays.asList(item.substring(colon + 1).split(",")));
        }
    }

    synchronized List<String> provinces() {
        return new ArrayList<>(provinces);
    }

    /** An index outside the province list gives no cities. */
    synchronized List<String> cities(int provinceIndex) {
        if (provinceIndex < 0 || provinceIndex >= cities.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(cities.get(provinceIndex));
    }
}
