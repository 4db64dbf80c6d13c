/*
 * Holds the settings that ActivityOverlay.show reads: the anchor and content views, an optional
 * animator to run after showing, the centring flag, and pixel offsets added to the anchor-centred
 * position. offsetX and offsetY have getters but no setters, so they stay 0.
 */
package org.ixnozo.blackboard.android.ui.widget.popup;

import android.view.View;

public class OverlayParams {

    public View getAnchorView() {
        return anchorView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * A null callback means show adds the view without animating.
     */
    public FloatAnimator getCallback() {
        return callback;
    }

    public void setCallback(FloatAnimator callback) {
        this.callback = callback;
    }

    /**
     * When true, show centres the content in the layer, ignores the offsets, and fills outPoints.
     */
    public boolean isCentered() {
        return centered;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    private View anchorView;
    private View contentView;
    private FloatAnimator callback;
    private boolean centered;
    private int offsetX;
    private int offsetY;
}
