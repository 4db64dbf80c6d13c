/*
 * Wraps a list of TeacherAiCategoryOne entries that starts empty and can be replaced as a whole
 * through the setter.
 */
package com.ixravel.logic.model.privatechat;

import java.util.ArrayList;
import java.util.List;

public class TeacherAiContent {

    private List<TeacherAiCategoryOne> categoryOneList = new ArrayList<>();

    public List<TeacherAiCategoryOne> getCategoryOneList() {
        return categoryOneList;
    }

    public void setCategoryOneList(List<TeacherAiCategoryOne> categoryOneList) {
        this.categoryOneList = categoryOneList;
    }
}
