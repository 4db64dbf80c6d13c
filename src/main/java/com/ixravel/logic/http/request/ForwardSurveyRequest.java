/*
 * Publish request used to forward a survey. It keeps its own receiver list, which starts empty,
 * and reports no content to upload.
 */
package com.ixravel.logic.http.request;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.message.PublishMessageRequest;
import com.ixravel.logic.model.MessageReceiver;

import java.util.Collections;
import java.util.List;

public class ForwardSurveyRequest extends PublishMessageRequest{

	private List<MessageReceiver> receivers = Collections.emptyList();
	
	
	@Override
	public List<MessageReceiver> getReceivers() {
		return receivers;
	}

	@Override
	public void setReceivers(List<MessageReceiver> receivers) {
		this.receivers = receivers;
	}

	@Override
	public List< ? super MessageContentable> getUploadableContent() {
		// Returns an immutable empty list on every call.
		return Collections.emptyList();
	}

}
