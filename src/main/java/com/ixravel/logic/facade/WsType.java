/*
 * Two language choices, each constant carrying the lowercase code that getInfo returns.
 */
package com.ixravel.logic.facade;

public enum WsType {
    EN("en"),ZH("zh");
    private String name;

    WsType(String name) {
        this.name = name;
    }

    public String getInfo(){
        return this.name;
    }
}
