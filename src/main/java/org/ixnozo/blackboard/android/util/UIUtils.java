/*
 * Opens the dialer from the application object rather than an activity, so it needs no screen to
 * be running.
 */
package org.ixnozo.blackboard.android.util;

import android.content.Intent;
import android.net.Uri;

import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.R;

public class UIUtils {

    /** Opens the dialer with the customer-service number filled in. */
    public static void callContactPhone() {
        MainApplication application = MainApplication.getInstance();
        String number = application.getString(R.string.dingdang_call_contact_number);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
