/*
 * Callback that receives whether the camera scene is currently judged dark.
 */
package com.dalrizo.scannerlibrary.view;

public interface BrightnessListener {
    void onBrightnessChanged(boolean isDark);
}
