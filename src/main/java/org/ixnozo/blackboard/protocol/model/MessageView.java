/*
 * Bean for one message. It extends ContentableView's content with destination, direction, sender
 * and receiver, a classroom, discussion or topic, create, delivery and timestamp times, a score,
 * read and sticky flags, a receipt summary and an extras map. HistoryView orders lists of these by
 * score, highest first. Two fields start filled: likes holds a new LikeView and extras an empty
 * LinkedHashMap, so both stay non-null until a setter replaces them. The nested Category enum and
 * Receipt class give the message kind and its receipt counts.
 */
package org.ixnozo.blackboard.protocol.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class MessageView extends ContentableView {

	/**
	 * A fixed value keeps serialized instances compatible for as long as it stays unchanged.
	 */
	private static final long serialVersionUID = 8028676954450189569L;
	private Category category;
	private ClassroomView classroom;
	private long createTime;
	/**
	 * A positive value here is what isScheduled reads as a scheduled message.
	 */
	private long deliveryTime;
	private Destination destination;
	private int ding;
	private Direction direction;
	private DiscussionView discussion;
	/**
	 * getId and setId are overridden to use this field, so calls through ViewObject's methods read
	 * and write this field.
	 */
	private String id;
	private String identifier;
	/**
	 * The field starts as an empty LikeView, so callers can read likes without a null check unless
	 * setLikes(null) is called.
	 */
	private LikeView likes = new LikeView();
	private String owner;
	private Receipt receipt;
	private UserView receiver;
	/**
	 * This is the sort key for HistoryView.setMessages, where a higher score comes first.
	 */
	private long score;
	private UserView sender;
	private int status;
	private boolean sticky;
	private long timestamp;
	private TopicView topic;
	private boolean readed;

	/**
	 * The LinkedHashMap type keeps entries in insertion order; setExtras stores the given map
	 * itself, including null.
	 */
	private LinkedHashMap<String, Object> extras = new LinkedHashMap<String, Object>();

	public Category getCategory() {
		return category;
	}

	public ClassroomView getClassroom() {
		return classroom;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getDeliveryTime() {
		return deliveryTime;
	}

	public Destination getDestination() {
		return destination;
	}

	public int getDing() {
		return ding;
	}

	public Direction getDirection() {
		return direction;
	}

	public DiscussionView getDiscussion() {
		return discussion;
	}

	public LinkedHashMap<String, Object> getExtras() {
		return extras;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public LikeView getLikes() {
		return likes;
	}

	public String getOwner() {
		return owner;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public UserView getReceiver() {
		return receiver;
	}

	public long getScore() {
		return score;
	}

	public UserView getSender() {
		return sender;
	}

	public int getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public TopicView getTopic() {
		return topic;
	}

	public boolean isReaded() {
		return readed;
	}

	@JsonIgnore
	public boolean isScheduled() {
		return getDeliveryTime() > 0;
	}

	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Takes the name, not the enum, and converts it with Category.valueOf, which is
	 * case-sensitive. "NOTICE" works, but "notice" or an unknown name throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public void setCategory(String category) {
		this.category = Category.valueOf(category);
	}

	public void setClassroom(ClassroomView classroom) {
		this.classroom = classroom;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public void setDing(int ding) {
		this.ding = ding;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setDiscussion(DiscussionView discussion) {
		this.discussion = discussion;
	}

	public void setExtras(LinkedHashMap<String, Object> extras) {
		this.extras = extras;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setLikes(LikeView likes) {
		this.likes = likes;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setReceipt(Receipt receipt) {
		this.receipt = receipt;
	}

	public void setReceiver(UserView receiver) {
		this.receiver = receiver;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setSender(UserView sender) {
		this.sender = sender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTopic(TopicView topic) {
		this.topic = topic;
	}

	/**
	 * Constant names must match exactly the strings passed to setCategory, because valueOf looks
	 * them up by name.
	 */
	public enum Category {

		DEFAULT, TOPIC, PAPERSLIP, NOTICE, TOPIC_MESSAGE, SURVEY_MESSAGE, NOTICE_MESSAGE
	}

	/**
	 * <pre>
	 * 回执-Receipt
	 * </pre>
	 */
	public static class Receipt implements Serializable {

		/**
		 * attitude holds a ReceiptAttitude or null. feedbacked, receipted and total are
		 * independent counts that nothing here ties to one another.
		 */
		private ReceiptAttitude attitude;
		private int feedbacked;
		private int receipted;
		private boolean received;
		private int total;

		public ReceiptAttitude getAttitude() {
			return attitude;
		}

		public int getFeedbacked() {
			return feedbacked;
		}

		public int getReceipted() {
			return receipted;
		}

		public int getTotal() {
			return total;
		}

		public boolean isReceived() {
			return received;
		}

		public void setAttitude(ReceiptAttitude attitude) {
			this.attitude = attitude;
		}

		public void setFeedbacked(int feedbacked) {
			this.feedbacked = feedbacked;
		}

		public void setReceipted(int receipted) {
			this.receipted = receipted;
		}

		public void setReceived(boolean received) {
			this.received = received;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}
}
