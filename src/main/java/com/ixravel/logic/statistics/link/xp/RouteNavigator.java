/*
 * Declares navigate, which takes a route string and an integer code.
 */
package com.ixravel.logic.statistics.link.xp;

public interface RouteNavigator {

    void navigate(String route, int code);
}
