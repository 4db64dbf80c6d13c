package com.bralanor.tracker.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Names a view by its place in the view tree, e.g. "FrameLayout[0]/LinearLayout[1]/TextView[2]"
 * (class name and index among its parent's children, from the root down), and by its id name.
 */
public final class ViewPathUtil {

    private ViewPathUtil() {
    }

    public static String getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            path.insert(0, current.getClass().getSimpleName() + "[" + index + "]");
            if (!(parent instanceof View)) {
                break;
            }
            path.insert(0, "/");
            current = (View) parent;
        }
        return path.toString();
    }

    /**
     * The id's entry name ("btn_send"), or "" for a view without an id or with an id that is not
     * a resource.
     */
    public static String getViewId(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
