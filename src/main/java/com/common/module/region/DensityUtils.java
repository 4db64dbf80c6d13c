package com.common.module.region;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.StringRes;

import com.ixravel.coremedia.core.Starter;

/**
 * dp to px conversion, screen size, app strings and the soft keyboard. The variants without a
 * context use the system display metrics and the application (Starter).
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Rounded to the nearest pixel: 10 dp at density 1.5 give 15 px, 1 dp at 2.75 gives 3 px.
     */
    public static int dpToPx(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics().density, dp);
    }

    public static int dpToPx(float dp) {
        return toPx(Resources.getSystem().getDisplayMetrics().density, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    private static int toPx(float density, float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getString(@StringRes int resId) {
        return Starter.getContext().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... args) {
        return Starter.getContext().getString(resId, args);
    }

    public static String getString(Context context, @StringRes int resId) {
        return context.getString(resId);
    }

    public static String getStringById(@StringRes int resId) {
        return getString(resId);
    }

    public static String format(@StringRes int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(@StringRes int resId, Object... args) {
        return getString(resId, args);
    }

    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(imm(context), view);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(InputMethodManager manager, View view) {
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromView(InputMethodManager manager, View view) {
        hideKeyboard(manager, view);
    }

    public static void hideSoftInputFrom(InputMethodManager manager, View view) {
        hideKeyboard(manager, view);
    }

    /**
     * Shows the keyboard for the view when hidden, hides it when shown.
     */
    public static void toggleSoftInput(Context context, View view) {
        view.requestFocus();
        imm(context).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
