/*
 * Holds a message link's title and URL as two serializable properties. Both start null until their
 * setters are called.
 */
package org.ixnozo.blackboard.android.ui.model;

import java.io.Serializable;

/**
 * A web link attached to a message (Extra.LINK_KEY).
 */
public class ExtraLink implements Serializable {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
