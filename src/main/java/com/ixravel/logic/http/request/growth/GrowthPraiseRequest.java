/*
 * Request to like a growth record, holding the record id, createBy and the record author id in
 * recordCreateBy. All three are plain strings set through setters, and no validation is defined
 * here.
 */
package com.ixravel.logic.http.request.growth;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * 点赞成长记录
 */
public class GrowthPraiseRequest extends AbstractRequest {
    private String recordId;
    private String createBy;
    private String recordCreateBy;

    public String getRecordCreateBy() {
        return recordCreateBy;
    }

    public void setRecordCreateBy(String recordCreateBy) {
        this.recordCreateBy = recordCreateBy;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

}
