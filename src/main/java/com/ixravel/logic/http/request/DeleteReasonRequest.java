package com.ixravel.logic.http.request;

/**
 * Removes (or reports) a growth record or a comment on one, with the reason chosen and the user's
 * own words. type says which (GROWTH_RECORD, GROWTH_COMMENT); createBy is the author.
 */
public class DeleteReasonRequest extends AbstractRequest {

	private String createBy;
	private String type;
	private String recordId;
	private String reason;
	private String detail;

	public DeleteReasonRequest(String createBy, String type, String recordId, String reason, String detail) {
		this.createBy = createBy;
		this.type = type;
		this.recordId = recordId;
		this.reason = reason;
		this.detail = detail;
	}

	public String getType() {
		return type;
	}

	public String getRecordId() {
		return recordId;
	}
}
