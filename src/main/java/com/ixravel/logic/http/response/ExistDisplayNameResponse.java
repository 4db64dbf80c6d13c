package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;

/**
 * Whether a display name is already taken in a class, with the server's note.
 */
public class ExistDisplayNameResponse extends HttpResponseData {

    private boolean exist;
    private String desc = "";

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
