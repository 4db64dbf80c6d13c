package com.ixravel.core.observable;

import com.ixravel.commons.Task;

/**
 * What a source sees of its subscription: whether it was cancelled, and the actions to run then.
 */
public interface CancellationToken {

    void addCancelAction(Task task);

    boolean isCancelled();
}
