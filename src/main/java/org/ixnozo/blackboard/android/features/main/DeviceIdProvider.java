/*
 * Resolves one device identifier per process and keeps it in a static field shared by every
 * instance. The constructor tries four sources in order: the value stored in secure preferences,
 * the telephony device id, a UUID derived from ANDROID_ID, and a random UUID. It then stores the
 * result so later launches reuse it. queryDeviceId repeats the telephony and ANDROID_ID lookup
 * without touching the stored value.
 */
package org.ixnozo.blackboard.android.features.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.common.module.secureprefs.SecureSharedPreferences;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdProvider {
    protected static volatile String deviceId;

    public DeviceIdProvider(Context context) {
        // Only the first constructor call in a process does the lookup; later instances reuse the
        // static value.
        if (deviceId == null) {
            SharedPreferences dawnPrefs = SecureSharedPreferences.open(context, "device_id.xml");
            String storedDeviceId = dawnPrefs.getString("device_id", null);

            if (isValidImei(storedDeviceId)) {
                deviceId = storedDeviceId;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager != null) {
                    try {
                        // Can throw SecurityException when the phone-state permission is missing,
                        // which the catch below handles.
                        deviceId = telephonyManager.getDeviceId();
                        if (StringUtils.isEmpty(deviceId)) {
                            deviceId = androidIdUuid(context);
                        }
                    } catch (SecurityException err) {
                        deviceId = androidIdUuid(context);
                        Logger2.logStackTrace(err);
                    }
                } else deviceId = androidIdUuid(context);

                // Any value that fails the check falls back to a random UUID. That UUID is saved
                // below, so it is reused afterwards.
                if (!isValidImei(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }

                dawnPrefs.edit().putString("device_id", deviceId).apply();
            }
        }
    }

    //获取设备device_id
    public String queryDeviceId(Context context) {
        // Stays empty when no TelephonyManager is available.
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            try {
                deviceId = telephonyManager.getDeviceId();

                if (StringUtils.isEmpty(deviceId)) {
                    deviceId = androidIdUuid(context);
                }
            } catch (SecurityException err) {
                deviceId = androidIdUuid(context);
                Logger2.logStackTrace(err);
            }
        }
        return deviceId;
    }

    private boolean isValidImei(String imei) {
        // Rejects only null and the one constant compared here.
        return imei != null && !StringUtils.equalsNullSafe("000000000000000", imei);
    }

    private String androidIdUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (StringUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString();
        } else {
            // nameUUIDFromBytes gives the same UUID for the same ANDROID_ID, so this result is
            // stable; only the missing-id case above is random.
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
    }


    public String getDeviceId() {
        return deviceId;
    }
}
