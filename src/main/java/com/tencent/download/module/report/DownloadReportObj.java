/*
 * Holds one download report of type "down" and adds its spec, form and timing fields on top of the
 * base report's JSON. toJson extends the object built by ReportBase. If the base returns null, or
 * any put throws, toJson logs the error and returns null instead of a partly filled object.
 */
package com.tencent.download.module.report;

import com.tencent.download.module.base.LogFacade;
import com.tencent.download.module.report.ReportBase;

import org.json.JSONObject;

public class DownloadReportObj extends ReportBase
{
    public String spec = "";
    public String form = "";
    public int waitTime = 0;
    public int prepareTime = 0;
    public int connectedTime = 0;
    public int firstRspTime = 0;
    public int recvTime = 0;
    public int decodeTime = 0;
    
    public DownloadReportObj()
    {
        // This marks the record as a download report for the base class.
        this.reportType = "down";
    }
    
    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        // There is nothing to extend when the base class produces no JSON.
        if (json == null)
            return null;
        try
        {
            json.put("spec", spec);
            json.put("form", form);
            json.put("waittime", waitTime);
            json.put("preparetime", prepareTime);
            json.put("connectedtime", connectedTime);
            json.put("firstrsptime", firstRspTime);
            json.put("recvtime", recvTime);
            json.put("decodetime", decodeTime);
        } 
        catch (Throwable ex)
        {
            LogFacade.error("DwReportObj", "to json error!", ex);
            // Callers must handle null, because a failed put discards the whole object rather than
            // keeping the keys added so far.
            json = null;
        }
        return json;
    }
}
