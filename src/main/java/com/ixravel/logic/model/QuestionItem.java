/*
 * Parses one sheet: images come from ImageParser over the "images" array, and questionCount comes
 * from its own field, 0 when missing. The count is taken as sent rather than derived from the
 * number of images, so the two may differ.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ImageParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One sheet of a question bank: its pages and how many questions it holds.
 */
public class QuestionItem implements Serializable {

    private List<Image> images;
    private int questionCount;

    public static QuestionItem parse(JSONObject json) {
        QuestionItem item = new QuestionItem();
        item.images = ImageParser.parseImages(SafeJson.optJsonArray(json, "images"));
        item.questionCount = SafeJson.optIntOrZero(json, "questionCount");
        return item;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getQuestionCount() {
        return questionCount;
    }
}
