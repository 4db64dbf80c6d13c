/*
 * Animates a three-bar sound indicator inside a fixed square. init reads every size from resources
 * and sets up a ValueAnimator that runs from 0 to 1 and back forever. The animator passes each
 * fraction to RectSoundProvider, whose ratio for each bar sets how far that bar's top sits below
 * the tallest position. onDraw then paints the three rounded bars from those offsets. start and
 * stop drive the animator, and detaching the view stops it.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.helper.RectSoundProvider;

public class RectSoundView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF rectLeft = new RectF();
    private RectF rectCenter = new RectF();
    private RectF rectRight = new RectF();

    private int width = 0;
    private int heightMax = 0;
    private int heightMin = 0;
    private int round = 0;
    private int space = 0;

    /**
     * Distance from the top of the bar area down to each bar's top edge, so a bar's drawn height
     * is heightMax minus this value. Starting at heightMax - heightMin gives bars heightMin tall.
     */
    private float leftHeight = 0;
    private float centerHeight = 0;
    private float rightHeight = 0;

    private int rootWidth = 0;
    private int startX = 0;
    private int startY = 0;

    private ValueAnimator animator;

    public RectSoundView(Context context) {
        super(context);
        init();
    }

    public RectSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectSoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint.setColor(Color.parseColor("#FFFD6900"));

        width = (int) getResources().getDimension(R.dimen.rect_sound_view_width);
        heightMax = (int) getResources().getDimension(R.dimen.rect_sound_view_height_max);
        heightMin = (int) getResources().getDimension(R.dimen.rect_sound_view_height_min);
        round = (int) getResources().getDimension(R.dimen.rect_sound_view_round);
        space = (int) getResources().getDimension(R.dimen.rect_sound_view_space);

        rootWidth = (int) getResources().getDimension(R.dimen.rect_sound_view_root_width);

        leftHeight = heightMax - heightMin;
        centerHeight = heightMax - heightMin;
        rightHeight = heightMax - heightMin;

        // The bars sit at startX, startX+space and startX+2*space, so the group spans
        // 2*space+width and this line centers it horizontally. The next line centers the tallest
        // bar vertically. For example, rootWidth 60, width 8 and space 14 give startX 12.
        startX = (rootWidth-width-space*2) / 2;
        startY = (rootWidth-heightMax) / 2;


        animator = ValueAnimator.ofFloat(0,1).setDuration(450);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
    }

    public void start(){
        if(animator != null){
            // Cancelling first ends the current run, so start begins again from fraction 0, with
            // the heights reset in onAnimationStart.
            if (animator.isRunning()){
                animator.cancel();
            }
            animator.start();
        }
    }

    public void stop(){
        if(animator != null){
            animator.cancel();
        }
    }

    /**
     * ValueAnimator 监听
     */
    private ValueAnimator.AnimatorUpdateListener updateListener=new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // Each offset is the full range times the provider's ratio, so ratio 0 draws a bar
            // heightMax tall and ratio 1 draws it heightMin tall. For example, heightMax 20,
            // heightMin 4 and ratio 0.5 give offset 8 and a bar 12 tall.
            float real = heightMax - heightMin;
            leftHeight = real * RectSoundProvider.getRatio(RectSoundProvider.Type.LEFT, fraction);
            centerHeight = real * RectSoundProvider.getRatio(RectSoundProvider.Type.CENTER, fraction);
            rightHeight = real * RectSoundProvider.getRatio(RectSoundProvider.Type.RIGHT, fraction);
            invalidate();
        }
    };

    private AnimatorListenerAdapter animatorListener=new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            leftHeight = heightMax-heightMin;
            centerHeight = heightMax-heightMin;
            rightHeight = heightMax-heightMin;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes a rootWidth square, which the
        // centering offsets computed in init rely on.
        setMeasuredDimension(rootWidth, rootWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rectLeft.set(startX, startY+leftHeight, startX+width, startY+heightMax);
        canvas.drawRoundRect(rectLeft, round, round, paint);

        rectCenter.set(startX+space, startY+centerHeight, startX+space+width, startY+heightMax);
        canvas.drawRoundRect(rectCenter, round, round, paint);

        rectRight.set(startX+space*2, startY+rightHeight, startX+space*2+width, startY+heightMax);
        canvas.drawRoundRect(rectRight, round, round, paint);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the endlessly repeating animator so it stops invalidating a view that is no
        // longer in a window.
        stop();
    }
}
