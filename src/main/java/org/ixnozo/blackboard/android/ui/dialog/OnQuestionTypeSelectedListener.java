/*
 * Callback that receives the QuestionType the user selected.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import com.ixravel.logic.model.survey.QuestionType;

public interface OnQuestionTypeSelectedListener {

    void onQuestionTypeSelected(QuestionType type);
}
