package com.ixravel.logic.model.privatechat;

import java.util.ArrayList;
import java.util.List;

/**
 * A second-level topic of the teacher assistant and the questions offered under it.
 */
public class TeacherAiCategoryTwo {

    private String name;
    private List<String> questionList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<String> questionList) {
        this.questionList = questionList;
    }
}
