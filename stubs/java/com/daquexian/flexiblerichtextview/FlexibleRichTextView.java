// Stand-in for FlexibleRichTextView (com.daquexian.flexiblerichtextview) FlexibleRichTextView: setText splits the
// text into plain parts (TextViews) and $...$ / $$...$$ formulas (LaTeXtViews), one child each, top to bottom.
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlexibleRichTextView extends LinearLayout {
    private static final Pattern FORMULA = Pattern.compile("\\$\\$(.+?)\\$\\$|\\$(.+?)\\$", Pattern.DOTALL);

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setText(String text) {
        removeAllViews();
        Matcher m = FORMULA.matcher(text);
        int last = 0;
        while (m.find()) {
            addPlain(text.substring(last, m.start()));
            // The library also turns its other markup, such as bold, image, code and table tags,
            // into views; here only $ and $$ pairs are split out, so all other text stays literal
            // in a TextView.
            addView(new LaTeXtView(getContext(), m.group(1) != null ? m.group(1) : m.group(2)));
            last = m.end();
        }
        addPlain(text.substring(last));
    }

    private void addPlain(String part) {
        if (!part.isEmpty()) {
            TextView view = new TextView(getContext());
            view.setText(part);
            addView(view);
        }
    }
}
