package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.UpgradedAppVersion;

import org.json.JSONObject;

public class UpgradedAppVersionParser {

    public static UpgradedAppVersion parse(JSONObject packet) {
        UpgradedAppVersion upgradedAppVersion = new UpgradedAppVersion();

        upgradedAppVersion.setId(SafeJson.optIntOrZero(packet,"id"));

        upgradedAppVersion.setVersionName(SafeJson.optStringOrEmpty(packet,"versionName"));
        upgradedAppVersion.setOs(SafeJson.optStringOrEmpty(packet,"os"));
        // Every boolean here passes false as its default.
        upgradedAppVersion.setConstraint(SafeJson.optBoolean(packet,"constraint",false));
        upgradedAppVersion.setUpdate(SafeJson.optBoolean(packet,"update",false));
        upgradedAppVersion.setUpdateUrl(SafeJson.optStringOrEmpty(packet,"updateUrl"));

        upgradedAppVersion.setVersionDesc(SafeJson.optStringOrEmpty(packet,"versionDesc"));
        upgradedAppVersion.setVersionInfoUrl(SafeJson.optStringOrEmpty(packet,"versionInfoUrl"));
        upgradedAppVersion.setCreateTime(SafeJson.optLong2(packet,"createTime",0));
        upgradedAppVersion.setNeedUploadLog(SafeJson.optBoolean(packet,"needUploadLog",false));
        // The packet key isTestUser feeds setTestUser.
        upgradedAppVersion.setTestUser(SafeJson.optBoolean(packet,"isTestUser",false));
        upgradedAppVersion.setAssociatedAccount(SafeJson.optStringOrEmpty(packet,"associatedAccount"));
        upgradedAppVersion.setTitle(SafeJson.optStringOrEmpty(packet,"title"));

        return upgradedAppVersion;
    }
}
