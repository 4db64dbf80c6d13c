/*
 * Pairs a response code with a PunchPersonalDetailData summary; both are set only through the
 * setters, so data stays null until setData runs.
 */
package com.ixravel.logic.model.punch;

public class PunchPersonalDetail {
    private int code;
    private PunchPersonalDetailData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PunchPersonalDetailData getData() {
        return data;
    }

    public void setData(PunchPersonalDetailData data) {
        this.data = data;
    }

}
