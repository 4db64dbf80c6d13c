/*
 * Holds the pictures given as one reply. The object is either built empty and filled through
 * setImages, or built from the "images" array of a JSON object.
 */
package com.ixravel.logic.model.survey;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.model.Image;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures given as the answer to a picture question.
 */
public class ImageReply implements Serializable {

    private List<Image> images;

    /**
     * Leaves images null until setImages is called.
     */
    public ImageReply() {
    }

    public ImageReply(JSONObject json) {
        images = ImageParser.parseImages(SafeJson.optJsonArray(json, "images"));
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
