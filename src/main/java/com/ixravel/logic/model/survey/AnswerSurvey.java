package com.ixravel.logic.model.survey;

import com.ixravel.logic.model.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one question of a survey: the chosen options (by position), the text written, or
 * the pictures given. Sent as JSON through Gson.
 */
public class AnswerSurvey implements Serializable {

    private String qid;
    private final List<Integer> optionKeys = new ArrayList<>();
    private String blank;
    private List<Image> images;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public List<Integer> getOptionKeys() {
        return optionKeys;
    }

    public String getBlank() {
        return blank;
    }

    public void setBlank(String blank) {
        this.blank = blank;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
