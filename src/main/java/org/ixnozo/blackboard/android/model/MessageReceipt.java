/*
 * Android-side name for the protocol MessageReceiptedUserResponse, adding no members.
 */
package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.response.MessageReceiptedUserResponse;

public class MessageReceipt extends MessageReceiptedUserResponse {}
