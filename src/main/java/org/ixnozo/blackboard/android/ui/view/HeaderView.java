/*
 * Shows a pull-list header whose visible part is the inflated header layout, held in this
 * LinearLayout at a layout height that starts at 0. The list that owns the header changes that
 * height through setVisiableHeight and moves the header between states with setState. Each state
 * change rewrites the hint text and shows the progress bar only while refreshing.
 * setPullDownEnable chooses which idle hint is shown, and takes effect at once if the header is
 * idle.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;

/**
 * Header of the pull-to-refresh lists: grows as the list is pulled down. States: 0 pull to
 * refresh, 1 release to refresh, 2 refreshing.
 */
public class HeaderView extends LinearLayout {

    private final LinearLayout container;
    private final TextView hintView;
    private final ProgressBar progressBar;
    private boolean pullDownEnable;
    /**
     * Starts at -1 so the constructor's setState(0) gets past the equality check and sets the
     * first hint.
     */
    private int state = -1;

    public HeaderView(Context context) {
        super(context);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_list_header, null);
        // A height of 0 keeps the header collapsed until the list sets a height for it.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        hintView = (TextView) container.findViewById(R.id.xlistview_header_hint);
        progressBar = (ProgressBar) container.findViewById(R.id.xlistview_header_progressbar);
        setState(0);
    }

    public void setState(int state) {
        // Repeated calls with the same state do nothing, so dragging can call this on every move
        // without rewriting the text.
        if (state == this.state) {
            return;
        }
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
        if (state == 1) {
            hintView.setText(R.string.pull_list_release);
        } else if (state == 2) {
            hintView.setText(R.string.pull_list_loading);
        } else {
            // State 0, and any value other than 1 or 2, shows the pull hint.
            hintView.setText(pullDownEnable ? R.string.pull_list_pull_more : R.string.pull_list_pull);
        }
        this.state = state;
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // Negative heights are clamped, so a call with -30 leaves the container at height 0.
        lp.height = Math.max(height, 0);
        container.setLayoutParams(lp);
    }

    /** Set when pulling down loads earlier items rather than refreshing; the hint says so. */
    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
        // The idle hint is only rewritten while idle; in the other states the flag is used the
        // next time setState(0) runs.
        if (state == 0) {
            hintView.setText(pullDownEnable ? R.string.pull_list_pull_more : R.string.pull_list_pull);
        }
    }
}
