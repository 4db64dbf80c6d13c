/*
 * Marker view type that adds nothing to MessageView's callbacks.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

public interface EmptyMessageView extends MessageView {
}
