/*
 * Packet body reporting counts for one message, named by messageId: receipts, feedback and a
 * total. The class only stores the numbers; nothing here checks that receipt or feedback counts
 * stay within totalCount.
 */
package org.ixnozo.blackboard.protocol.packet;

public class ReceiptPayload extends BlackboardPayload {

    private int feedbackCount;

    private String messageId;

    private int receiptCount;

    private int totalCount;

    public ReceiptPayload() {
        // Equals PayloadTypes.RECEIPT, whose constant name differs from its text.
        setType("message-receipt");
    }

    public int getFeedbackCount() {
        return (feedbackCount);
    }

    public String getMessageId() {
        return (messageId);
    }

    public int getReceiptCount() {
        return (receiptCount);
    }

    public int getTotalCount() {
        return (totalCount);
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
