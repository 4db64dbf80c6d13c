/*
 * Builds, from one JSON object, the user who sent pictures and the list of those pictures. Both
 * are read once in the constructor and are only returned after that.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One user's pictures given to a picture question of a survey.
 */
public class ImageDetail implements Serializable {

    private final User sender;
    private final List<Image> images;

    /**
     * The sender comes from the "sender" object and the pictures from the "images" array, each
     * passed to its own parser. The fields are final, so new data needs a new object.
     */
    public ImageDetail(JSONObject json) {
        sender = UserParser.parse(SafeJson.optJsonObject(json, "sender"));
        images = ImageParser.parseImages(SafeJson.optJsonArray(json, "images"));
    }

    public User getSender() {
        return sender;
    }

    public List<Image> getImages() {
        return images;
    }
}
