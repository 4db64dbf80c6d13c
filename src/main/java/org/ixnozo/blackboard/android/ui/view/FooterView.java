/*
 * Pull-up footer whose content strip changes look through setState and changes size through its
 * bottom margin and height. The list drives it: it grows the margin while the footer is pulled,
 * switches state, and uses show or hide to give the strip its space or take it away.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;

/**
 * Footer of the pull-to-refresh lists: pulled up (its bottom margin grows) to load more. States:
 * 0 normal, 1 release to load, 2 loading.
 */
public class FooterView extends LinearLayout {

    private final View content;
    private final View progressBar;
    private final TextView hintView;

    public FooterView(Context context) {
        super(context);
        // The strip is inflated without a parent, so its XML layout params are dropped and
        // explicit MATCH_PARENT and WRAP_CONTENT params are given when it is added.
        LinearLayout strip = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_list_footer, null);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = strip.findViewById(R.id.xlistview_footer_content);
        progressBar = strip.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) strip.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // State 2 shows only the progress bar. Every other value shows the hint, for example 1
        // shows the release text, and 0 or any unknown value shows the default text.
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        hintView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        hintView.setText(state == 1 ? R.string.pull_list_release_more : R.string.pull_list_more);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // Negative heights clamp to zero, so a pull delta of -15 leaves a margin of 0.
        lp.bottomMargin = Math.max(height, 0);
        content.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(lp);
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // A height of 0 keeps the footer in the list while taking no space. show restores
        // WRAP_CONTENT.
        lp.height = 0;
        content.setLayoutParams(lp);
    }
}
