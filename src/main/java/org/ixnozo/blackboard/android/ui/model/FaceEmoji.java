package org.ixnozo.blackboard.android.ui.model;

/**
 * One face of the emoji panel: its number (the index of its picture) and the text that stands for
 * it in messages, e.g. "[微笑]".
 */
public class FaceEmoji {

	private final int id;
	private final String character;

	public FaceEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
