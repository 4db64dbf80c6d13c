/*
 * Plain bean with no defaults, so every field stays null until its setter is called.
 */
package com.ixravel.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * What a customer-service answer offers next: a button (text, kind such as TO_HUMAN, link) and
 * similar questions to ask.
 */
public class RecommendedAction implements Serializable {

    private String buttonText;
    /**
     * Held as a plain string, not an enum, so any value sent is kept and nothing here limits it to
     * known kinds.
     */
    private String buttonType;
    private String buttonUrl;
    private List<String> similarQuestions;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public List<String> getSimilarQuestions() {
        return similarQuestions;
    }

    public void setSimilarQuestions(List<String> similarQuestions) {
        this.similarQuestions = similarQuestions;
    }
}
