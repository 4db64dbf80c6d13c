/*
 * A plain pair of a category title and its question banks, filled through setters. Both fields
 * stay null until set, so a reader must allow for an unfilled group.
 */
package com.ixravel.logic.http.response;

import com.ixravel.logic.model.QuestionBank;

import java.util.List;

/**
 * The question banks of one category, as listed together.
 */
public class QuestionBankGroup {

    private String title;
    private List<QuestionBank> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuestionBank> getList() {
        return list;
    }

    public void setList(List<QuestionBank> list) {
        this.list = list;
    }
}
