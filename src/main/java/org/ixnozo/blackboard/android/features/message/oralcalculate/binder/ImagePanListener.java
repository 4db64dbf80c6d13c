/*
 * Pans a view inside its container with single-finger drags and reports taps on it, keeping the
 * view's translation within limits that depend on the current zoom. ZoomController calls setScale
 * with each new scale. setScale recomputes the horizontal and vertical limits, centering when the
 * scaled view is smaller than the container and clamping to the overhang when it is larger, and
 * moves the current translation back when it falls outside them. onDown records the unscaled
 * layout and the displayed image size. onScroll then moves the view within the limits, and
 * onSingleTapUp forwards taps that land inside the scaled view's area.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.binder;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImagePanListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Last scale passed to setScale; the helpers compare the new scale against it before it is
     * replaced.
     */
    private float scale = 1F;

    private View view;

    private float translateX = 0F;

    private float translateY = 0F;

    private float scaledWidth = 0F;

    private float scaledHeight = 0F;

    /**
     * Scaled size from the previous setScale call, used to work out how far a scale change moved
     * each edge.
     */
    private float baseWidth = 0F;

    private float baseHeight = 0F;

    private boolean initialized = false;

    private int viewWidth = 0;

    private int viewHeight = 0;

    private int containerWidth = 0;

    private int containerHeight = 0;

    /**
     * Limits are positive distances: on each axis the translation may range from minus the min
     * value up to the max value.
     */
    private float minTranslateX = 0F;

    private float minTranslateY = 0F;

    private float maxTranslateX = 0F;

    private float maxTranslateY = 0F;

    private ViewGroup container;

    private TapListener tapListener;

    private ImageView imageView;

    private boolean fitMode = false;

    /**
     * 图片缩小的时候，要保证的最小可见长度。
     */
    private float minVisibleWidth = 0F;

    ImagePanListener(View view, ViewGroup container, ImageView imageView, TapListener tapListener) {
        this.view = view;
        this.container = container;
        this.imageView = imageView;
        this.tapListener = tapListener;
    }

    /**
     * Returning true lets GestureDetector go on to report scrolls and taps for this touch.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Measured lazily at touch time, and again while nothing was measured, because the drawable
        // and its image matrix may not be set when this is built.
        if (imageSize == null || imageSize[0] == 0 || imageSize[1] == 0)
            imageSize = measureImage(imageView);

        // Limits and sizes are taken once from the unscaled layout; at scale 1 the view may move
        // left by its left gap and right by the container's right gap, so it stays inside the
        // container.
        if (!initialized) {
            initialized = true;

            minTranslateX = view.getLeft();
            minTranslateY = view.getTop();
            maxTranslateX = container.getWidth() - view.getRight();
            maxTranslateY = container.getHeight() - view.getBottom();

            viewWidth = view.getWidth();
            viewHeight = view.getHeight();

            scaledWidth = baseWidth = viewWidth;
            scaledHeight = baseHeight = viewHeight;

            containerWidth = container.getWidth();
            containerHeight = container.getHeight();
        }

        return true;
    }

    /**
     * Works from the unscaled sizes recorded in onDown; since a view scales about its center by
     * default, each edge moves by half the growth in size.
     */
    void setScale(float scale) {

        scaledWidth = viewWidth * scale;
        scaledHeight = viewHeight * scale;

        // Example: viewWidth 200 at left 50 in a 400-wide container; scale 1.5 gives 300, which is
        // centered with limits 0 and 100, while scale 3 gives 600, clamped with limits 50 and 150
        // so the scaled edges never pull in from the container edges.
        if (scaledWidth < containerWidth) {
            centerHorizontally(scale);
        } else {
            clampHorizontal(scale);
        }

        if (scaledHeight < containerHeight) {
            centerVertically(scale);
        } else {
            // The vertical minimum for the larger-than-container case is set here, because
            // clampVertical only sets the maximum.
            minTranslateY = ((scaledHeight - viewHeight) / 2F) - (container.getHeight() - view.getBottom());
            clampVertical(scale);
        }

        // Stored after the helpers have used the previous values, so the next call measures its
        // change from this one.
        baseWidth = scaledWidth;
        baseHeight = scaledHeight;

        this.scale = scale;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector reports distance as previous minus current position, so negating it
        // follows the finger.
        distanceX = -distanceX;
        distanceY = -distanceY;

        // Unzoomed outside fit mode, the view pans freely within its limits; otherwise an axis
        // pans only when the scaled view overflows the container on that axis.
        if (!fitMode && scale <= 1F) {
            translateHorizontally(distanceX);
            translateVertically(distanceY);
        } else {
            if (scaledWidth > containerWidth) {
                translateHorizontally(distanceX);
            }
            if (scaledHeight > containerHeight) {
                translateVertically(distanceY);
            }
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Displayed image size in pixels from measureImage; onDown fills it before any scroll reaches
     * translateHorizontally.
     */
    private int[] imageSize;

    private void translateHorizontally(float distanceX) {
        // Half the container-minus-image gap, times scale, is subtracted from both horizontal
        // limits; with container 400, image 300 and scale 1 that is 50. fixX widens only the left
        // limit, and only when the visible width is below minVisibleWidth.
        float diffTotalX = container.getMeasuredWidth() - imageSize[0];
        float diffX = diffTotalX * scale / 2F;
        float actualVisibleWidth = (diffX / scale) + imageSize[0];
        float fixX = 0F;
        if (actualVisibleWidth < minVisibleWidth) {
            float fixedVisibleWidth = (diffX / scale) + imageSize[0];
            fixX = (minVisibleWidth - fixedVisibleWidth) * scale;
        }
        // A step that stays inside the limits is applied as is; a step that would cross a limit
        // snaps the translation onto that limit instead of being dropped.
        if ((distanceX < 0 && -(translateX + distanceX) < minTranslateX - diffX + fixX)
                || (distanceX > 0 && translateX + distanceX < maxTranslateX - diffX)) {
            translateX += distanceX;
            view.setTranslationX(translateX);
        } else {
            if (distanceX < 0 && -(translateX + distanceX) > minTranslateX - diffX + fixX) {
                translateX = -(minTranslateX - diffX + fixX);
                view.setTranslationX(translateX);
                return;
            }
            if (distanceX > 0 && translateX + distanceX > maxTranslateX - diffX) {
                translateX = maxTranslateX - diffX;
                view.setTranslationX(translateX);
            }
        }
    }

    private void translateVertically(float distanceY) {
        if ((distanceY < 0 && -(translateY + distanceY) < minTranslateY)
                || (distanceY > 0 && translateY + distanceY < maxTranslateY)) {
            translateY += distanceY;
            view.setTranslationY(translateY);
        } else {
            if (distanceY < 0 && -(translateY + distanceY) > minTranslateY) {
                translateY = -minTranslateY;
                view.setTranslationY(-minTranslateY);
                return;
            }
            if (distanceY > 0 && translateY + distanceY > maxTranslateY) {
                translateY = maxTranslateY;
                view.setTranslationY(maxTranslateY);
            }
        }
    }

    /**
     * When zooming out leaves the translation past a limit, it is moved back by half the shrink in
     * height, the distance each edge came in.
     */
    private void clampVertical(float scale) {
        maxTranslateY = (((scaledHeight - viewHeight) / 2F) - view.getTop());
        if (scale < this.scale && translateY < 0 && -translateY > minTranslateY) {
            float overScaleTop = ((baseHeight - scaledHeight) / 2F);
            view.setTranslationY(view.getTranslationY() + overScaleTop);
            translateY += overScaleTop;
            return;
        }
        if (scale < this.scale && translateY > 0 && translateY > maxTranslateY) {
            float overScaleTop = ((baseHeight - scaledHeight) / 2F);
            view.setTranslationY(view.getTranslationY() - overScaleTop);
            translateY -= overScaleTop;
        }
    }

    private void clampHorizontal(float scale) {
        minTranslateX = (((scaledWidth - viewWidth) / 2F) - (container.getWidth() - view.getRight()));
        maxTranslateX = (((scaledWidth - viewWidth) / 2F) - view.getLeft());
        if (scale < this.scale && translateX < 0 && -translateX > minTranslateX) {
            float overScaleLeft = ((baseWidth - scaledWidth) / 2F);
            view.setTranslationX(view.getTranslationX() + overScaleLeft);
            translateX += overScaleLeft;
            return;
        }
        if (scale < this.scale && translateX > 0 && translateX > maxTranslateX) {
            float overScaleLeft = ((baseWidth - scaledWidth) / 2F);
            view.setTranslationX(view.getTranslationX() - overScaleLeft);
            translateX -= overScaleLeft;
        }
    }


    /**
     * In fit mode the vertical translation is reset to 0 so the smaller view sits centered; when
     * zooming in pushes the translation past a limit, it is pulled back by half the growth.
     */
    private void centerVertically(float scale) {
        minTranslateY = view.getTop() - ((scaledHeight - viewHeight) / 2F);
        maxTranslateY = (container.getHeight() - view.getBottom()) - ((scaledHeight - viewHeight) / 2F);
        if (fitMode) {
            translateY = 0;
            view.setTranslationY(0);
        }
        if (scale > this.scale && translateY < 0 && -translateY > minTranslateY) {
            float overScaleTop = ((scaledHeight - baseHeight) / 2F);
            view.setTranslationY(view.getTranslationY() + overScaleTop);
            translateY += overScaleTop;
            return;
        }
        if (scale > this.scale && translateY > 0 && translateY > maxTranslateY) {
            float overScaleTop = ((scaledHeight - baseHeight) / 2F);
            view.setTranslationY(view.getTranslationY() - overScaleTop);
            translateY -= overScaleTop;
        }
    }

    private void centerHorizontally(float scale) {
        if (fitMode) {
            translateX = 0;
            view.setTranslationX(0);
        }
        minTranslateX = view.getLeft() - ((scaledWidth - viewWidth) / 2F);
        maxTranslateX = (container.getWidth() - view.getRight()) - ((scaledWidth - viewWidth) / 2F);
        if (scale > this.scale && translateX < 0 && -translateX > minTranslateX) {
            float overScaleLeft = ((scaledWidth - baseWidth) / 2F);
            view.setTranslationX(view.getTranslationX() + overScaleLeft);
            translateX += overScaleLeft;
            return;
        }
        if (scale > this.scale && translateX > 0 && translateX > maxTranslateX) {
            float overScaleLeft = ((scaledWidth - baseWidth) / 2F);
            view.setTranslationX(view.getTranslationX() - overScaleLeft);
            translateX -= overScaleLeft;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Bounds of the scaled view in container coordinates are its layout edges plus half the
        // growth on each side, or the whole container on an axis where the view overflows. For
        // example, left 50, width 200 and scale 1.5 give 0 to 300.
        float l, r, t, b;
        l = scaledWidth > containerWidth ? 0F : (view.getLeft() - ((scaledWidth - viewWidth) / 2F));
        t = scaledHeight > containerHeight ? 0F : (view.getTop() - ((scaledHeight - viewHeight) / 2F));
        r = scaledWidth > containerWidth ? containerWidth : (container.getWidth() - (container.getWidth() - view.getRight() - ((scaledWidth - viewWidth) / 2F)));
        b = scaledHeight > containerHeight ? containerHeight : (container.getHeight() - (container.getHeight() - view.getBottom() - ((scaledHeight - viewHeight) / 2F)));
        RectF bounds = new RectF(l, t, r, b);

        if (bounds.contains(e.getX(), e.getY())) {
            // Touch coordinates are relative to the container, since ZoomController feeds this
            // detector from the container's touch listener.
            tapListener.onTap(
                    e.getX(),
                    e.getY(),
                    scale,
                    view.getTranslationX(),
                    view.getTranslationY(),
                    container.getWidth() / 2,
                    container.getHeight() / 2
            );
            view.performClick();
        }
        return super.onSingleTapUp(e);
    }

    void setFitMode(boolean enabled) {
        fitMode = enabled;
    }

    /**
     * Scales the drawable's bounds by the image matrix's x and y scale entries, giving the
     * displayed size in pixels; with no drawable it returns 0 by 0, and onDown measures again on
     * the next touch.
     */
    private static int[] measureImage(ImageView imageView) {
        if (imageView.getDrawable() == null)
            return new int[]{0, 0};

        Rect bounds = imageView.getDrawable().getBounds();
        int height = bounds.height();
        int width = bounds.width();

        Matrix m = imageView.getImageMatrix();
        float[] values = new float[10];
        m.getValues(values);

        return new int[]{(int) (width * values[0]), (int) (height * values[4])};
    }
}
