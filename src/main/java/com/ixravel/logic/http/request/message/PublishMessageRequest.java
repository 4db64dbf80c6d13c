package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.MessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A message to publish: the content of the base, the receivers per class and an optional delivery
 * time (scheduled sending; null or 0 sends now). Subclasses add the kind of message they carry.
 */
public class PublishMessageRequest extends PublishMessageRequestBase {

	private List<MessageReceiver> receivers = new ArrayList<>();
	private Long deliveryTime;

	public List<MessageReceiver> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<MessageReceiver> receivers) {
		this.receivers = receivers;
	}

	public Long getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(Long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	/**
	 * What must be uploaded before the request is sent: the request's own images, voice, video and
	 * files.
	 */
	public List<? super MessageContentable> getUploadableContent() {
		return new ArrayList<MessageContentable>(Collections.singletonList(this));
	}
}
