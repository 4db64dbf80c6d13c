/*
 * Contract for data that registers itself into, and clears itself from, TempData.
 */
package com.ixravel.logic.statistics.module.temporary;

public interface TempObject {

    void setObject();

    void clearObject();

    String getComponentName();

}
