package org.ixnozo.blackboard.android.ui.model;

import java.io.Serializable;

/**
 * What a draft keeps of the text being written, so it can be edited again.
 */
public class DataForReEdit implements Serializable {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
