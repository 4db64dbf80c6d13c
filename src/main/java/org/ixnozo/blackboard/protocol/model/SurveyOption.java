package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

/**
 * One choice of a survey: its text and an optional picture.
 */
public class SurveyOption implements Serializable {

	private String value;
	private Image image;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

}
