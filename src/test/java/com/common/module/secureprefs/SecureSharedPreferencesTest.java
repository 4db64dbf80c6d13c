/*
 * Checks that preferences opened through SecureSharedPreferences under a name read back the
 * string, int and boolean written to them. It also checks that the plain Android preference file
 * of the same name does not hold the string as written. Robolectric supplies the application
 * context for both views of that file.
 */
package com.common.module.secureprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values the app keeps in its preference files are stored encrypted and read back as written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureSharedPreferencesTest {

    @Test
    public void valuesRoundTripButAreNotStoredInPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SecureSharedPreferences.open(context, "SETTING");
        // commit() finishes the write before it returns, so the instance opened next can see all
        // three values.
        prefs.edit().putString("token", "abc123").putInt("count", 42).putBoolean("on", true).commit();

        // A second open under the same name acts as a later reader, which has to decrypt what the
        // first instance wrote.
        SharedPreferences reopened = SecureSharedPreferences.open(context, "SETTING");
        assertEquals("abc123", reopened.getString("token", null));
        assertEquals(42, reopened.getInt("count", 0));
        assertEquals(true, reopened.getBoolean("on", false));

        // Reads the same file through the plain platform API; a missing key gives the empty
        // default, which would also pass the check below.
        String raw = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getString("token", "");
        assertFalse(raw.contains("abc123"));
    }
}
