/*
 * Draws correction marks over a scaled, centred question image: a check icon beside each RIGHT
 * question, and an orange outlined, tinted box plus a cross icon beside every other one. Question
 * coordinates arrive in source-image pixels (setViewPx) and are scaled to the displayed image size
 * and shifted by the centring offsets from setViewOriginalPoint. Both must therefore be set, after
 * layout, before setDataResult builds the tap areas. The first non-RIGHT question's cross is
 * shaken once per data set by a ValueAnimator, after which AnimationEndListener receives its top.
 * Callers pass zoom and pan state to onTouchHit, which maps taps onto the stored areas and reports
 * the wrong-question index.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;

import com.common.module.region.DensityUtils;
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixnozo.blackboard.android.R;

/**
 * 选中的图片,在矫正完成后的绘制效果
 */

public class CorrectionResultView extends View {

    private QuestionClickListener questionClickListener;
    private Rect sourceRect;
    private Rect highlightRect = new Rect();//用来记录高亮框位置
    /**
     * Empty until setViewOriginalPoint; buildAskRects treats an empty array as not ready and
     * leaves the tap areas empty.
     */
    private int[] viewOriginalPoint = new int[0];//根据点计算的裁剪后原始图片的width和height
    private int iconWidth;
    private int iconHeight;
    private Paint paint;
    /**
     * Tap area in unscaled view coordinates mapped to an index into wrongQuestions; each area is
     * widened by iconWidth on the right so the icon beside the box is tappable too.
     */
    private Map<RectF, Integer> askRectMap = new HashMap<>();
    private Rect iconRect;
    private Bitmap correctBitmap;// 正确图标
    private Bitmap wrongBitmap;// 错误图标
    private int wrongStrokeColor = Color.parseColor("#FF896B"); // 描边颜色
    private int wrongFillColor = Color.parseColor("#4DFF896B");// 填充颜色
    /**
     * Centring offsets set in setViewOriginalPoint: half the difference between the measured view
     * size and the displayed image size.
     */
    private float offsetX;
    private float offsetY;
    private List<OralCalculationQuestion> questions = new ArrayList<>();
    /**
     * Only the non-RIGHT questions with positive width and height, in list order; this is the list
     * handed to both listeners.
     */
    private List<OralCalculationQuestion> wrongQuestions = new ArrayList<>();
    /**
     * Question whose cross is animated; null until buildAskRects picks one, and reset to null by
     * setDataResult.
     */
    private OralCalculationQuestion activeQuestion;
    private ValueAnimator animator;
    private int gapPx;
    private int strokePx;
    private int cornerPx;
    private Context context;
    private AnimationEndListener animationEndListener;
    /**
     * Source image size in pixels, the unit of question coordinates; zero until setViewPx, and
     * every scaling step divides by it.
     */
    private int pxWidth;
    private int pxHeight;

    public CorrectionResultView(Context context) {
        this(context, null);
    }

    public CorrectionResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CorrectionResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Pixel sizes from dp: a 2dp gap between box and icon, a 1dp outline and a 4dp corner
        // radius.
        gapPx = DensityUtils.dp2px(context, 2.0F);
        strokePx = DensityUtils.dp2px(context, 1.0F);
        cornerPx = DensityUtils.dp2px(context, 4.0F);

        this.context = context;
        loadBitmaps();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokePx);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Decodes both icons, scales them by 1.2 into new bitmaps and recycles the decoded originals;
     * the check icon's size is then used for both icons everywhere.
     */
    private void loadBitmaps() {
        Bitmap tmpCorrect = BitmapFactory.decodeResource(getResources(), R.drawable.icon_12px_green_right);
        Bitmap tmpWrong = BitmapFactory.decodeResource(getResources(), R.drawable.icon_12px_red_wrong);
        Matrix matrix = new Matrix();
        matrix.postScale(1.2f, 1.2f);
        correctBitmap = Bitmap.createBitmap(tmpCorrect, 0, 0, tmpCorrect.getWidth(), tmpCorrect.getHeight(), matrix, true);
        wrongBitmap = Bitmap.createBitmap(tmpWrong, 0, 0, tmpWrong.getWidth(), tmpWrong.getHeight(), matrix, true);
        tmpCorrect.recycle();
        tmpWrong.recycle();
        iconWidth = correctBitmap.getWidth();
        iconHeight = correctBitmap.getHeight();
    }

    /**
     * Replaces the question list, stops any running shake and rebuilds the tap areas; null just
     * clears the list. setViewPx and setViewOriginalPoint must come first, otherwise no tap areas
     * are built.
     */
    public void setDataResult(List<OralCalculationQuestion> hitQuestionList) {
        questions.clear();
        if (hitQuestionList != null) {
            questions.addAll(hitQuestionList);
        }

        // Listeners are removed before cancel because cancelling a ValueAnimator also fires
        // onAnimationEnd, which would recompute the old highlight and notify AnimationEndListener
        // with stale data.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        activeQuestion = null;
        buildAskRects();
        invalidate();
    }

    private void buildAskRects() {
        askRectMap.clear();
        wrongQuestions.clear();
        if (viewOriginalPoint == null || viewOriginalPoint.length == 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < questions.size(); i++) {
            OralCalculationQuestion question = questions.get(i);
            if (question.getAnswerResult() == OralCalculationQuestion.AnswerResult.RIGHT) {
                continue;
            }
            // The first non-RIGHT question becomes the one that shakes. It is set only when null,
            // and setDataResult clears it when new data arrives.
            if (activeQuestion == null) {
                activeQuestion = question;
            }
            // Same source-to-display scaling as computeRect: leftX 400 in a 2000-px-wide source
            // shown 1000 px wide gives 200, and offsetX is then added.
            float left = question.getLeftX() * viewOriginalPoint[0] / (float) pxWidth;
            float top = question.getTopY() * viewOriginalPoint[1] / (float) pxHeight;
            float width = question.getQuestionWidth() * viewOriginalPoint[0] / (float) pxWidth;
            float height = question.getQuestionHeight() * viewOriginalPoint[1] / (float) pxHeight;
            left = left + offsetX;
            top = top + offsetY;
            // The right edge is widened by iconWidth so the icon area next to the box counts as
            // part of the tap area.
            float right = left + width + iconWidth;
            float bottom = top + height;
            RectF rectF = new RectF(left, top, right, bottom);
            // index counts only non-RIGHT questions with positive width and height, so it lines up
            // with wrongQuestions.
            if (question.getQuestionWidth() > 0 && question.getQuestionHeight() > 0) {
                askRectMap.put(rectF, index++);
                wrongQuestions.add(question);
            }
        }
    }


    public void setOnQuestionClickListener(QuestionClickListener listener) {
        questionClickListener = listener;
    }

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public Map<RectF, Integer> getAskRectMap() {
        return askRectMap;
    }

    /**
     * Draws the active cross at highlightRect on every frame; on the first call after new data it
     * also creates and starts the shake animator.
     */
    private void drawAnimation(Canvas canvas) {
        if (activeQuestion == null) {
            return;
        }

        canvas.drawBitmap(wrongBitmap, sourceRect, highlightRect, null);

        // The animation is created and started only once per data set. Later draws only paint the current
        // highlightRect.
        if (animator != null) {
            return;
        }
        highlightRect = computeRect(activeQuestion);
        // Base left and right are captured once, so each update offsets from the resting position
        // instead of accumulating.
        final int left = highlightRect.left;
        final int right = highlightRect.right;

        // CycleInterpolator(2) swings the fraction between -1 and 1 twice over 1500 ms, so values
        // run from -8dp to 8dp; the absolute value below makes the icon jump only rightward, four
        // times.
        animator = ValueAnimator.ofInt(0, DensityUtils.dp2px(context, 8.0F));
        animator.setDuration(1500);
        animator.setInterpolator(new CycleInterpolator(2));
        animator.addUpdateListener(animation -> {
            int angle = (int) animation.getAnimatedValue();
            if (angle < 0) {
                angle = -angle;
            }
            highlightRect.left = left + angle;
            highlightRect.right = right + angle;
            invalidate();
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the resting rect, then passes its top together with wrongQuestions.
                highlightRect = computeRect(activeQuestion);
                invalidate();
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd(highlightRect.top, wrongQuestions);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Places an icon gapPx right of the question box, vertically centred when the box is taller
     * than the icon and top-aligned otherwise, then pulls it back inside if it would cross the
     * image's right edge.
     */
    private Rect computeRect(OralCalculationQuestion question) {
        Rect rect = new Rect();
        float left = question.getLeftX() * viewOriginalPoint[0] / (float) pxWidth;
        float top = question.getTopY() * viewOriginalPoint[1] / (float) pxHeight;
        float width = question.getQuestionWidth() * viewOriginalPoint[0] / (float) pxWidth;
        float height = question.getQuestionHeight() * viewOriginalPoint[1] / (float) pxHeight;

        rect.left = (int) (left + offsetX + width) + gapPx;
        rect.top = (int) (top + offsetY + Math.max(height - iconHeight, 0) / (float) 2);
        rect.right = rect.left + iconWidth;
        rect.bottom = rect.top + iconHeight;

        // Worked case: imageRight 500, box right edge 490, gapPx 4, icon 20 gives left 494 and
        // right 514; since 514 > 490, right becomes 486 and left 466, so the icon sits inside the
        // box. If the box reaches the image edge, the limit becomes imageRight - gapPx and the
        // icon ends 2*gapPx inside the image.
        int imageRight = (int) (offsetX + viewOriginalPoint[0]);
        if (rect.right > imageRight) {
            int limitPositionOfRight = (int) (left + offsetX + width);
            if (limitPositionOfRight >= imageRight) {
                limitPositionOfRight = imageRight - gapPx;
            }
            if (rect.right > limitPositionOfRight) {
                rect.right = limitPositionOfRight - gapPx;
            } else {
                rect.right = imageRight - gapPx;
            }
            rect.left = rect.right - iconWidth;
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every question gets an icon; the outline, fill and cross apply only to non-RIGHT ones,
        // and zero-size questions are still drawn here even though they have no tap area.
        for (int i = 0; i < questions.size(); i++) {
            OralCalculationQuestion question = questions.get(i);
            // 对号坐标
            iconRect = computeRect(question);
            if (question.getAnswerResult() == OralCalculationQuestion.AnswerResult.RIGHT) {
                canvas.drawBitmap(correctBitmap, sourceRect, iconRect, null);
            } else {
                // 绘制描边
                float left = question.getLeftX() * viewOriginalPoint[0] / (float) pxWidth;
                float top = question.getTopY() * viewOriginalPoint[1] / (float) pxHeight;
                float width = question.getQuestionWidth() * viewOriginalPoint[0] / (float) pxWidth;
                float height = question.getQuestionHeight() * viewOriginalPoint[1] / (float) pxHeight;
                left = left + offsetX;
                top = top + offsetY;

                RectF rectF = new RectF();
                rectF.left = (int) (left);
                rectF.top = (int) (top);
                rectF.bottom = (int) (top + height);
                rectF.right = (int) (left + width);
                paint.setColor(wrongStrokeColor);
                // Style is set on each pass because the fill step below leaves the paint in
                // FILL_AND_STROKE.
                paint.setStyle(Paint.Style.STROKE);

                canvas.drawRoundRect(rectF, cornerPx, cornerPx, paint);

                // 绘制填充
                RectF rectF2 = new RectF();
                // Inset by strokePx so the tinted fill stays inside the outline.
                rectF2.left = (int) (left) + strokePx;
                rectF2.top = (int) (top) + strokePx;
                rectF2.bottom = (int) (top + height) - strokePx;
                rectF2.right = (int) (left + width) - strokePx;
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(wrongFillColor);
                canvas.drawRoundRect(rectF2, cornerPx, cornerPx, paint);
                // The active question's icon is drawn by drawAnimation instead, so it is not drawn
                // twice. activeQuestion stays null until the hit rects have been built.
                if (activeQuestion == null || !activeQuestion.getQuestionId().equals(question.getQuestionId())) {
                    canvas.drawBitmap(wrongBitmap, sourceRect, iconRect, null);
                }
            }
        }

        // Drawn last so the active cross sits above all boxes.
        drawAnimation(canvas);
    }

    /**
     * Tests the tap against every stored area after applying the current zoom and pan, and calls
     * QuestionClickListener for each hit; overlapping areas can report more than one question, in
     * HashMap iteration order.
     */
    public void onTouchHit(float scaleSize,
                           float minTranslationX,
                           float minTranslationY,
                           float windowCenterX,
                           float windowCenterY,
                           float pointX,
                           float pointY) {
        if (getAskRectMap() == null || getAskRectMap().isEmpty()) return;
        Set<Map.Entry<RectF, Integer>> entries = getAskRectMap().entrySet();
        for (Map.Entry<RectF, Integer> rectEntry : entries) {
            boolean isHit = hitTest(rectEntry.getKey(),
                    scaleSize,
                    minTranslationX,
                    minTranslationY,
                    windowCenterX,
                    windowCenterY,
                    pointX,
                    pointY);
            if (isHit) {
                int questionIndex = rectEntry.getValue();
                if (questionIndex < wrongQuestions.size()) {
                    if (questionClickListener != null) {
                        questionClickListener.onQuestionClick(wrongQuestions, questionIndex);
                    }
                }
            }
        }
    }

    /**
     * rect 为原始矩形框，未修正位置坐标
     */
    private boolean hitTest(RectF rect,
                            float scaleSize,
                            float minTranslationX,
                            float minTranslationY,
                            float windowCenterX,
                            float windowCenterY,
                            float pointX,
                            float pointY) {
        // 根据放大倍数得到真实矩形框大小
        float width = rect.width() * scaleSize;
        float height = rect.height() * scaleSize;

        // 修正矩形框坐标位置(水平坐标)
        float startX = rect.left;
        // Scales the left edge away from the window centre, the pivot of the zoom: centre 100,
        // left 60 and scale 2 give 100 - 40*2 = 20 before the translation is added; an edge
        // exactly at the centre stays where it is.
        if (startX < windowCenterX) {// 左边再左点
            startX = windowCenterX - (windowCenterX - startX) * scaleSize;
        } else if (startX > windowCenterX) {// 右边再右点
            startX = windowCenterX + (startX - windowCenterX) * scaleSize;
        }

        // 修正位移和位置
        startX = startX + minTranslationX;// 位移修正位置
        // 修正矩形框坐标位置（垂直坐标）
        float startY = rect.top;
        if (startY < windowCenterY) {// 上边再往上,
            startY = windowCenterY - (windowCenterY - startY) * scaleSize;
        } else if (startY > windowCenterY) {// 下边再往下
            startY = windowCenterY + (startY - windowCenterY) * scaleSize;
        }
        startY = startY + minTranslationY;// 位移修正位置

        // 结束点坐标
        float endX = startX + width;
        float endY = startY + height;

        // 矩形框无效
        if (startX >= endX || startY >= endY) {
            return false;
        }

        // 是否在矩形框范围
        return !(pointX < startX || pointX >= endX || pointY < startY || pointY >= endY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The source rect covers the whole scaled icon and is used for every icon drawBitmap call.
        sourceRect = new Rect(0, 0, iconWidth, iconHeight);
        iconRect = new Rect(0, 0, iconWidth, iconHeight);
    }

    /**
     * Stores the displayed image size (width, height) and centres it: a measured width of 1080
     * showing a 900-px image gives offsetX 90. Reads the measured size, so call after layout; a
     * null array throws at the index, and tap areas are rebuilt only by the next setDataResult.
     */
    public void setViewOriginalPoint(int[] oralQuestionImageOriginalPoint) {
        // 居中显示时的偏移
        viewOriginalPoint = oralQuestionImageOriginalPoint;
        offsetX = (getMeasuredWidth() - oralQuestionImageOriginalPoint[0]) / (float) 2;
        offsetY = (getMeasuredHeight() - oralQuestionImageOriginalPoint[1]) / (float) 2;
    }

    public void setViewPx(int width, int height) {
        this.pxWidth = width;
        this.pxHeight = height;
    }

    /**
     * Receives the full wrongQuestions list and the tapped question's index in it.
     */
    public interface QuestionClickListener {
        void onQuestionClick(List<OralCalculationQuestion> wrongQuestions, int wrongQuestionIndex);
    }

    /**
     * offsetTop is the resting top of the shaken icon in view coordinates.
     */
    public interface AnimationEndListener {
        void onAnimationEnd(int offsetTop, List<OralCalculationQuestion> wrongQuestions);
    }
}
