/*
 * Connects the title, detail and chat bar fields of WeeklyActivityDetailActivity to views found
 * under a source view. It uses Utils.findRequiredViewAsType, which throws an exception naming the
 * field when a view is missing or has the wrong type. unbind sets those fields and the target
 * reference to null, and a second call throws IllegalStateException.
 */
package org.ixnozo.blackboard.android.features.message.weekly.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.weekly.widget.WeeklyDetailView;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class WeeklyActivityDetailActivity_ViewBinding implements Unbinder {
    private WeeklyActivityDetailActivity target;

    public WeeklyActivityDetailActivity_ViewBinding(WeeklyActivityDetailActivity target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
        target.weeklyDetailView = Utils.findRequiredViewAsType(source, R.id.weekly_detail_view, "field 'weeklyDetailView'", WeeklyDetailView.class);
        target.textChatBar = Utils.findRequiredViewAsType(source, R.id.text_chat_bar, "field 'textChatBar'", TextChatBar.class);
    }

    @Override
    public void unbind() {
        WeeklyActivityDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.weeklyDetailView = null;
        target.textChatBar = null;
    }
}
