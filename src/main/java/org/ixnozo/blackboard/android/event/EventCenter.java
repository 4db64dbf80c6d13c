package org.ixnozo.blackboard.android.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event hub (one bean): a posted event reaches, on the main thread, every registered
 * observer whose target type the event is an instance of.
 */
public class EventCenter {

    private final List<Observer<?>> observers = new CopyOnWriteArrayList<Observer<?>>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public void register(Observer<?> observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(Observer<?> observer) {
        observers.remove(observer);
    }

    public void post(final Object event) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<?> observer : observers) {
                    deliver(observer, event);
                }
            }
        });
    }

    private static <T> void deliver(Observer<T> observer, Object event) {
        if (observer.getTargetType().isInstance(event)) {
            observer.onEvent(observer.getTargetType().cast(event));
        }
    }
}
