/*
 * Serializable container for an unsent message draft, with slots for a topic draft, a
 * small-investigation draft and re-edit data. Each slot is a plain getter and setter pair, and any
 * slot may be null.
 */
package org.ixnozo.blackboard.android.ui.model;

import java.io.Serializable;

/*消息草稿*/
public class MessageDraft implements Serializable {
	
	/**
	 * A fixed serialVersionUID lets stored drafts still deserialize after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	/*话题草稿*/
	private TopicDraft topicDraft;
	
	/*小调查草稿*/
	private SmallinvestigationDraft smallinvestigationDraft;
	
	//重新编辑数据
	private DataForReEdit dateForReEdit;

	public DataForReEdit getDateForReEdit() {
		return dateForReEdit;
	}

	public SmallinvestigationDraft getSmallinvestigationDraft() {
		return smallinvestigationDraft;
	}

	public TopicDraft getTopicDraft() {
		return topicDraft;
	}

	public void setDateForReEdit(DataForReEdit dateForReEdit) {
		this.dateForReEdit = dateForReEdit;
	}

	public void setSmallinvestigationDraft(
			SmallinvestigationDraft smallinvestigationDraft) {
		this.smallinvestigationDraft = smallinvestigationDraft;
	}

	public void setTopicDraft(TopicDraft topicDraft) {
		this.topicDraft = topicDraft;
	}
	
}
