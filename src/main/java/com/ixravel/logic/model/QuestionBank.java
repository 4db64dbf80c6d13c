/*
 * Parses a question bank and its sheets in one pass. parse reads the bank fields, then passes the
 * "questionItems" array to ListParser with QuestionItem::parse, so each sheet is built by
 * QuestionItem. There are no setters, so values can only come in through parse.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * An oral calculation question bank: title, category (the group it is listed under), description,
 * its sheets, and whether it was the one used last time.
 */
public class QuestionBank implements Serializable {

    private String id;
    private String title;
    private String category;
    private String description;
    /**
     * Because the field is named isLast, the getter is isLast() too.
     */
    private boolean isLast;
    private List<QuestionItem> questionItems;

    public static QuestionBank parse(JSONObject json) {
        QuestionBank bank = new QuestionBank();
        // Every string field goes through optStringOrEmpty, so it is empty rather than null when
        // absent.
        bank.id = SafeJson.optStringOrEmpty(json, "id");
        bank.title = SafeJson.optStringOrEmpty(json, "title");
        bank.category = SafeJson.optStringOrEmpty(json, "category");
        bank.description = SafeJson.optStringOrEmpty(json, "description");
        bank.isLast = SafeJson.optBoolean(json, "isLast");
        bank.questionItems = ListParser.parseList(SafeJson.optJsonArray(json, "questionItems"), QuestionItem::parse);
        return bank;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLast() {
        return isLast;
    }

    public List<QuestionItem> getQuestionItems() {
        return questionItems;
    }
}
