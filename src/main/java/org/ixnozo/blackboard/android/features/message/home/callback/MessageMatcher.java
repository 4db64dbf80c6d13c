/*
 * Single callback deciding whether a given message passes some condition.
 */
package org.ixnozo.blackboard.android.features.message.home.callback;

import com.ixravel.logic.model.Message;

public interface MessageMatcher {
    boolean matches(Message message);
}
