package com.ixravel.logic.http.request;

/**
 * A class list picture or sheet to read members from; the bytes go as a multipart file, not as
 * JSON.
 */
public class OcrListRequest extends AbstractRequest {

	private final transient byte[] content;

	public OcrListRequest(byte[] content) {
		this.content = content;
	}
}
