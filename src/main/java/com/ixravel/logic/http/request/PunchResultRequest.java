/*
 * Wraps a PunchResult so it can be sent as message content. Each media getter forwards to the
 * wrapped result.
 */
package com.ixravel.logic.http.request;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.punch.PunchResult;

import java.io.Serializable;
import java.util.List;

public class PunchResultRequest extends AbstractRequest implements MessageContentable, Serializable {
	public PunchResultRequest(PunchResult result){
		this.result = result;
	}
	
	/**
	 * Package-private and read by every getter. If it is null, any media getter throws
	 * NullPointerException.
	 */
	PunchResult result;

	public PunchResult getResult() {
		return result;
	}

	public void setResult(PunchResult result) {
		this.result = result;
	}

	
	@Override
	public Video getVideo() {
		return result.getVideo();
	}

	@Override
	public List<Image> getImages() {
		return result.getImages();
	}

	@Override
	public Audio getAudio() {
		return result.getAudio();
	}

	@Override
	public List<MessageAttachment> getAttachments() {
		return result.getAttachments();
	}


}
