/*
 * Carries a comment on a message, given as text, audio or both. validate needs the message id plus
 * at least one kind of content.
 */
package org.ixnozo.blackboard.protocol.request;

import org.ixnozo.blackboard.protocol.model.Audio;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;

public class PublishCommentRequest implements Request, Validatable {
	
	private Audio	audio;
	private String	content;
	private String	messageId;
	
	public Audio getAudio() {
		return audio;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getMessageId() {
		return messageId;
	}
	
	public void setAudio(Audio audio) {
		this.audio = audio;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	@Override
	public void validate() {
		Validates.notEmpty(messageId, "必须提供需要评论的消息id");
		// Audio counts only when it has a non-blank id. For example, an Audio with a blank id and
		// content "  " is rejected, while either a real audio id or non-blank text on its own
		// passes.
		if ((this.audio == null || Strings.isBlank(this.audio.getId())) && Strings.isBlank(this.content))
			throw new IllegalArgumentException("必须提供评论内容");
		
	}
	
}
