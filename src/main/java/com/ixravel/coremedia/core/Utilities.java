package com.ixravel.coremedia.core;

import android.view.View;

/**
 * Small helpers of the media library.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * An id for a view made in code that clashes with no resource id.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
