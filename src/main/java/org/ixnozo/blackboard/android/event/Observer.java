package org.ixnozo.blackboard.android.event;

/**
 * Told of each event of type T it is registered for.
 */
public interface Observer<T> {

    void onEvent(T event);

    /** The type of the events it is told of. */
    Class<T> getTargetType();
}
