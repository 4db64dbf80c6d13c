package com.ixravel.logic.model.privatechat;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions the teacher assistant offers at the start of a chat. Stored as JSON.
 */
public class TeacherQuestion {

    private List<String> questionList = new ArrayList<>();

    public List<String> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<String> questionList) {
        this.questionList = questionList;
    }
}
