/*
 * View type for message details; it declares no callbacks beyond MessageView.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

public interface MessageDetailView extends MessageView {
}
