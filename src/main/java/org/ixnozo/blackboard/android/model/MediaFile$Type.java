/*
 * Kind of a media file, with a lenient parser and type checks that Jackson leaves out of
 * serialized output.
 */
package org.ixnozo.blackboard.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import welvevio.lang.helper.Strings;

public enum MediaFile$Type {

    IMAGE,
    AUDIO,
    VIDEO;

    /**
     * Compares the name case-insensitively with each constant's name. A name that matches none,
     * such as "mp3", falls back to IMAGE instead of failing.
     */
    public static MediaFile$Type create(String name) {
        MediaFile$Type[] types = MediaFile$Type.values();
        for(MediaFile$Type type: types) {
            if(Strings.equalsIgnoreCase(name, type.name())) {
                return type;
            }
        }
        return MediaFile$Type.IMAGE;
    }

    @JsonIgnore
    public boolean isAudio() {
        return this == AUDIO;
    }

    @JsonIgnore
    public boolean isImage() {
        return this == IMAGE;
    }

    @JsonIgnore
    public boolean isVideo() {
        return this == VIDEO;
    }
}
