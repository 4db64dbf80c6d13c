package com.ixravel.logic.model.privatechat;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions suggested for what the user is typing to the customer service: the keyword and the
 * matching questions.
 */
public class PrivateChatQuestion {

    private String keyword;
    private List<String> questionList = new ArrayList<>();

    public void clear() {
        keyword = null;
        questionList = new ArrayList<>();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<String> questionList) {
        this.questionList = questionList;
    }
}
