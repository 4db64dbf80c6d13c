/*
 * Builds styled text in one SpannableStringBuilder. Each append records where the new piece
 * starts, and each setter spans from that start to the current end. A style must therefore be set
 * after the append it belongs to and before the next one. create and build hand out the live
 * builder, so later calls still change text already handed out.
 */
package org.ixnozo.blackboard.android.utils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MetricAffectingSpan;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.ixravel.coremedia.core.Starter;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last, create (or
 * build) gives the text.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the last appended piece. It is 0 before any append, so a setter called first covers
     * the whole text.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        // Null is appended as an empty piece, but start still moves to the end.
        builder.append(text == null ? "" : text);
        return this;
    }

    public SpanUtils appendText(CharSequence text) {
        return append(text);
    }

    public SpanUtils appendLine() {
        return append(System.lineSeparator());
    }

    /** A gap of the given width in pixels. */
    public SpanUtils appendSpace(final int width) {
        append(" ");
        setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                // Stretches the one space to the wanted width. For width 30 and a space that
                // measures 10 px, scaleX is 3. max(1f, …) keeps a zero-width measure from dividing
                // by zero.
                paint.setTextScaleX(width / Math.max(1f, paint.measureText(" ")));
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Drawing uses the same scale, so the drawn gap matches the measured one.
                updateMeasureState(paint);
            }
        });
        return this;
    }

    /** align as DynamicDrawableSpan: 0 bottom, 1 baseline, 2 centre. */
    public SpanUtils appendImage(Drawable drawable, int align) {
        // The zero-width space gives the ImageSpan one character to cover. With a null drawable,
        // that character stays without an image.
        append("\u200B");
        if (drawable != null) {
            // ImageSpan draws within the drawable's bounds, so empty bounds are replaced with its
            // intrinsic size.
            if (drawable.getBounds().isEmpty()) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            setSpan(new ImageSpan(drawable, align));
        }
        return this;
    }

    public SpanUtils appendImage(int drawableRes, int align) {
        return appendImage(ContextCompat.getDrawable(Starter.getContext(), drawableRes), align);
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /** The size in pixels. */
    public SpanUtils setFontSize(int px) {
        return setSpan(new AbsoluteSizeSpan(px));
    }

    /** The size in dip when isDp, else in pixels. */
    public SpanUtils setFontSize(int size, boolean isDp) {
        return setSpan(new AbsoluteSizeSpan(size, isDp));
    }

    public SpanUtils setTypeface(final Typeface typeface) {
        return setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        });
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        return setSpan(span);
    }

    private SpanUtils setSpan(Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps later appends out of this span. SpannableStringBuilder rejects
        // a zero-length span of this kind, so styling an empty or null piece throws.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    public SpannableStringBuilder build() {
        return builder;
    }

    @Override
    public String toString() {
        // Plain text only; every span is dropped.
        return builder.toString();
    }
}
