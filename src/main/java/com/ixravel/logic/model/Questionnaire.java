/*
 * Creates a Questionnaire and fills it from a link JSON object through the inherited fill method.
 */
package com.ixravel.logic.model;

import org.json.JSONObject;

public class Questionnaire extends BaseLink {
    public static Questionnaire parse(JSONObject joLink) {
        Questionnaire questionnaire = new Questionnaire();
        questionnaire.fill(joLink);
        return questionnaire;
    }
}
