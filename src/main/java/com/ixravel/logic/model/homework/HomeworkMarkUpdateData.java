/*
 * Carries a homework result's new mark: the inherited score and mark type plus the id of the
 * result being marked, all set by the constructor.
 */
package com.ixravel.logic.model.homework;

import com.ixravel.logic.model.HomeworkResultMark;

public class HomeworkMarkUpdateData extends HomeworkResultMark {
    private String resultId;

    public HomeworkMarkUpdateData(String resultId, int score, Type type) {
        this.resultId = resultId;
        setScore(score);
        setResultMarkType(type);
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }
}
