/*
 * Listener that discards both the boolean response and any error, for requests whose outcome the
 * caller does not use.
 */
package org.ixnozo.blackboard.android.features.message.template.viewmodel;

import com.ixravel.core.observable.ValueListener.ValueListenerBase;
import com.ixravel.logic.http.response.BooleanResponse;

public final class EmptyBooleanCallback extends ValueListenerBase<BooleanResponse> {
    EmptyBooleanCallback() {
    }

    @Override public void onValue(BooleanResponse response) {
    }

    @Override public void onError(Throwable t) {
    }
}
