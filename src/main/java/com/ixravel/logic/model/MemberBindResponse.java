/*
 * Bean pairing a member's user id, empty by default, with its bound children as a list of strings.
 * That list stays null until setBindChildren is called.
 */
package com.ixravel.logic.model;

import java.util.List;
import java.io.Serializable;

/**
 * A member and the children bound to it.
 */
public class MemberBindResponse implements Serializable {
    private List<String> bindChildren;

    private String userId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getBindChildren() {
        return bindChildren;
    }

    public void setBindChildren(List<String> bindChildren) {
        this.bindChildren = bindChildren;
    }
}
