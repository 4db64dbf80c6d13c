package com.ixravel.logic.http.response;

import java.util.List;

/**
 * The comments given at once to one homework result (several pictures commented in a row), as
 * passed between the screens.
 */
public class HomeworkCommentBatchResult {

    private final String resultId;
    private final List<HomeworkComment> commentList;

    public HomeworkCommentBatchResult(String resultId, List<HomeworkComment> commentList) {
        this.resultId = resultId;
        this.commentList = commentList;
    }

    public String getResultId() {
        return resultId;
    }

    public List<HomeworkComment> getCommentList() {
        return commentList;
    }
}
