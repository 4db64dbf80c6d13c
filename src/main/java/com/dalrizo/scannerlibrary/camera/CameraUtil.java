/*
 * Static helpers for the legacy android.hardware.Camera API: picking a camera index, opening it
 * without throwing, switching the torch and working out the preview rotation. No method keeps
 * state between calls. getDisplayOrientation needs a valid camera index, such as the one
 * getBackCameraId returns.
 */
package com.dalrizo.scannerlibrary.camera;

import android.hardware.Camera;
import android.view.Surface;

/**
 * 相机工具类
 */
public class CameraUtil {

    /**
     * 获取摄像头ID,如果有后置优先返回后置,否则返回最后一个摄像头， 没有摄像头就返回-1
     *
     * @return CameraId
     */
    public static int getBackCameraId() {
        // Stays -1 only when the device reports zero cameras.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
            // A camera that does not face back still overwrites the result, so without a back
            // camera the last index wins; for example, two front cameras give 1.
            cameraId = i;
        }
        return cameraId;
    }

    /**
     * 安全打开摄像头
     *
     * @param cameraId 摄像头ID
     * @return Camera
     */
    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            // Camera.open throws when it cannot connect; the exception is printed and null is
            // returned, so callers must check for null.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    public static void turnOnTorch(Camera camera) {
        if (camera == null) {
            return;
        }
        // Errors from getParameters or setParameters are swallowed, so on failure the call just
        // does nothing.
        try {
            Camera.Parameters param = camera.getParameters();
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(param);
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirrors turnOnTorch: it does nothing for a null camera and ignores parameter errors.
     */
    public static void turnOffTorch(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters param = camera.getParameters();
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(param);
        } catch (Exception ignored) {
        }
    }

    /**
     * 根据屏幕旋转方向和摄像头朝向计算预览的显示角度
     */
    public static int getDisplayOrientation(int rotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A rotation value outside the four Surface constants is treated as 0 degrees.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        // Front cameras mirror the image, so the sum is taken and then inverted; for example,
        // orientation 270 with ROTATION_90 gives (270+90)%360 = 0, and then (360-0)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the result non-negative; for example, orientation 90 with
            // ROTATION_180 gives (90-180+360)%360 = 270.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }


}
