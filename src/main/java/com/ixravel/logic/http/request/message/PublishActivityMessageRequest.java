/*
 * Publishes a message that carries one Activities object in addition to the common fields of
 * PublishMessageRequest.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Activities;

import java.util.ArrayList;
import java.util.List;

public class PublishActivityMessageRequest extends PublishMessageRequest {
	private Activities activity;

	public Activities getActivity() {
		return activity;
	}

	public void setActivity(Activities activity) {
		this.activity = activity;
	}

	/**
	 * Returns a new one-element list holding just the activity.
	 */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List objs = new ArrayList<>();
		objs.add(activity);
		return objs;
	}

}
