package com.ixravel.logic.model.punch;

import com.ixravel.logic.model.PunchCard;

import java.util.List;
import java.io.Serializable;

/**
 * A question of a punch task: stem, options and answer mode.
 */
public class PunchSubject implements Serializable {
    private String subjectType = "";

    private String blankType;
    private String stem = "";
    private List<String> options;

    /** How a fill-in answer is counted (the stored value mapped; unknown gives COUNTER). */
    public PunchCard.BlankPunchType getBlankType() {
        return PunchCard.BlankPunchType.from(blankType);
    }

    public void setBlankType(String blankType) {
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

    /** The kind of question (the stored value mapped to a punch mode). */
    public PunchCard.PunchMode getSubjectType() {
        return PunchCard.PunchMode.from(subjectType);
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }
}
