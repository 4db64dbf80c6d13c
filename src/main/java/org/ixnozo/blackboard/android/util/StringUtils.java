package org.ixnozo.blackboard.android.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.ixnozo.blackboard.android.model.User;

import welvevio.marshaller.json.JacksonJsonMarshaller;

/**
 * String checks and the text forms of durations used by the older screens; null counts as empty.
 */
public class StringUtils {

    /** The time format of the pickers (delivery and expiry times). */
    static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /** Tab the class list opens at; 0 for the first. */
    public static int tabIndex;
    /** Jump codes: the main screen opens the messages or the paper slips when JumpState.jumpCode is one of them. */
    public static int messageJumpCode;
    public static int paperSlipJumpCode;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A voice message's length as shown beside it: 15 gives 15", 75 gives 1'15". */
    public static String formatDuration(int seconds) {
        return seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + String.format("%02d", seconds % 60) + "\"";
    }

    /** A running time as mm:ss, e.g. 75 gives 01:15. */
    public static String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String urlEncode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** A class name short enough for the title bar: at most 10 characters, longer ones cut with "…". */
    public static String formatTitle(String title) {
        return title == null || title.length() <= 10 ? nullToEmpty(title) : title.substring(0, 10) + "…";
    }

    /** A mobile number with its middle four digits hidden, e.g. 138****0000. */
    public static String maskPhone(String mobile) {
        return mobile == null || mobile.length() < 11 ? nullToEmpty(mobile)
                : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** A secret shown as one * per character. */
    public static String toDisplayText(String secret) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; secret != null && i < secret.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /** A picked time (yyyy-MM-dd HH:mm) as milliseconds; 0 (at once) when none is picked or it can't be read. */
    public static long parseTime(String text) {
        if (isBlank(text)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The users of a JSON array, as the member screens pass them on to one another. */
    public static List<User> parseUserList(String json) {
        return new ArrayList<User>(Arrays.asList(JacksonJsonMarshaller.getInstance().unmarshall(json, User[].class)));
    }

    /** The object (a draft) as text to keep in the preferences; deserialize reads it back. */
    public static String serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** What serialize wrote; null for no text or text that can't be read. */
    public static Object deserialize(String text) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
