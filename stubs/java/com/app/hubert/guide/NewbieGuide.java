// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) NewbieGuide: with(...) starts a guide; a(context) forgets every label shown.
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }

    public static void a(Context context) {
        context.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
