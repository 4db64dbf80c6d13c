/*
 * Pairs a tab, given as one of the TAB_ constants, with a count. toString prints the tab number
 * under the label name.
 */
package org.ixnozo.blackboard.android.model;

public class Flag {

    /**
     * Tab codes run from 0 to 3. setTab accepts any int, so a value outside this range is stored
     * as given.
     */
    public static final int TAB_MESSAGE = 0;
    public static final int TAB_CLASSROOM = 1;
    public static final int TAB_SLIP = 2;
    public static final int TAB_USER = 3;

    private int tab;
    private int number;

    public int getNumber() {
        return number;
    }

    public int getTab() {
        return tab;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public String toString() {
        return "new tab flag [name=" + tab + ", number=" + number + "]";
    }

}
