/*
 * A mutable pair of a display string and a selected flag, with plain accessors. Its toString
 * prints both fields under the label SetClassBean.
 */
package org.ixnozo.blackboard.android.features.classroom.model;

public class ClassSelectionBean {
	private String content;
	private boolean selected;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "SetClassBean{" +
				"content='" + content + '\'' +
				", selected=" + selected +
				'}';
	}
}
