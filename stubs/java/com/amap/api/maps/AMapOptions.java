// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose native renderer does not load on the JVM: AMapOptions (logo positions).
package com.amap.api.maps;

public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
}
