/*
 * Wires pinch zoom, panning and tapping for a view inside a container. A touch listener on the
 * container sends single-finger events to a pan detector and multi-finger events to a scale
 * detector. It then passes each new scale to the pan listener so the pan limits follow the zoom.
 * Fit mode also turns on scale snap-back and pan fit handling, and resizes the view once, before
 * its next draw, to fill the container along one axis while keeping its aspect ratio.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.binder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomController {

    private View targetView;

    private ZoomListener zoomListener;

    private ZoomScaleDetector scaleDetector;

    private PanGestureDetector gestureDetector;

    private ScaleGestureHandler scaleHandler;

    private ImagePanListener panHandler;

    private boolean panEnabled = true;

    private boolean fitEnabled = false;

    private ViewGroup container;

    private ZoomController(Context context, ViewGroup viewGroup, View target, ImageView image, TapListener tapListener) {
        targetView = target;
        container = viewGroup;

        scaleHandler = new ScaleGestureHandler(target, viewGroup);
        panHandler = new ImagePanListener(target, viewGroup, image, tapListener);

        scaleDetector = new ZoomScaleDetector(context, scaleHandler);
        gestureDetector = new PanGestureDetector(context, panHandler);

        // Not clickable, so a plain target does not take the touch stream and events fall through
        // to the container's listener; taps still reach it through performClick.
        target.setClickable(false);
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() == 1 && panEnabled) {
                    return gestureDetector.onTouchEvent(event);
                }

                if (event.getPointerCount() == 2 || !panEnabled) {
                    // Pan stays off after a pinch until ACTION_UP, when the last finger lifts, so
                    // a leftover single finger keeps going to the scale path instead of panning.
                    panEnabled = event.getAction() == MotionEvent.ACTION_UP;
                    if (panEnabled)
                        scaleHandler.resetScaleIfNeeded();

                    // Each event here pushes the live scale to the pan listener, recomputing its
                    // limits, and reports it to the zoom listener.
                    panHandler.setScale(scaleHandler.getScale());
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(scaleHandler.getScale());
                    }

                    return scaleDetector.onTouchEvent(event);
                }

                // Three or more fingers while pan is enabled are left unhandled.
                return false;
            }
        });
    }

    public static ZoomController create(Context context, ViewGroup viewGroup, View target, ImageView image, TapListener tapListener) {
        return new ZoomController(context, viewGroup, target, image, tapListener);
    }


    private void fitToContainer() {
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the resize runs only once.
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);

                float realWidth = targetView.getWidth();
                float realHeight = targetView.getHeight();

                float containerWidth = container.getWidth();
                float containerHeight = container.getHeight();

                ViewGroup.LayoutParams params = targetView.getLayoutParams();

                float widthScale = containerHeight / realHeight;

                float newWidth, newHeight;
                // Example: a 200x100 view in a 400x300 container gives newHeight 200, so the view
                // becomes 400x200; when neither branch fits, the params are set back unchanged.
                if ((realWidth < containerWidth) && (newHeight = realHeight * (containerWidth / realWidth)) <= containerHeight) {
                    params.width = (int) containerWidth;
                    params.height = (int) newHeight;
                } else if ((realHeight < containerHeight) && (newWidth = realWidth * widthScale) <= containerWidth) {
                    params.height = (int) containerHeight;
                    params.width = (int) newWidth;
                }

                targetView.setLayoutParams(params);

                return true;
            }
        });
    }

    public void setFitEnabled(boolean enabled) {
        fitEnabled = enabled;
        scaleHandler.setSnapBack(enabled);
        panHandler.setFitMode(enabled);
        if (enabled)
            fitToContainer();
    }

    public static interface ZoomListener {
        void onZoomChanged(float ratio);
    }

}
