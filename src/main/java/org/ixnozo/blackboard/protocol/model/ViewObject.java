package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

/**
 * Base of the views the server answers with: each has an id.
 */
public abstract class ViewObject implements Serializable {

	protected String id;

	public ViewObject() {
	}

	public ViewObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
