// Stand-in for FlexibleRichTextView (com.daquexian.flexiblerichtextview) LaTeXtView: shows one formula's source in
// the formula paint's colour and size (no typesetting).
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import org.scilab.forge.jlatexmath.core.AjLatexMath;

public class LaTeXtView extends AppCompatTextView {
    public LaTeXtView(Context context, CharSequence formula) {
        super(context);
        Paint paint = AjLatexMath.getPaint();
        if (paint != null) {
            setTextColor(paint.getColor());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
        }
        setText(formula);
    }
}
