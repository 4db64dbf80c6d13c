package com.ixravel.coremedia.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * One opened camera with its flash mode: the modes cycle off, auto, on among those the camera
 * supports; without a flash only "off" is offered.
 */
public class CameraSession {

    private static final String[] FLASH_ORDER = {
            Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON};

    private final Camera camera;
    private final boolean frontface;
    private final int orientation;
    private final List<String> flashModes = new ArrayList<>();
    private String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    CameraSession(Camera camera, boolean frontface, int orientation) {
        this.camera = camera;
        this.frontface = frontface;
        this.orientation = orientation;
        List<String> supported = null;
        try {
            supported = camera.getParameters().getSupportedFlashModes();
        } catch (RuntimeException ignored) {
            // parameters cannot be read from a camera in use elsewhere
        }
        for (String mode : FLASH_ORDER) {
            if (supported != null && supported.contains(mode)) {
                flashModes.add(mode);
            }
        }
        if (flashModes.isEmpty()) {
            flashModes.add(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    Camera getCamera() {
        return camera;
    }

    boolean isFrontface() {
        return frontface;
    }

    /** Degrees to turn the camera's picture to show it upright. */
    int getOrientation() {
        return orientation;
    }

    public String getCurrentFlashMode() {
        return currentFlashMode;
    }

    /**
     * The mode after the current one; equal to it when the camera has no flash.
     */
    public String getNextFlashMode() {
        int index = flashModes.indexOf(currentFlashMode);
        return flashModes.get((index + 1) % flashModes.size());
    }

    public void setCurrentFlashMode(String mode) {
        currentFlashMode = mode;
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            // a camera without a flash refuses the mode; it stays off
        }
    }
}
