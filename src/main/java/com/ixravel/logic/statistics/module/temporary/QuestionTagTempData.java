/*
 * Holds a grade, semester and textbook version for TempData and turns them into a JSON string for
 * its "questionTagData" key. setObject places this instance into TempData's question-tag slot, and
 * getData later calls parse on it.
 */
package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTagTempData implements TempObject {

    private String grade;
    private String semester;
    private String textBookVersion;

    public QuestionTagTempData(String grade, String semester, String textBookVersion) {
        this.grade = grade;
        this.semester = semester;
        this.textBookVersion = textBookVersion;
    }

    /**
     * The argument must not be null because its getters are called directly; TempData checks for
     * null before it calls this method. Any field that is null or empty is left out.
     */
    public static String parse(QuestionTagTempData questionTagTempData){
        JSONObject questionTagObject = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(questionTagTempData.getGrade())){
                questionTagObject.put("grade", questionTagTempData.getGrade());
            }
            if (StringUtils.isNotEmpty(questionTagTempData.getSemester())) {
                questionTagObject.put("semester", questionTagTempData.getSemester());
            }
            if (StringUtils.isNotEmpty(questionTagTempData.getTextBookVersion())) {
                questionTagObject.put("textBookVersion", questionTagTempData.getTextBookVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: only semester "1" set gives {"semester":"1"}. If all three fields are empty the
        // result is null, so TempData leaves its key out.
        return questionTagObject.length() > 0 ? questionTagObject.toString() : null;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getTextBookVersion() {
        return textBookVersion;
    }

    public void setTextBookVersion(String textBookVersion) {
        this.textBookVersion = textBookVersion;
    }

    @Override
    public void setObject() {
        TempData.setQuestionTagTempData(this);
    }

    @Override
    public void clearObject() {
        // Sets the shared slot to null without checking which instance is stored, so calling this
        // on any instance clears another instance that was registered later.
        TempData.setQuestionTagTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_QUESTION_TAG_TEMP_DATA;
    }
}
