package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Live;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a live class; the live carries its own receivers and media.
 */
public class PublishLiveMessageRequest extends PublishMessageRequest {

	private Live live;

	public Live getLive() {
		return live;
	}

	public void setLive(Live live) {
		this.live = live;
	}

	/** Only the live's media are uploaded; none without a live. */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List<MessageContentable> contents = new ArrayList<>();
		if (live != null) {
			contents.add(live);
		}
		return contents;
	}
}
