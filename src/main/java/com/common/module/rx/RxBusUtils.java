package com.common.module.rx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus by key: each owner (an activity, a view model...) holds its own subject per key,
 * and an event posted under a key reaches every owner's subject of that key. Subjects live
 * until their owner removes them.
 */
public final class RxBusUtils {

    private static final Map<Object, Map<String, Subject<Object>>> SUBJECTS = new HashMap<>();

    private RxBusUtils() {
    }

    /**
     * The owner's stream of events posted under the key; the same stream on every call until
     * removed. The type is not checked: events of one key are expected to share one type.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Observable<T> getOrCreateSubject(Object owner, String key, Class<T> type) {
        Map<String, Subject<Object>> subjects = SUBJECTS.get(owner);
        if (subjects == null) {
            subjects = new HashMap<>();
            SUBJECTS.put(owner, subjects);
        }
        Subject<Object> subject = subjects.get(key);
        if (subject == null) {
            subject = PublishSubject.create().toSerialized();
            subjects.put(key, subject);
        }
        return (Observable<T>) subject;
    }

    public static void postEvent(String key, Object event) {
        for (Subject<Object> subject : subjectsOf(key)) {
            subject.onNext(event);
        }
    }

    public static synchronized boolean hasSubject(Object owner, String key) {
        Map<String, Subject<Object>> subjects = SUBJECTS.get(owner);
        return subjects != null && subjects.containsKey(key);
    }

    public static synchronized void removeSubject(Object owner, String key) {
        Map<String, Subject<Object>> subjects = SUBJECTS.get(owner);
        if (subjects != null) {
            Subject<Object> subject = subjects.remove(key);
            if (subject != null) {
                subject.onComplete();
            }
            if (subjects.isEmpty()) {
                SUBJECTS.remove(owner);
            }
        }
    }

    public static synchronized void removeSubjects(Object owner) {
        Map<String, Subject<Object>> subjects = SUBJECTS.remove(owner);
        if (subjects != null) {
            for (Subject<Object> subject : subjects.values()) {
                subject.onComplete();
            }
        }
    }

    private static synchronized List<Subject<Object>> subjectsOf(String key) {
        List<Subject<Object>> result = new ArrayList<>();
        for (Map<String, Subject<Object>> subjects : SUBJECTS.values()) {
            Subject<Object> subject = subjects.get(key);
            if (subject != null) {
                result.add(subject);
            }
        }
        return result;
    }
}
