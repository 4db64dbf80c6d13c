/*
 * Extends CircleImageView, which draws the picture as a circle. setupDefaultAvatar paints a
 * fixed-size square bitmap in a colour chosen from the name, draws the name's first character in
 * white at its centre, and sets the bitmap as the image.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round avatar. Without a picture, setupDefaultAvatar shows the name's first character on a
 * colour taken from the name.
 */
public class AvatarImageView extends CircleImageView {

    /**
     * Seven fill colours; the name's hash picks one, so the same name always gets the same colour.
     */
    private static final int[] COLORS = {
            0xFF5B8FF9, 0xFF5AD8A6, 0xFFF6BD16, 0xFFE8684A, 0xFF6DC8EC, 0xFF9270CA, 0xFFFF9D4D
    };
    /**
     * Side of the drawn bitmap in pixels.
     */
    private static final int SIZE = 120;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setupDefaultAvatar(String name) {
        String text = name == null ? "" : name.trim();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The remainder is taken before abs, so every hash, negative ones included, lands on an
        // index from 0 to 6.
        canvas.drawColor(COLORS[Math.abs(text.hashCode() % COLORS.length)]);
        if (!text.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // offsetByCodePoints keeps a character made of a surrogate pair whole instead of
            // cutting it in half.
            String first = text.substring(0, text.offsetByCodePoints(0, 1));
            // The baseline is moved down by half of ascent plus descent, which puts the text's
            // vertical middle at the centre of the bitmap.
            float y = SIZE / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(first, SIZE / 2f, y, paint);
        }
        setImageBitmap(bitmap);
    }
}
