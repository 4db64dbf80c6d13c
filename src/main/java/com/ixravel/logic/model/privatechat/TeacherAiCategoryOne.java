/*
 * Mutable node of a two-level topic tree: a name plus the list of its second-level topics, which
 * setCategoryTwoList replaces as a whole.
 */
package com.ixravel.logic.model.privatechat;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-level topic of the teacher assistant's questions, with its second-level topics.
 */
public class TeacherAiCategoryOne {

    private String name;
    /**
     * Starts as an empty list, so a caller can iterate it before any setter runs; passing null to
     * the setter replaces it with null.
     */
    private List<TeacherAiCategoryTwo> categoryTwoList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TeacherAiCategoryTwo> getCategoryTwoList() {
        return categoryTwoList;
    }

    public void setCategoryTwoList(List<TeacherAiCategoryTwo> categoryTwoList) {
        this.categoryTwoList = categoryTwoList;
    }
}
