/*
 * Rewrites pinyin whose tones are shown as accented vowels into plain letters, placing a tone
 * digit inside each parenthesised group just before its closing parenthesis. convertPinyin wraps
 * convertPinyinTones. If building or reading the vowel table throws, it returns the input
 * unchanged. The scan walks the string one character at a time, carrying the closer it is waiting
 * for and the tone found so far in the current group.
 */
package com.ixravel.teacherhelp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PinyinToneConverter {
    public static String convertPinyin(String origin) {
        try {
            origin = convertPinyinTones(origin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return origin;
    }

    // Replaces tone-marked vowels with plain ones and writes the tone number before the closing bracket
    private static String convertPinyinTones(String origin) throws JSONException {
        // Maps each opening character to the closer that ends its group. Only parentheses are
        // registered.
        HashMap<String, String> brackets = new HashMap();
        brackets.put("(", ")");
        // Holds the closer being waited for. It is cleared once that closer is seen, so a later
        // closer gets no digit.
        String prevCharacter = "";
        String str = "";
        // Starts as non-null so that, outside any group, an unmarked vowel does not set the tone.
        // An opening bracket resets it to null.
        String currentTone = "";
        for (int i = 0; i < origin.length(); i++) {
            String currentCharacter = origin.substring(i, i + 1);
            if (brackets.containsKey(currentCharacter)) {
                prevCharacter = brackets.get(currentCharacter);
                currentTone = null;
            }
            // Each known vowel maps to its unmarked letter under raw and to its tone from 0 to 4
            // under v, where 0 means no mark.
            JSONObject json = new JSONObject("{\n    \"a\":{\n        \"raw\":\"a\",\n        \"v\":0\n    },\n    \"ā\":{\n        \"raw\":\"a\",\n        \"v\":1\n    },\n    \"á\":{\n        \"raw\":\"a\",\n        \"v\":2\n    },\n    \"ǎ\":{\n        \"raw\":\"a\",\n        \"v\":3\n    },\n    \"à\":{\n        \"raw\":\"a\",\n        \"v\":4\n    },\n    \"o\":{\n        \"raw\":\"o\",\n        \"v\":0\n    },\n    \"ō\":{\n        \"raw\":\"o\",\n        \"v\":1\n    },\n    \"ó\":{\n        \"raw\":\"o\",\n        \"v\":2\n    },\n    \"ǒ\":{\n        \"raw\":\"o\",\n        \"v\":3\n    },\n    \"ò\":{\n        \"raw\":\"o\",\n        \"v\":4\n    },\n    \"e\":{\n        \"raw\":\"e\",\n        \"v\":0\n    },\n    \"ē\":{\n        \"raw\":\"e\",\n        \"v\":1\n    },\n    \"é\":{\n        \"raw\":\"e\",\n        \"v\":2\n    },\n    \"ě\":{\n        \"raw\":\"e\",\n        \"v\":3\n    },\n    \"è\":{\n        \"raw\":\"e\",\n        \"v\":4\n    },\n    \"i\":{\n        \"raw\":\"i\",\n        \"v\":0\n    },\n    \"ī\":{\n        \"raw\":\"i\",\n        \"v\":1\n    },\n    \"í\":{\n        \"raw\":\"i\",\n        \"v\":2\n    },\n    \"ǐ\":{\n        \"raw\":\"i\",\n        \"v\":3\n    },\n    \"ì\":{\n        \"raw\":\"i\",\n        \"v\":4\n    },\n    \"u\":{\n        \"raw\":\"u\",\n        \"v\":0\n    },\n    \"ū\":{\n        \"raw\":\"u\",\n        \"v\":1\n    },\n    \"ú\":{\n        \"raw\":\"u\",\n        \"v\":2\n    },\n    \"ǔ\":{\n        \"raw\":\"u\",\n        \"v\":3\n    },\n    \"ù\":{\n        \"raw\":\"u\",\n        \"v\":4\n    },\n    \"ü\":{\n        \"raw\":\"ü\",\n        \"v\":0\n    },\n    \"ǖ\":{\n        \"raw\":\"ü\",\n        \"v\":1\n    },\n    \"ǘ\":{\n        \"raw\":\"ü\",\n        \"v\":2\n    },\n    \"ǚ\":{\n        \"raw\":\"ü\",\n        \"v\":3\n    },\n    \"ǜ\":{\n        \"raw\":\"ü\",\n        \"v\":4\n    }\n}");
            if (json.has(currentCharacter)) {
                JSONObject pron = json.getJSONObject(currentCharacter);
                String raw = pron.getString("raw");
                String tone = pron.getString("v");
                str = str + raw;
                // The first vowel of a group always sets the tone, even tone 0, and any later
                // marked vowel overrides it. In (hǎo), ǎ sets 3 and the following o with tone 0
                // leaves it at 3.
                if (currentTone == null || !tone.equals("0")) {
                    currentTone = tone;
                }
            } else {
                if (currentCharacter.equals(prevCharacter)) {
                    if (currentTone != null) {
                        // For example, (hǎo) becomes (hao3), and (ma) becomes (ma0) because its
                        // first vowel set tone 0.
                        str = str + currentTone;
                    }
                    prevCharacter = null;
                }
                // Non-vowel characters, brackets included, are copied unchanged, after any tone
                // digit.
                str = str + currentCharacter;
            }
        }
        return str;
    }

}
