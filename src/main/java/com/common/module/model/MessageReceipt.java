package com.common.module.model;

import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.ReceiptAttitude;

/**
 * A receipt attitude the user gave to a message, posted on "MESSAGE_RECEIPT_ATTITUDE_CHANGED".
 */
public class MessageReceipt {

    private final Message message;
    private final ReceiptAttitude receipt;

    public MessageReceipt(Message message, ReceiptAttitude receipt) {
        this.message = message;
        this.receipt = receipt;
    }

    public Message getMessage() {
        return message;
    }

    public ReceiptAttitude getReceipt() {
        return receipt;
    }
}
