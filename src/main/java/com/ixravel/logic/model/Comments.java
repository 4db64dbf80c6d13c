/*
 * Pairs one page of comments with a total kept apart from it, so total need not equal the size of
 * items. total starts at 0 and items stays null until set.
 */
package com.ixravel.logic.model;

import java.util.List;
import java.io.Serializable;

/**
 * A page of comments and their total count.
 */
public class Comments implements Serializable {

    private int total;
    private List<Comment> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Comment> getItems() {
        return items;
    }

    public void setItems(List<Comment> items) {
        this.items = items;
    }
}
