/*
 * Carries an image as a Base64 string together with its MIME type.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class UploadImageRequest implements Request, Validatable {
	private String base64Code;
	private String mimeType;
	
	public String getBase64Code() {
		return base64Code;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setBase64Code(String base64Code) {
		this.base64Code = base64Code;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}


	@Override
	public void validate() {
		// The content is checked before the MIME type, so a request missing both reports the file
		// message.
		Validates.notEmpty(this.base64Code, "文件不能为空！");
		Validates.notEmpty(this.mimeType, "文件类型不能为空！");
	}
}
