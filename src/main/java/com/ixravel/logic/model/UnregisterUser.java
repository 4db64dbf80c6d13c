/*
 * Stores a phone contact who has no account, adding a record id and creation time to the mobile,
 * name and address held by Contact. fromJSONArray builds a list by passing each array element to
 * from and substituting the mobile for a missing name.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人信息，未注册的用户
 */
public class UnregisterUser extends Contact {

    private long id;
    private long createTime;

    public UnregisterUser(String mobile, String name, String address) {
        super(mobile, name, address);
    }

    public UnregisterUser(String mobile, String name, String address, long createTime, long id) {
        super(mobile, name, address);
        this.createTime = createTime;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Null or zero-length input returns the immutable Collections.emptyList(), so callers must not
     * add to the result in that case. Otherwise a new ArrayList is returned. Example: an entry
     * with name "" and mobile "13800000000" is stored with that mobile number as its name.
     */
    public static List<UnregisterUser> fromJSONArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return Collections.emptyList();
        }
        List<UnregisterUser> items = new ArrayList<UnregisterUser>();
        for (int i = 0; i < array.length(); i++) {
            UnregisterUser user = from(SafeJson.optJsonObject(array, i));
            if (StringUtils.isEmpty(user.getName())) {
                user.setName(user.getMobile());
            }
            items.add(user);
        }
        return items;
    }

    /**
     * String fields come from optStringOrEmpty and the numbers default to 0L. No name fallback
     * happens here; only fromJSONArray applies it.
     */
    public static UnregisterUser from(JSONObject object) {

        return new UnregisterUser(

                SafeJson.optStringOrEmpty(object, "mobile"), SafeJson.optStringOrEmpty(object, "name"),

                SafeJson.optStringOrEmpty(object, "address"),

                SafeJson.optLong(object, "createTime", 0L), SafeJson.optLong(object, "id", 0L));

    }

}
