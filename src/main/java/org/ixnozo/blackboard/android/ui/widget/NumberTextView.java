/*
 * Draws an integer digit by digit and can animate only the digits that change, sliding and
 * cross-fading each outgoing digit against its replacement. setNumber keeps one StaticLayout per
 * digit in newLayouts, moves the previous set into oldLayouts, and reuses a layout wherever the
 * digit at the same position is unchanged. An ObjectAnimator drives progress toward 0 through
 * setProgress, and onDraw uses progress to offset and fade the two sets. A new typeface or text
 * size rebuilds every layout without animating.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.ixravel.coremedia.core.AndroidUtilities;

import java.util.ArrayList;
import java.util.Locale;

public class NumberTextView extends View {

    /**
     * Shared by every StaticLayout built here, so the alpha set on it in onDraw applies to
     * whichever layout draws next.
     */
    private TextPaint textPaint;
    /**
     * Negative while an increase animates, positive while a decrease does, 0 at rest; the animator
     * reaches it by the name "progress", so setProgress and getProgress must keep those names.
     */
    private float progress = 0.0f;
    private int number = 1;
    private ArrayList<StaticLayout> oldLayouts = new ArrayList<>();
    private ArrayList<StaticLayout> newLayouts = new ArrayList<>();
    private ObjectAnimator animator;

    public NumberTextView(Context context) {
        super(context);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        oldLayouts.clear();
        newLayouts.clear();
        setNumber(number, false);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        if (progress == value) {
            return;
        }
        progress = value;
        invalidate();
    }

    public void setNumber(int num, boolean animated) {
        // A non-animated call with the same number still rebuilds, which setTypeface and
        // setTextSize rely on after clearing both lists.
        if (number == num && animated) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        oldLayouts.clear();
        oldLayouts.addAll(newLayouts);
        newLayouts.clear();
        String oldStr = String.format(Locale.US, "%d", number);
        String newStr = String.format(Locale.US, "%d", num);
        boolean increment = num > number;
        number = num;
        progress = 0.0f;
        for (int a = 0; a < newStr.length(); a++) {
            String ch = newStr.substring(a, a + 1);
            // Digits are matched by position from the left; an empty oldLayouts, as on first use
            // or after a paint change, makes every digit new.
            String oldCh = !oldLayouts.isEmpty() && a < oldStr.length() ? oldStr.substring(a, a + 1) : null;

            if (oldCh != null && oldCh.equals(ch)) {
                newLayouts.add(oldLayouts.get(a));
                // Nulling the reused slot stops onDraw from also drawing it as outgoing; 129 to
                // 135 keeps the 1 and animates only 29 to 35.
                oldLayouts.set(a, null);
            } else {
                StaticLayout layout = new StaticLayout(ch, textPaint, (int) Math.ceil(textPaint.measureText(ch)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                newLayouts.add(layout);
            }
        }
        if (animated && !oldLayouts.isEmpty()) {
            // An increase starts at -1 and a decrease at 1; both end at 0 after 150 ms, when
            // onAnimationEnd drops the outgoing layouts.
            animator = ObjectAnimator.ofFloat(this, "progress", increment ? -1.0f : 1.0f, 0.0f);
            animator.setDuration(150);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animator = null;
                    oldLayouts.clear();
                }
            });
            animator.start();
        }
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(AndroidUtilities.dp(size));
        oldLayouts.clear();
        newLayouts.clear();
        setNumber(number, false);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (newLayouts.isEmpty()) {
            return;
        }
        // The first layout's height centres the row and sets how far digits slide.
        float height = newLayouts.get(0).getHeight();
        canvas.save();
        canvas.translate(getPaddingLeft(), (getMeasuredHeight() - height) / 2.0f);
        // The longer of the two numbers sets the count, so trailing digits of a number that lost
        // digits still fade out.
        int count = Math.max(newLayouts.size(), oldLayouts.size());
        for (int a = 0; a < count; a++) {
            canvas.save();
            StaticLayout old = a < oldLayouts.size() ? oldLayouts.get(a) : null;
            StaticLayout niew = a < newLayouts.size() ? newLayouts.get(a) : null;
            // For a decrease the old digit moves up by height * (1 - progress), half a height at
            // 0.5, while the new one rises from below.
            if (progress > 0.0f) {
                if (old != null) {
                    textPaint.setAlpha((int) (progress * 255));
                    canvas.save();
                    canvas.translate(0, height * (progress - 1.0f));
                    old.draw(canvas);
                    canvas.restore();
                    if (niew != null) {
                        textPaint.setAlpha((int) ((1.0f - progress) * 255));
                        canvas.translate(0, height * progress);
                    }
                } else {
                    textPaint.setAlpha(255);
                }
            } else if (progress < 0.0f) {
                // For an increase at progress -0.25 the old digit sits 0.75 heights down with
                // alpha 63 and the new one 0.25 heights up with alpha 191.
                if (old != null) {
                    textPaint.setAlpha((int) (-progress * 255));
                    canvas.save();
                    canvas.translate(0, height * (progress + 1.0f));
                    old.draw(canvas);
                    canvas.restore();
                }
                if (niew != null) {
                    // A new digit with no old one at its index animates only as the last column,
                    // so 99 to 100 drops the final 0 in from above.
                    if (a == count - 1 || old != null) {
                        textPaint.setAlpha((int) ((1.0f + progress) * 255));
                        canvas.translate(0, height * progress);
                    } else {
                        textPaint.setAlpha(255);
                    }
                }
            } else {
                if (niew != null) {
                    textPaint.setAlpha(255);
                }
            }
            if (niew != null) {
                niew.draw(canvas);
            }
            // Restoring undoes the vertical offset before the horizontal advance, so only advances
            // accumulate.
            canvas.restore();
            if (niew != null) {
                canvas.translate(niew.getLineWidth(0), 0);
            } else if (old != null) {
                // When only the outgoing digit exists, the advance is its width plus 1 dp.
                canvas.translate(old.getLineWidth(0) + AndroidUtilities.dp(1), 0);
            }
        }
        canvas.restore();
    }
}
