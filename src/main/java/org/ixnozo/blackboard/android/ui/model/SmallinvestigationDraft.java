/*
 * Serializable snapshot of a small investigation being composed: its content text, two option
 * lists, three boolean settings and a maximum option count. The lists are stored as given, not
 * copied, so later changes the caller makes to them show in the draft. They are declared as
 * ArrayList, which is serializable, and that keeps the draft serializable inside MessageDraft.
 */
package org.ixnozo.blackboard.android.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SmallinvestigationDraft implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps saved drafts readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/*小调查内容*/
	private String content;
	/*小调查选项*/
	private ArrayList<String> optionKey;
	private ArrayList<String> optionValue;
	
	/*是否是多选*/
	private boolean multiChoose;
	/*是否是匿名调查*/
	private boolean anonymous;
	/*是否是家长开放*/
	private boolean parentsOpen;
	/*最大选项数*/
	private int maxOptionNum;
	
	/**
	 * The three-argument form leaves multiChoose, anonymous and parentsOpen false and maxOptionNum
	 * 0, by Java's defaults.
	 */
	public SmallinvestigationDraft(String content,
			ArrayList<String> optionKey, ArrayList<String> optionValue) {
		this.content = content;
		this.optionKey = optionKey;
		this.optionValue = optionValue;
	}
	
	/**
	 * The full form sets every field, including maxOptionNum, which no setter here changes
	 * afterwards.
	 */
	public SmallinvestigationDraft(String content, ArrayList<String> optionKey,
			ArrayList<String> optionValue, boolean multiChoose,
			boolean anonymous, boolean parentsOpen, int maxOptionNum) {
		this.content = content;
		this.optionKey = optionKey;
		this.optionValue = optionValue;
		this.multiChoose = multiChoose;
		this.anonymous = anonymous;
		this.parentsOpen = parentsOpen;
		this.maxOptionNum = maxOptionNum;
	}

	public boolean getAnonymous() {
		return anonymous;
	}
	public String getContent() {
		return content;
	}
	public boolean getMultiChoose() {
		return multiChoose;
	}
	public ArrayList<String> getOptionKey() {
		return optionKey;
	}
	public ArrayList<String> getOptionValue() {
		return optionValue;
	}
	public boolean getParentsOpen() {
		return parentsOpen;
	}
	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
	}
	public void setOptionKey(ArrayList<String> optionKey) {
		this.optionKey = optionKey;
	}
	public void setOptionValue(ArrayList<String> optionValue) {
		this.optionValue = optionValue;
	}
	public void setParentsOpen(boolean parentsOpen) {
		this.parentsOpen = parentsOpen;
	}

}
