/*
 * Builds an Extras object from a message's extras JSON: the message type, a list of links, an
 * optional highlighted link and an optional recommended action. Link objects go to
 * ExtrasLinkParser. The recommended action is built by the two private helpers, which collect the
 * button fields and a list of similar-question strings.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.RecommendedAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtrasParser {

    public static Extras parseExtras(JSONObject json) {
        Extras extras = new Extras();

        extras.setMessageType(SafeJson.optStringOrEmpty(json, "messageType"));

        // The plural "links" array takes precedence, and the single "link" object is read only
        // when "links" is absent. The single object is wrapped in a one-element list, so both
        // forms reach setLinks as a list.
        if (SafeJson.hasKey(json, "links")) {
            try {
                List<Extras.ExtrasLink> links = new ArrayList<>();

                JSONArray jsonArray = SafeJson.optJsonArray(json, "links");

                int len = jsonArray.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    links.add(ExtrasLinkParser.parseExtrasLink(object));
                }

                // setLinks runs only after the whole loop succeeds. If a JSONException is thrown
                // midway, the partly filled list is dropped and no links are set.
                extras.setLinks(links);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (SafeJson.hasKey(json, "link")) {
            List<Extras.ExtrasLink> links = new ArrayList<>();
            links.add(ExtrasLinkParser.parseExtrasLink(SafeJson.optJsonObject(json, "link")));
            extras.setLinks(links);
        }

        if (SafeJson.hasKey(json, "heightLink")) {
            extras.setHeightLink(ExtrasLinkParser.parseExtrasLink(SafeJson.optJsonObject(json, "heightLink")));
        }

        if (SafeJson.hasKey(json, "recommendedAction")) {
            extras.setRecommendedAction(parseRecommendedAction(SafeJson.optJsonObject(json, "recommendedAction")));
        }

        return extras;
    }

    private static RecommendedAction parseRecommendedAction(JSONObject json) {
        RecommendedAction action = new RecommendedAction();
        action.setButtonText(SafeJson.optStringOrEmpty(json, "buttonText"));
        action.setButtonType(SafeJson.optStringOrEmpty(json, "buttonType"));
        action.setButtonUrl(SafeJson.optStringOrEmpty(json, "buttonUrl"));

        // When the key is missing, similarQuestions is left unset rather than set to an empty
        // list.
        if (SafeJson.hasKey(json, "similarQuestions")) {
            action.setSimilarQuestions(parseSimilarQuestions(SafeJson.optJsonArray(json, "similarQuestions")));
        }
        return action;
    }

    /**
     * Non-string elements, such as numbers or nested objects, are skipped, and a null array gives
     * an empty list. A JSONException stops the loop but keeps the strings already collected.
     */
    private static List<String> parseSimilarQuestions(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();

        Object item;
        if(jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = jsonArray.get(i);
                    if (item instanceof String) {
                        list.add((String) item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
