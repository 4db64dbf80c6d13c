/*
 * MessageView extended for surveys. It shows questions and toggles input, and reports whether the
 * survey can be answered or was already submitted.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import com.ixravel.logic.model.survey.Question;

import java.util.List;

public interface SurveyView extends MessageView {
    void setSurveyEnabled(boolean enabled);

    void showSurveyQuestions(List<Question> data, boolean fromBottom);

    boolean isSurveyAnswerable();

    boolean isSurveySubmitted();
}
