/*
 * Picks camera sizes from those the device supports. First comes a preview size whose
 * long-over-short ratio best matches the screen, then a picture size matching that preview's
 * ratio, so getPreviewSize runs first and its result feeds getPictureSize. The format and focus
 * checks treat a null support list as unsupported.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 选择相机的预览和拍照尺寸，检查格式和对焦模式是否支持。
 */
public class CameraParamsHelper
{
    private static final float RATIO_TOLERANCE = 0.05f;

    private static final CameraParamsHelper INSTANCE = new CameraParamsHelper();

    public static CameraParamsHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * 宽高比最接近竖屏屏幕（相机尺寸是横向的）的预览尺寸，比例相同时取最大的。
     */
    public Camera.Size getPreviewSize(Camera.Parameters parameters, Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Long side over short side, so the device's orientation does not matter; a 1080x2340
        // screen gives about 2.17, to compare with landscape camera sizes.
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes())
        {
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // Differences within 0.001 count as ties and go to the larger area. At a 2.17 target,
            // 1920x1080 beats 1280x720 (both 1.78) by size, and 2160x1080 (2.0) beats both.
            if (best == null || diff < bestDiff - 0.001f
                    || (Math.abs(diff - bestDiff) <= 0.001f && size.width * size.height > best.width * best.height))
            {
                best = size;
                bestDiff = diff;
            }
        }
        // Null only when the device lists no preview sizes.
        return best;
    }

    /**
     * 与预览宽高比相同的最大拍照尺寸；没有相同比例时取最大的。
     */
    public Camera.Size getPictureSize(Camera.Parameters parameters, Camera.Size previewSize)
    {
        float previewRatio = (float) previewSize.width / previewSize.height;
        Camera.Size sameRatio = null;
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes())
        {
            if (largest == null || size.width * size.height > largest.width * largest.height) largest = size;
            // Ratios within 0.05 count as the same, so 1920x1080 (1.778) matches a 1280x720
            // preview but 4000x3000 (1.333) does not.
            if (Math.abs((float) size.width / size.height - previewRatio) <= RATIO_TOLERANCE
                    && (sameRatio == null || size.width * size.height > sameRatio.width * sameRatio.height))
            {
                sameRatio = size;
            }
        }
        return sameRatio != null ? sameRatio : largest;
    }

    public boolean isFormatSupported(List<Integer> formats, int format)
    {
        return formats != null && formats.contains(format);
    }

    public boolean isFocusModeSupported(List<String> focusModes, String mode)
    {
        return focusModes != null && focusModes.contains(mode);
    }
}
