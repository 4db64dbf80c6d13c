/*
 * Task wrapper whose execute removes the current element from the iterator it was built with,
 * deferring that call to a caller that decides when to run it.
 */
package com.ixravel.logic.present;

import com.ixravel.commons.Task;

import java.util.Iterator;

final class IteratorRemover implements Task {

    private final Iterator iterator;

    private IteratorRemover(Iterator iterator) {
        this.iterator = iterator;
    }

    static Task of(Iterator iterator) {
        return new IteratorRemover(iterator);
    }

    @Override
    public void execute() {
        // Valid only once per next() on the iterator, per the Iterator remove contract.
        iterator.remove();
    }
}
