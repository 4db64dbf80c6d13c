/*
 * Bean summarizing likes: a count and the ilike flag. MessageView creates one by default.
 */
package org.ixnozo.blackboard.protocol.model;

public class LikeView extends ViewObject {

	private int count;
	private boolean ilike;

	public int getCount() {
		return count;
	}

	public boolean isIlike() {
		return ilike;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIlike(boolean ilike) {
		this.ilike = ilike;
	}
}
