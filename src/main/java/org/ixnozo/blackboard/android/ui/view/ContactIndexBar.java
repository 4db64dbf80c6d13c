/*
 * Draws a vertical column of index letters, '#' then A to Z, and turns touches along it into a
 * letter. onDraw splits the view height, less 10 pixels, into equal rows and keeps that row height
 * in itemHeight. onTouchEvent reuses itemHeight to map a touch's y position to a row. The listener
 * gets onLetterChanged whenever the letter under the finger changes, and onLetterReleased when the
 * finger lifts.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ContactIndexBar extends View {
    private char[] letters = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                              'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    Paint paint = new Paint();
    int selectedIndex = -1;
    char selectedLetter = ' ';

    int itemHeight;

    private OnIndexSelectedListener indexListener;

    public ContactIndexBar(Context context, AttributeSet attrs) {
        super(
            context, attrs);
        // A clickable view makes the base onTouchEvent consume the gesture, so the later move and
        // up events are still delivered here.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(
            canvas);

        int length = letters.length;
        int indexHeight = this.getHeight() - 10;
        int indexWidth = this.getWidth();

        // Integer division, so a 550 pixel tall view gives 540 / 27 = 20 pixels per row.
        itemHeight = (indexHeight / length);

        for (int i = 0; i < letters.length; i++) {

            paint.setColor(Color.GRAY);
            paint.setTextSize(20);
            paint.setAntiAlias(true);

            // Centres each letter horizontally by taking half its measured width off the middle of
            // the view.
            float x = (indexWidth / 2 - paint.measureText(letters[i] + "") / 2);

            // Places the text baseline at the bottom of row i, so letter 0 sits at y = itemHeight.
            float y = itemHeight * i + itemHeight;

            canvas.drawText(letters[i] + "", x, y, paint);

            // Reset clears colour, size and anti-aliasing, which is why they are set again at the
            // top of each pass.
            paint.reset();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With itemHeight 20, a touch at y 35 gives ceil(1.75) = 2, which is 'A' after the minus
        // one below.
        int index = (int) Math.ceil(event.getY() / itemHeight);

        // Touches above or below the bar are clamped to '#' or 'Z' rather than indexing outside
        // the array.
        if (index < 1) {
            index = 1;
        } else if (index > letters.length) {
            index = letters.length;
        }

        char currLetter = letters[index - 1];
        // Dragging within one row does not repeat the callback; only a new letter fires it.
        if (selectedLetter != currLetter) {
            selectedLetter = currLetter;
            if (indexListener != null) {
                indexListener.onLetterChanged(
                    selectedLetter);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (indexListener != null) {
                indexListener.onLetterReleased(
                    currLetter);
            }
            // Clearing the letter on release lets the next touch report its first letter again,
            // even if it is the same one.
            selectedLetter = ' ';
        }

        return super.onTouchEvent(
            event);
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        indexListener = listener;
    }

}
