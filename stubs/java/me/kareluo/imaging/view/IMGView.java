// Stand-in for Imaging (me.kareluo.imaging) IMGView, as the app's build of it is called: shows a bitmap; in DOODLE
// mode a finger draws strokes, text stickers can be added and dragged, in CLIP mode a window picks the part to keep.
// Members still under their obfuscated names: g() = has an image, h() = not clipping, i() = nothing drawn (no strokes, no
// text: GraffitiEditor.isTypeEnabled's "empty"), k() = start over on a new bitmap, l() = clear the strokes and text
// (GraffitiEditor.clearCanvas).
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGText;

public class IMGView extends FrameLayout {
    public interface OnAddListener {
        void onAdd();
    }

    private static final class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private static final class Sticker {
        final IMGText text;
        float x;
        float y;

        Sticker(IMGText text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Sticker> stickers = new ArrayList<>();
    private final RectF clip = new RectF();
    private Bitmap image;
    private IMGMode mode = IMGMode.NONE;
    private IMGMode modeBeforeClip = IMGMode.NONE;
    private int penColor = Color.RED;
    private float penSize = 10f;
    private OnAddListener addListener;
    private b touchListener;
    private Stroke current;
    private Sticker dragged;
    private float lastX;
    private float lastY;

    public IMGView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setOnAddListener(OnAddListener listener) {
        addListener = listener;
    }

    public void setOnIMGTouchListener(b listener) {
        touchListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    public void setMode(IMGMode mode) {
        setMode(mode, true);
    }

    /**
     * The animate flag is ignored and the switch is immediate, whereas the library animates the
     * view back into place on a mode change.
     */
    public void setMode(IMGMode mode, boolean animate) {
        if (mode == IMGMode.CLIP && this.mode != IMGMode.CLIP) {
            modeBeforeClip = this.mode;
            if (image != null) {
                clip.set(0, 0, image.getWidth(), image.getHeight());
            }
        }
        this.mode = mode;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setPenSize(float size) {
        penSize = size;
    }

    /** Image to view: the bitmap fitted in the centre. */
    private Matrix showMatrix() {
        Matrix m = new Matrix();
        if (image != null) {
            m.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return m;
    }

    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        showMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /**
     * The text is painted onto the image at its centre, whereas the library adds it as a child
     * sticker view with its own delete and edit controls.
     */
    public void addStickerText(IMGText text) {
        if (image == null) {
            return;
        }
        stickers.add(new Sticker(text, image.getWidth() / 2f, image.getHeight() / 2f));
        invalidate();
        if (addListener != null) {
            addListener.onAdd();
        }
    }

    /** Draws strokes and stickers onto a canvas in image coordinates. */
    private void drawEdits(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Sticker sticker : stickers) {
            paint.setColor(sticker.text.getColor());
            paint.setTextSize(sticker.text.getSize());
            canvas.drawText(sticker.text.getText(), sticker.x, sticker.y, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.concat(showMatrix());
        canvas.drawBitmap(image, 0, 0, null);
        drawEdits(canvas);
        if (mode == IMGMode.CLIP) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x88000000);
            canvas.drawRect(0, 0, image.getWidth(), clip.top, paint);
            canvas.drawRect(0, clip.bottom, image.getWidth(), image.getHeight(), paint);
            canvas.drawRect(0, clip.top, clip.left, clip.bottom, paint);
            canvas.drawRect(clip.right, clip.top, image.getWidth(), clip.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(Math.max(2f, image.getWidth() / 200f));
            canvas.drawRect(clip, paint);
        }
        canvas.restore();
    }

    /**
     * Handles one pointer only, whereas the library's view also zooms and pans with a two-finger
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float[] p = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.a();
                }
                dragged = stickerAt(p[0], p[1]);
                if (dragged == null && mode == IMGMode.DOODLE) {
                    float[] scale = new float[9];
                    showMatrix().getValues(scale);
                    current = new Stroke(penColor, penSize / (scale[0] == 0 ? 1 : scale[0]));
                    current.path.moveTo(p[0], p[1]);
                    strokes.add(current);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.x += p[0] - lastX;
                    dragged.y += p[1] - lastY;
                } else if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                } else if (mode == IMGMode.CLIP) {
                    moveClipEdge(p[0], p[1]);
                }
                invalidate();
                break;
            default:
                if (current != null && addListener != null) {
                    addListener.onAdd();
                }
                current = null;
                dragged = null;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private Sticker stickerAt(float x, float y) {
        for (int k = stickers.size() - 1; k >= 0; k--) {
            Sticker s = stickers.get(k);
            paint.setTextSize(s.text.getSize());
            float half = paint.measureText(s.text.getText()) / 2;
            if (Math.abs(x - s.x) <= half && y <= s.y + paint.descent() && y >= s.y + paint.ascent()) {
                return s;
            }
        }
        return null;
    }

    /** Moves the clip window's edge nearest to the point onto it. */
    private void moveClipEdge(float x, float y) {
        // Only the single nearest edge moves, never a corner or the whole window, whereas the
        // library's clip window can also be dragged by its corners.
        float min = image.getWidth() / 10f;
        float[] d = {Math.abs(x - clip.left), Math.abs(y - clip.top), Math.abs(x - clip.right), Math.abs(y - clip.bottom)};
        int edge = 0;
        for (int k = 1; k < 4; k++) {
            if (d[k] < d[edge]) {
                edge = k;
            }
        }
        switch (edge) {
            case 0:
                clip.left = Math.max(0, Math.min(x, clip.right - min));
                break;
            case 1:
                clip.top = Math.max(0, Math.min(y, clip.bottom - min));
                break;
            case 2:
                clip.right = Math.min(image.getWidth(), Math.max(x, clip.left + min));
                break;
            default:
                clip.bottom = Math.min(image.getHeight(), Math.max(y, clip.top + min));
        }
    }

    /** The image with its strokes and stickers drawn in. */
    public Bitmap saveBitmap() {
        if (image == null) {
            return null;
        }
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        drawEdits(new Canvas(out));
        return out;
    }

    /** Makes the edited image the new image (strokes and stickers are then part of it). */
    private void bake(Bitmap bitmap) {
        image = bitmap;
        strokes.clear();
        stickers.clear();
        clip.set(0, 0, image.getWidth(), image.getHeight());
        invalidate();
    }

    /**
     * Burns strokes and stickers into the bitmap before rotating, so they can no longer be undone
     * or dragged, whereas the library rotates with an animation and keeps them editable.
     */
    public void doRotate() {
        Bitmap edited = saveBitmap();
        if (edited != null) {
            Matrix m = new Matrix();
            m.postRotate(90);
            bake(Bitmap.createBitmap(edited, 0, 0, edited.getWidth(), edited.getHeight(), m, true));
        }
    }

    public void resetClip() {
        if (image != null) {
            clip.set(0, 0, image.getWidth(), image.getHeight());
            invalidate();
        }
    }

    /**
     * Clipping also burns the edits into the bitmap, as doRotate does, whereas the library keeps
     * them editable after a clip.
     */
    public void doClip() {
        Bitmap edited = saveBitmap();
        if (edited != null && mode == IMGMode.CLIP) {
            bake(Bitmap.createBitmap(edited, (int) clip.left, (int) clip.top,
                    Math.max(1, (int) clip.width()), Math.max(1, (int) clip.height())));
        }
        mode = modeBeforeClip;
        invalidate();
    }

    public void cancelClip() {
        mode = modeBeforeClip;
        invalidate();
    }

    public boolean g() {
        return image != null;
    }

    public boolean h() {
        return mode != IMGMode.CLIP;
    }

    public boolean i() {
        return strokes.isEmpty() && stickers.isEmpty();
    }

    public void undoDoodle() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void k() {
        strokes.clear();
        stickers.clear();
        mode = mode == IMGMode.CLIP ? modeBeforeClip : mode;
        invalidate();
    }

    public void l() {
        dragged = null;
        current = null;
        strokes.clear();
        stickers.clear();
        invalidate();
    }
}
