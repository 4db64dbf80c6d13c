// Stand-in for the part of the Tencent cloud download SDK missing from the tree: ReportBase, a report's common JSON.
package com.tencent.download.module.report;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBase {
    protected String reportType = "";

    public JSONObject toJson() {
        try {
            return new JSONObject().put("reporttype", reportType);
        } catch (JSONException e) {
            return null;
        }
    }
}
