/*
 * Holds a template's id, name, avatar and use count. An instance is created either with all four
 * values through the constructor or from a JSON object by parse, which accepts two spellings of
 * the name key.
 */
package com.ixravel.logic.model.template;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Templet implements Serializable {
    private String id;
    private String templetName;
    private String avatar;
    private int useCount;

    public Templet(String id, String templetName, String avatar, int useCount) {
        this.id = id;
        this.templetName = templetName;
        this.avatar = avatar;
        this.useCount = useCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTempletName() {
        return templetName;
    }

    public void setTempletName(String templetName) {
        this.templetName = templetName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /**
     * Takes the name from "templetName" first and tries "templateName" only when that comes back
     * empty. A payload carrying both keys therefore keeps the "templetName" value, while
     * {"templateName":"A"} yields the name A. useCount is read through SafeJson.optInt with a
     * default of 0.
     */
    public static Templet parse(JSONObject json) {
        // 兼容templetName和templateName
        String templetName = SafeJson.optStringOrEmpty(json, "templetName");
        if (StringUtils.isEmpty((CharSequence) templetName)) {
            templetName = SafeJson.optStringOrEmpty(json, "templateName");
        }

        return new Templet(SafeJson.optStringOrEmpty(json, "id"),
                           templetName,
                           SafeJson.optStringOrEmpty(json, "avatar"),
                           SafeJson.optInt(json, "useCount", 0));
    }
}
