package com.ixravel.logic.http.request.message;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.notice.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a notice; the notice carries its own receivers and media.
 */
public class PublishNoticeMessageRequest extends PublishMessageRequest {

	private Notice notice;

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	/** Only the notice's media are uploaded; none without a notice. */
	@Override
	public List<? super MessageContentable> getUploadableContent() {
		List<MessageContentable> contents = new ArrayList<>();
		if (notice != null) {
			contents.add(notice);
		}
		return contents;
	}
}
