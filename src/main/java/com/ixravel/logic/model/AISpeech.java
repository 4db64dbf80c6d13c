/*
 * Serializable model holding an AI speech sub-type as its string value, with an enum that maps
 * between the two forms.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public class AISpeech implements Serializable {

    private String subType;

    public String getSubType() {
        return subType;
    }

    /**
     * Stores the enum's string value rather than the enum itself, so a null type throws a
     * NullPointerException here.
     */
    public void setSubType(AISpeechType type) {
        this.subType = type.getValue();
    }

    public enum AISpeechType {
        READ_LOUD("readLoud"),
        RECITE("recite"),
        UNKNOWN("");

        private String value;

        public String getValue() {
            return value;
        }

        AISpeechType(String value) {
            this.value = value;
        }

        /**
         * Matches case-insensitively in declaration order, so "ReadLoud" gives READ_LOUD. Any
         * string that matches no value falls through to UNKNOWN.
         */
        public static AISpeechType from(String type) {
            for (AISpeechType aiSpeechType : values()) {
                if(StringUtils.equalsIgnoreCaseNullSafe(aiSpeechType.getValue(), type)) {
                    return aiSpeechType;
                }
            }
            return UNKNOWN;
        }
    }
}
