/*
 * Weak reference that also carries a fixed string tag, which stays readable after the referent is
 * cleared and the reference is queued.
 */
package com.ixravel.commons;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class TaggedWeakReference<T> extends WeakReference<T> {
    private final String tag;

    public TaggedWeakReference(T referent, String tag, ReferenceQueue<? super T> q) {
        super(referent, q);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
