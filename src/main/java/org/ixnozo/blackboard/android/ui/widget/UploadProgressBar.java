/*
 * Draws a circular upload progress indicator: a full ring as the track, an arc running clockwise
 * from the top for the progress, and the percentage as text in the centre. The colours come from
 * resource ids read from XML attributes. applySkin resolves those ids again through the skin
 * library and recolours the paints once they exist. setProgress stores the value and invalidates
 * the view, and onDraw works out every shape from the view's size and the current progress.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import com.common.module.skin.SkinResources;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

import skin.support.widget.SkinCompatView;
import skin.support.widget.SkinCompatHelper;

/**
 * 上传过程中的圆形进度条，显示百分比
 */
public class UploadProgressBar extends SkinCompatView {

    private Paint trackPaint;   //背景画笔
    private Paint progressPaint;    //进度画笔
    private Paint textPaint;    //文本画笔

    private int trackColor;
    private int trackColorRes;
    private int progressColor;
    private int progressColorRes;
    private int textColor;
    private int textColorRes;
    private float textSize; //文本大小

    private int strokeWidth;    //画笔宽

    /**
     * Percentage to show. It is 50 until setProgress is called and is not limited to 0–100.
     */
    private int progress = 50;

    public UploadProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public UploadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义布局中配置的属性参数
        TypedArray tya = context.obtainStyledAttributes(attrs, R.styleable.UploadProgressBar);
        // Attributes are read by index in the order of R.styleable.UploadProgressBar: track
        // colour, progress colour, text colour, then text size. The text size falls back to
        // normal_textsize.
        trackColorRes = tya.getResourceId(0, 0);
        trackColor = getResources().getColor(trackColorRes);
        progressColorRes = tya.getResourceId(1, 0);
        progressColor = getResources().getColor(progressColorRes);
        textColorRes = tya.getResourceId(2, 0);
        textColor = getResources().getColor(textColorRes);
        textSize = tya.getDimension(3, getResources().getDimension(R.dimen.normal_textsize));
        tya.recycle();
        // applySkin runs before initPaints, so the paints are still null at that point; initPaints
        // then uses the colours that applySkin resolved.
        applySkin();
        initPaints();
    }

    @Override
    public void applySkin() {
        super.applySkin();
        // Only ids that the skin helper returns as non-zero are resolved again through
        // SkinResources; otherwise the colour already held is kept.
        trackColorRes = SkinCompatHelper.checkResourceId(trackColorRes);
        if (trackColorRes != 0) {
            trackColor = SkinResources.getInstance().getColor2(trackColorRes);
        }
        progressColorRes = SkinCompatHelper.checkResourceId(progressColorRes);
        if (progressColorRes != 0) {
            progressColor = SkinResources.getInstance().getColor2(progressColorRes);
        }
        textColorRes = SkinCompatHelper.checkResourceId(textColorRes);
        if (textColorRes != 0) {
            textColor = SkinResources.getInstance().getColor2(textColorRes);
        }
        // On calls after construction the paints exist, so they are recoloured before the redraw.
        if (trackPaint != null) {
            trackPaint.setColor(trackColor);
            progressPaint.setColor(progressColor);
            textPaint.setColor(textColor);
        }
        invalidate();
    }

    private void initPaints() {
        // The ring is 3 dp thick, converted to pixels; the track and progress paints share this
        // width.
        strokeWidth = ContentUtils.dpToPx(getContext(), 3);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track circle is centred with radius (min(width, height) - 2 × strokeWidth) / 2. For
        // a 100 × 80 px view and a 6 px stroke, that gives centre (50, 40) and radius 34.
        super.onDraw(canvas);
        //绘制背景
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1,
                ((getWidth() > getHeight() ? getHeight() : getWidth())
                        - (strokeWidth << 1)) >> 1, trackPaint);
        //绘制进度
        if (Build.VERSION.SDK_INT > 19) {
            // Sweep in degrees, drawn clockwise from -90, which is 12 o'clock: 50 gives 180 and 25
            // gives 90, while 150 would give 540. The arc's box is the whole view inset by
            // strokeWidth. On SDK 19 and lower the arc is skipped.
            float arc = (float) (progress * 360) / 100;
            canvas.drawArc(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight()
                    - strokeWidth, -90, arc, false, progressPaint);
        }
        //绘制文字
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is moved down by half of (ascent + descent), where ascent is negative, so
        // the text sits centred vertically. An ascent of -30 and a descent of 8 put the baseline
        // 11 px below the centre.
        canvas.drawText(progress + "%", getWidth() >> 1, (getHeight() >> 1) - (fm.ascent + fm.descent) / 2, textPaint);
    }

    /**
     * Any int is stored as given, and invalidate schedules onDraw to redraw the ring and the text.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
