// Stand-in for the AMap location SDK (com.amap.api:location), whose native locator does not load on the JVM: AMapLocationListener.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
