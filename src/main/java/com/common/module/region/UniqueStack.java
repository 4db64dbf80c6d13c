package com.common.module.region;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack, bottom first, that holds each item at most once.
 */
public class UniqueStack<T> {

    private final List<T> list = new ArrayList<>();

    /** The items from the bottom to the top. */
    public List<T> getList() {
        return list;
    }

    /** Pushes the item unless it is already in the stack. */
    public void addUnique(T item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    public boolean remove(T item) {
        return list.remove(item);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /** The top item, or null when the stack is empty. */
    public T peekLast() {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
