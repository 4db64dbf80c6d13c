package com.ixravel.logic.model.punch;

import java.util.List;
import java.io.Serializable;

/**
 * A question of a punch task: stem, options and answer mode.
 */
public class PunchSubject implements Serializable {
    private String subjectType = "";

    private int blankType;
    private String stem = "";
    private List<String> options;

    public int getBlankType() {
        return blankType;
    }

    public void setBlankType(int blankType) {
        this.blankType = blankType;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }
}
