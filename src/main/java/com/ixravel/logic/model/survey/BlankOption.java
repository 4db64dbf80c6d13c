/*
 * Holds a blank-type survey option's ratio and voter count; the ratio is stored as set, and
 * getRatio reads it back as 0 whenever it lies outside 0 to 100.
 */
package com.ixravel.logic.model.survey;

import java.io.Serializable;

public class BlankOption implements Serializable {
    private int ratio;
    private int voterNum;

    /**
     * For example 120 or -5 reads back as 0, while 0 and 100 are returned unchanged.
     */
    public int getRatio() {
        return isValidRatio(ratio) ? ratio : 0;
    }

    private boolean isValidRatio(int ratio) {
        return 0 <= ratio && ratio <= 100;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getVoterNum() {
        return voterNum;
    }

    public void setVoterNum(int voterNum) {
        this.voterNum = voterNum;
    }
}
