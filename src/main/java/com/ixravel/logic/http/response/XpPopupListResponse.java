/*
 * Turns a JSON array into a list of XpPopup objects and defines an enum of popup modes that carry
 * integer values.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.XpPopup;

import java.util.ArrayList;

import org.json.JSONArray;

public class XpPopupListResponse extends HttpResponseData {

    private ArrayList<XpPopup> popupList ;

    public ArrayList<XpPopup> getPopupList() {
        return popupList;
    }

    public void setPopupList(ArrayList<XpPopup> popupList) {
        this.popupList = popupList;
    }

    /**
     * Parses every element in array order, each through XpPopup.parser, and returns a new response
     * whose list has the same length as ja.
     */
    public static XpPopupListResponse parser(JSONArray ja) {
        ArrayList<XpPopup> xpPopupList = new ArrayList<XpPopup>();
        for(int i = 0; i < ja.length();i++){
            xpPopupList.add(XpPopup.parser(SafeJson.optJsonObject(ja,i)));
        }

        XpPopupListResponse response = new XpPopupListResponse();
        response.setPopupList(xpPopupList);
        return response;
    }

    public enum PopModeType {
        APP_START(0) ;

        /**
         * Public and final, so callers read the int straight from the constant, as in
         * APP_START.typeValue.
         */
        public final int typeValue ;

        PopModeType(int typeValue) {
            this.typeValue = typeValue;
        }
    }
}
