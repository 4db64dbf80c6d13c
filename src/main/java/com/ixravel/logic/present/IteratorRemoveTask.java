/*
 * Task that removes the last element returned by a wrapped iterator, so removal can be passed to
 * code that decides whether to run it.
 */
package com.ixravel.logic.present;

import com.ixravel.commons.Task;

import java.util.Iterator;

final class IteratorRemoveTask implements Task {

    private final Iterator iterator;

    private IteratorRemoveTask(Iterator iterator) {
        this.iterator = iterator;
    }

    static Task of(Iterator iterator) {
        return new IteratorRemoveTask(iterator);
    }

    @Override
    public void execute() {
        // Follows the Iterator contract, so it must run after next() and at most once per next(),
        // or it throws IllegalStateException.
        iterator.remove();
    }
}
