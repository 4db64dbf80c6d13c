package org.ixnozo.blackboard.android.features.message.home.callback;

import com.ixravel.logic.model.Message;

/**
 * Hook the message cards ask on a long press: true when the press was handled.
 */
public interface MessageFilter {
    boolean matches(Message message);
}
