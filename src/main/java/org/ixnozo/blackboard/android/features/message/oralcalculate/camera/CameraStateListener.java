/*
 * Callbacks a camera preview reports to its host: the captured bitmap, the darkness check result
 * and the phone's orientation.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.graphics.Bitmap;

/**
 * 相机预览的回调：拍照结果、光线检测、当前手机方向。
 */
public interface CameraStateListener
{
    void onPictureTaken(Bitmap bitmap);

    void onDarknessChecked(boolean isDark);

    /**
     * 0 竖屏，90 横屏
     */
    int getOrientation();
}
