/*
 * Singleton converter that turns survey replies into new Question objects, one per reply in the
 * same order, with each Question's id set to its list position; a null list gives an empty list.
 */
package org.ixnozo.blackboard.android.features.message.survey.convert;

import com.ixravel.logic.model.survey.Question;
import com.ixravel.logic.model.survey.SurveyReply;

import java.util.ArrayList;
import java.util.List;

public final class QuestionConverter {
    public static final QuestionConverter INSTANCE = new QuestionConverter();

    private QuestionConverter() {
    }

    public final ArrayList<Question> toQuestions(List<? extends SurveyReply> question) {
        ArrayList<Question> results = new ArrayList<>();
        if (question != null) {
            SurveyReply item;
            Question it;
            int i = 0;
            for (int len = question.size(); i < len; i++) {
                item = question.get(i);
                // just create question
                it = new Question();
                // Ids restart at 0 on every call, so the third reply always becomes Question 2.
                it.setId(i);
                it.setContent(item.getContent());
                // Audio, video, images and attachments are plain field assignments, so the
                // Question shares those objects with its reply.
                it.audio = item.audio;
                it.video = item.video;
                it.setExtras(item.getExtras());
                it.setType(item.getType());
                it.images = item.images;
                it.setOptions(item.getOptions());
                it.attachments = item.attachments;
                it.setMustAnswer(item.isMustAnswer());
                it.setMaxOptionalNum(item.getMaxOptionalNum());
                results.add(it);
            }
        }
        return results;
    }
}
