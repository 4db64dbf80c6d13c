/*
 * Serializable pair of an int count and an ilike flag, with plain accessors and no checks on
 * either value.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

public class Like implements Serializable{
	private int count;
	private boolean ilike;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isIlike() {
		return ilike;
	}
	public void setIlike(boolean ilike) {
		this.ilike = ilike;
	}
}
