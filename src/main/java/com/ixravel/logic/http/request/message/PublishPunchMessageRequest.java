/*
 * Publishes a punch-card message, adding one PunchCard to the common publish fields.
 */
package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.PunchCard;

import java.util.ArrayList;
import java.util.List;

public class PublishPunchMessageRequest extends PublishMessageRequest {
	private PunchCard punchcard;

	public PunchCard getPunchcard() {
		return punchcard;
	}

	public void setPunchcard(PunchCard punchcard) {
		this.punchcard = punchcard;
	}

	/**
	 * Returns a new list whose single element is the punch card.
	 */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List ret = new ArrayList<>();
		ret.add(punchcard);
		return ret;
	}
}
