/*
 * Holds an image option's ratio and voter count, filled either from a JSON object by parse or
 * through the setters.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageOption implements Serializable {
    private int ratio;
    private int voterNum;

    /**
     * Reads the "ratio" and "voterNum" keys through SafeJson and stores them as read; unlike
     * BlankOption.getRatio, no 0 to 100 range check is applied here.
     */
    public static ImageOption parse(JSONObject obj) {
        ImageOption option = new ImageOption();
        option.setRatio(SafeJson.optIntOrZero(obj, "ratio"));
        option.setVoterNum(SafeJson.optIntOrZero(obj, "voterNum"));
        return option;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getVoterNum() {
        return voterNum;
    }

    public void setVoterNum(int voterNum) {
        this.voterNum = voterNum;
    }
}
