/*
 * A holder for the most-used growth labels, set through its setters on top of HttpResponseData. It
 * reuses GrowthTagsResponse.LabelTag for the entries, so a hot label has the same shape as a label
 * inside the trees.
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.core.response.HttpResponseData;

import java.util.List;

/**
 * The labels used most, offered first when labelling a growth record.
 */
public class GrowthHotLabelsResponse extends HttpResponseData {

    private String msg;
    /**
     * This is null until setData is called.
     */
    private List<GrowthTagsResponse.LabelTag> data;
    private String status;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<GrowthTagsResponse.LabelTag> getData() {
        return data;
    }

    public void setData(List<GrowthTagsResponse.LabelTag> data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
