/*
 * Declares one operation, buildLink, that returns a link as a string.
 */
package com.ixravel.logic.statistics.link;

public interface LinkProvider {

    String buildLink();
}
