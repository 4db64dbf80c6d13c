package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

/**
 * A stored voice recording: its storage id and length in seconds.
 */
public class Audio implements Serializable {

	private String id;
	private int duration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
