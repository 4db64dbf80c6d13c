/*
 * Serializable holder that pairs a storage id with the file's MIME type; both are plain strings
 * and may be null.
 */
package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

/**
 * A stored file attached to a message.
 */
public class Attachement implements Serializable {

	private String id;
	private String mimeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
