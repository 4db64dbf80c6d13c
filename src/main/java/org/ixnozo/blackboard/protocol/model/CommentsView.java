/*
 * Serializable list of comment items, each holding an author, a text and an optional Audio
 * recording.
 */
package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The comments on a message, oldest first.
 */
public class CommentsView implements Serializable {

	/**
	 * Starts as an empty ArrayList, so getItems is non-null until setItems is given null; getItems
	 * returns this live list, so callers can add to it directly.
	 */
	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	/**
	 * One comment: its author and its text or voice.
	 */
	public static class Item implements Serializable {

		/**
		 * The author's user view.
		 */
		private UserView author;
		private String content;
		private Audio audio;

		public UserView getAuthor() {
			return author;
		}

		public void setAuthor(UserView author) {
			this.author = author;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Audio getAudio() {
			return audio;
		}

		public void setAudio(Audio audio) {
			this.audio = audio;
		}
	}
}
