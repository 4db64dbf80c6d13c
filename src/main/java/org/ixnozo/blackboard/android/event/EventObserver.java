package org.ixnozo.blackboard.android.event;

/**
 * An observer registered with EventCenter: it is told of the posted events of its target type.
 */
public abstract class EventObserver<T> implements Observer<T> {

    public abstract Class<T> getTargetType();
}
