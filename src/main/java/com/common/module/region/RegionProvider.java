package com.common.module.region;

import java.util.List;

/**
 * The province and city names for pickers, in the order RegionManager read them.
 */
public class RegionProvider {

    public static List<String> getProvinces() {
        return RegionManager.getInstance().provinces();
    }

    /** The cities of the province at that position of getProvinces(). */
    public static List<String> getCities(int provinceIndex) {
        return RegionManager.getInstance().cities(provinceIndex);
    }
}
