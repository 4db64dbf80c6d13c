/*
 * Builds a BlankOption from JSON by reading only its ratio and voterNum, both as ints through
 * SafeJson.optIntOrZero.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.survey.BlankOption;

import org.json.JSONObject;

public class BlankOptionParser {
    public static BlankOption parseBlankOption(JSONObject blankOptionObj) {
        BlankOption blankOption = new BlankOption();
        blankOption.setRatio(SafeJson.optIntOrZero(blankOptionObj, "ratio"));
        blankOption.setVoterNum(SafeJson.optIntOrZero(blankOptionObj, "voterNum"));
        return blankOption;
    }
}
