/*
 * Carries changes to an existing topic, adding availability, expiry, open flags and the topic id
 * to the shared publish fields.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;

public class UpdateTopicRequest extends PublishMessageRequestBase {

	private boolean available;
	/**
	 * A plain long with no range check, 0 until set.
	 */
	private long expireTime;
	private boolean open;
	private String topicId;

	public long getExpireTime() {
		return expireTime;
	}

	public String getTopicId() {
		return topicId;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isOpen() {
		return open;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	@Override
	public void validate() {
		// The parent's checks run first; then at least one of title or content must be non-blank,
		// and only after that is topicId checked.
		super.validate();

		if (Strings.isBlank(getTitle()) && Strings.isBlank(getContent())) {
			throw new IllegalArgumentException("必须提供晓讨论标题或者内容");
		}

		Validates.notEmpty(topicId, "必须提供需要更新的晓讨论id");
	}

}
