/*
 * Mutable holder for a single topMessageCount value, which stays 0 until it is set.
 */
package com.ixravel.logic.model;

public class MessageAdditional {

    private int topMessageCount;

    public int getTopMessageCount() {
        return topMessageCount;
    }

    public void setTopMessageCount(int topMessageCount) {
        this.topMessageCount = topMessageCount;
    }
}
