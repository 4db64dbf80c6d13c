/*
 * Builds a survey from a subject, optional audio and images, choice rules, and options held in two
 * maps, one of plain text and one of SurveyOption objects. addOption normalises keys into the text
 * map, and validate requires a subject and at least one of the two maps to be non-null.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.SurveyOption;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class CreateSurveyRequest implements Request, Validatable {
	private static final long serialVersionUID = 1959725178368873711L;
	private boolean anonymous;
	private Audio audio;
	private List<Image> images;
	private int maxOptionalNum;
	private boolean multiChoose;
	private boolean open;
	private String subject;
	/**
	 * Both maps start empty, so the null test in validate is met only after both setters have
	 * stored null.
	 */
	private Map<String, String> options = new HashMap<String, String>();
	private Map<String, SurveyOption> surveyOptions = new HashMap<String, SurveyOption>();

	public void addOption(String key, String value) {
		// Keys are upper-cased with the default locale, so addOption("a", x) then addOption("A",
		// y) leaves one key "A" holding y; a null key, or any call after setOptions(null), throws
		// NullPointerException.
		options.put(key.toUpperCase(), value);
	}

	public Audio getAudio() {
		return audio;
	}

	public List<Image> getImages() {
		return images;
	}

	public int getMaxOptionalNum() {
		return maxOptionalNum;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public String getSubject() {
		return subject;
	}

	public Map<String, SurveyOption> getSurveyOptions() {
		return surveyOptions;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean isMultiChoose() {
		return multiChoose;
	}

	public boolean isOpen() {
		return open;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setMaxOptionalNum(int maxOptionalNum) {
		this.maxOptionalNum = maxOptionalNum;
	}

	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSurveyOptions(Map<String, SurveyOption> surveyOptions) {
		this.surveyOptions = surveyOptions;
	}

	@Override
	public void validate() {
		Validates.notEmpty(subject, "必须填写晓调查标题");
		if (options == null && surveyOptions == null) {
			// A literal null goes to notNull, so the result is whatever notNull does with a null
			// value, carrying the missing-options message; maxOptionalNum and multiChoose are not
			// checked.
			Validates.notNull(null, "必须提供晓调查选项");
		}

	}

}
