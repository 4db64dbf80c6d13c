/*
 * Watches the accelerometer through one shared instance to tell when the phone is held still, and
 * drives focus from that. startFocusCheck registers for samples and stopFocusCheck unregisters.
 * Between them, each onSensorChanged compares the sample with the previous one and counts
 * consecutive still samples. It calls the FocusCallback to start focusing once the count reaches
 * its limit, and to reset focus when a move ends a still run that had already started focus. Every
 * sample also reports progress and a portrait or landscape guess to the optional
 * FocusStateListener; both listeners are plain fields, so setting one replaces the last.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.common.module.BaseApplication;

/**
 * 用加速度传感器判断手机是否静止：移动后重置对焦，静止够久后开始对焦；同时报告手机方向。
 */
public class FocusManager implements SensorEventListener
{
    public interface FocusCallback
    {
        void onStartFocus();

        void onResetFocus();
    }

    public interface FocusStateListener
    {
        /**
         * @param progress      连续静止的采样数
         * @param orientation   0 竖屏，90 横屏
         * @param totalDuration 触发对焦所需的静止采样数
         */
        void setProgress(int progress, int orientation, int totalDuration);
    }

    /**
     * Largest change per axis between two samples that still counts as still; any axis over it
     * counts as a move.
     */
    private static final float MOVE_THRESHOLD = 1.0f;
    /**
     * Still samples needed before focus starts, also sent to the state listener as the progress
     * total.
     */
    private static final int STILL_COUNT = 10;

    private static final FocusManager INSTANCE = new FocusManager();

    private FocusCallback focusCallback;
    private FocusStateListener focusStateListener;
    private boolean checking;
    private float lastX, lastY, lastZ;
    private boolean hasLast;
    private int stillCount;

    public static FocusManager getInstance()
    {
        return INSTANCE;
    }

    public void setFocusCallback(FocusCallback callback)
    {
        this.focusCallback = callback;
    }

    public void setFocusStateListener(FocusStateListener listener)
    {
        this.focusStateListener = listener;
    }

    public void startFocusCheck()
    {
        // A second start while registered is ignored, so the counters are not reset mid-run.
        if (checking) return;
        SensorManager manager = sensorManager();
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return;
        hasLast = false;
        stillCount = 0;
        // checking holds the registration result, so after a failed registration stop does nothing
        // and a later start tries again.
        checking = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stopFocusCheck()
    {
        if (!checking) return;
        checking = false;
        SensorManager manager = sensorManager();
        if (manager != null) manager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The first sample after a start has nothing to compare with, so it neither counts nor
        // moves; it only becomes the reference.
        if (hasLast && (Math.abs(x - lastX) > MOVE_THRESHOLD || Math.abs(y - lastY) > MOVE_THRESHOLD
                || Math.abs(z - lastZ) > MOVE_THRESHOLD))
        {
            // Reset only fires when the still run had already started focus: a move after 4 still
            // samples just zeroes the count, while a move after 12 also calls onResetFocus.
            if (stillCount >= STILL_COUNT && focusCallback != null) focusCallback.onResetFocus();
            stillCount = 0;
        } else if (hasLast && ++stillCount == STILL_COUNT && focusCallback != null)
        {
            // The pre-increment with == fires once per still run, so samples 11, 12 and on keep
            // counting but don't start focus again.
            focusCallback.onStartFocus();
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
        if (focusStateListener != null)
        {
            // Gravity mostly along x means the phone lies on its side, reported as 90; otherwise,
            // ties included, it reports 0.
            int orientation = Math.abs(x) > Math.abs(y) ? 90 : 0;
            // Progress is capped at STILL_COUNT, because the count keeps growing while the phone
            // stays still.
            focusStateListener.setProgress(Math.min(stillCount, STILL_COUNT), orientation, STILL_COUNT);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    private SensorManager sensorManager()
    {
        Context context = BaseApplication.getInstance();
        // With no application instance there is no sensor manager, which start and stop both treat
        // as nothing to do.
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
