package com.ixravel.logic.statistics.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions tracked on one page in a row: the page name, its statistics key and the actions.
 * Uploaded as JSON.
 */
public class Component {

    private String name;
    private Integer key;
    private final List<IoAction> actions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public void addAction(IoAction action) {
        actions.add(action);
    }

    public int getActionSize() {
        return actions.size();
    }
}
