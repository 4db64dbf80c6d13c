package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the older screens keep on the device (in the application's "blackboard_pref" file).
 */
public class PreferenceHelper {

    private static final String FILE = "blackboard_pref";
    private static final String CONTACT_CHECKED = "contact_checked";

    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    /** Whether the service number has been looked up in (and if need be added to) the contacts. */
    public boolean isContactChecked() {
        return preferences.getBoolean(CONTACT_CHECKED, false);
    }

    public void setContactChecked(boolean checked) {
        preferences.edit().putBoolean(CONTACT_CHECKED, checked).apply();
    }
}
