/*
 * Attitudes that a MessageView.Receipt can record.
 */
package org.ixnozo.blackboard.protocol.model;

import welvevio.lang.helper.Strings;

public enum ReceiptAttitude {

	APPROVED, OKAY, DOUBTED;

	/**
	 * The lookup ignores case, so "okay" gives OKAY. An unknown name gives null, unlike
	 * ClassroomView.BadgeType.from, which falls back to BUILTIN.
	 */
	public static ReceiptAttitude create(String name) {
		for (ReceiptAttitude value : ReceiptAttitude.values()) {
			if (Strings.equalsIgnoreCase(value.name(), name)) {
				return value;
			}
		}
		return null;
	}
}
