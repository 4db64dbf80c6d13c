/*
 * Converts JSON image records into Image models. parseImage passes each of the three URL fields
 * through UrlAdapter.convertTencentUrl and reads size, width and height; parseImages calls it for
 * each array element and keeps only images that have an original URL.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageParser {

    public static Image parseImage(JSONObject obj) {
        Image image = new Image();
        image.setOriginal(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "original")));
        image.setThumbnail(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "thumbnail")));
        image.setPreview(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "preview")));
        image.setSize(SafeJson.optLong2(obj, "size", 0L));
        image.setWidth(SafeJson.optIntOrZero(obj, "width"));
        image.setHeight(SafeJson.optIntOrZero(obj, "height"));
        // When no thumbnail came in the JSON, one is derived from the original URL at the SMALL
        // size, so callers still get a thumbnail from the original.
        if (StringUtils.isEmpty(image.getThumbnail())) {
            image.setThumbnail(UrlAdapter.thumbnailBySize(image.getOriginal(), UrlAdapter.Size.SMALL));
        }
        return image;
    }

    public static List<Image> parseImages(JSONArray array) {
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = SafeJson.optJsonObject(array, i);
            Image im = parseImage(obj);
            // Images with an empty original are dropped, so the returned list can be shorter than
            // the array.
            if (StringUtils.isNotEmpty(im.getOriginal())) {
                images.add(im);
            }
        }
        return images;
    }

}
