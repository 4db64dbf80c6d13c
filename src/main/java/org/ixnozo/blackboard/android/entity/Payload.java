/*
 * Mutable holder for an untyped key and value plus an int index starting at 0; setIndex returns
 * this, so it can be chained.
 */
package org.ixnozo.blackboard.android.entity;

public class Payload {
    private Object value;
    private Object key;
    private int index = 0;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public Payload setIndex(int index) {
        this.index = index;
        return this;
    }

}
