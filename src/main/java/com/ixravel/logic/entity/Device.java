package com.ixravel.logic.entity;

/**
 * The device the app runs on, as sent in request headers and push-token binding: platform, device
 * id, model, OS and app version, brand, advertising id, and the push token with its vendor.
 */
public class Device {

    /** Platform; getName is the form sent to the server. */
    public enum Type {
        ANDROID("android"), IOS("ios");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** Case-insensitive by either spelling; anything else gives ANDROID. */
        public static Type from(String value) {
            for (Type type : values()) {
                if (type.name.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return ANDROID;
        }
    }

    /** Which push service gave the token (vendor) and its kind (category); empty until bound. */
    public static class PushInfo {
        private final String vendor;
        private final String category;

        public PushInfo(String vendor, String category) {
            this.vendor = vendor;
            this.category = category;
        }

        public String getVendor() {
            return vendor;
        }

        public String getCategory() {
            return category;
        }
    }

    private Type type;
    private String deviceUuid;
    private String phoneModel;
    private String osVersion;
    private String appVersion;
    private String brand;
    private String idfa;
    private String pushToken = "";
    private PushInfo pushInfo = new PushInfo("", "");

    /**
     * @param manufacturer not kept
     * @param model        not kept (phoneModel is)
     */
    public static Device create(Type type, String deviceUuid, String manufacturer, String phoneModel,
                                String osVersion, String appVersion, String brand, String model, String idfa) {
        Device device = new Device();
        device.type = type;
        device.deviceUuid = deviceUuid;
        device.phoneModel = phoneModel;
        device.osVersion = osVersion;
        device.appVersion = appVersion;
        device.brand = brand;
        device.idfa = idfa;
        return device;
    }

    public Type getType() {
        return type;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getPushToken() {
        return pushToken;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPushInfo(PushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }
}
