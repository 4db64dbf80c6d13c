/*
 * Immutable visit note holding an id, a timestamp, text content and an optional audio attachment,
 * built from JSON by the two static from methods. Both factories read the same keys through
 * SafeJson and hand any "audio" object to AudioParser.
 */
package com.ixravel.logic.model.visit;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.model.Audio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitNoteItem implements Serializable {

    private long noteId;
    private long date;
    private String content;
    private Audio audio;

    public VisitNoteItem(long noteId, long date, String content, Audio audio) {
        this.noteId = noteId;
        this.date = date;
        this.content = content;
        this.audio = audio;
    }

    public long getNoteId() {
        return noteId;
    }

    public long getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public Audio getAudio() {
        return audio;
    }

    /**
     * Converts each array element into a note, keeping the array's order. A null or empty array
     * yields the shared immutable empty list, so callers must not add to that result; any other
     * input yields a new mutable ArrayList.
     */
    public static List<VisitNoteItem> from(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return Collections.emptyList();
        }
        List<VisitNoteItem> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = SafeJson.optJsonObject(jsonArray, i);
            Audio audio = null;
            // The audio stays null when the key is absent, so consumers must null-check
            // getAudio().
            if (SafeJson.hasKey(object, "audio")) {
                audio = AudioParser.parseAudio(SafeJson.optJsonObject(object, "audio"));
            }
            result.add(new VisitNoteItem(
                    SafeJson.optLongOrMinusOne(object, "noteId"),
                    SafeJson.optLongOrMinusOne(object, "date"),
                    SafeJson.optStringOrEmpty(object, "content"),
                    audio
            ));
        }
        return result;
    }

    /**
     * Builds one note from a single object with the same key rules as the array form, including a
     * null audio when "audio" is missing.
     */
    public static VisitNoteItem from(JSONObject o) {
        Audio audio = null;
        if (SafeJson.hasKey(o, "audio")) {
            audio = AudioParser.parseAudio(SafeJson.optJsonObject(o, "audio"));
        }
        return new VisitNoteItem(
                SafeJson.optLongOrMinusOne(o, "noteId"),
                SafeJson.optLongOrMinusOne(o, "date"),
                SafeJson.optStringOrEmpty(o, "content"),
                audio
        );
    }
}
