/*
 * Pair of used and maximum sizes that has no setters. Note that the constructor takes the used
 * size first and the maximum second.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

public class MediaContainerSize implements Serializable {

	private long maxSize;
	private long usedSize;

	public MediaContainerSize(long used, long max) {
        this.usedSize = used;
        this.maxSize = max;
	}

	public long getUsedSize() {
		return usedSize;
	}

	public long getMaxSize() {
		return maxSize;
	}
}
