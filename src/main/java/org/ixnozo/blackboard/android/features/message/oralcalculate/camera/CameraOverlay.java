/*
 * Holds the camera screen's last sensor state in two fields. getState returns only the
 * orientation, and release resets both fields to their starting values.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.content.Context;

/**
 * 拍照界面记录的传感器状态：静止进度和手机方向；setState(-1, 0) 复位。
 */
public class CameraOverlay
{
    private int progress = -1;
    private int orientation = 0;

    public CameraOverlay(Context context)
    {
    }

    public void setState(int progress, int orientation)
    {
        this.progress = progress;
        this.orientation = orientation;
    }

    /**
     * 当前手机方向（0 或 90）
     */
    public int getState()
    {
        return orientation;
    }

    public void release()
    {
        setState(-1, 0);
    }
}
