/*
 * Connects the five view fields of WeeklyActivityAddActivity to views under a given root view and
 * clears them again on unbind. The constructor looks up each id with Utils.findRequiredViewAsType,
 * which throws an exception naming the field if a view is missing or has the wrong type. unbind
 * can succeed only once; a second call throws IllegalStateException.
 */
package org.ixnozo.blackboard.android.features.message.weekly.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.SendChatBoxView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class WeeklyActivityAddActivity_ViewBinding implements Unbinder {
    private WeeklyActivityAddActivity target;

    public WeeklyActivityAddActivity_ViewBinding(WeeklyActivityAddActivity target, View view) {
        this.target = target;
        target.sendChatBox = Utils.findRequiredViewAsType(view, R.id.rl_send_chat, "field 'sendChatBox'", SendChatBoxView.class);
        target.titleView = Utils.findRequiredViewAsType(view, R.id.title_view, "field 'titleView'", TitleView.class);
        target.etContent = Utils.findRequiredViewAsType(view, R.id.etContent, "field 'etContent'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.rv, "field 'recyclerView'", RecyclerView.class);
        target.tvTag = Utils.findRequiredViewAsType(view, R.id.tv_tag, "field 'tvTag'", TextView.class);
    }

    @Override
    public void unbind() {
        WeeklyActivityAddActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind fail at the check above.
        this.target = null;

        target.sendChatBox = null;
        target.titleView = null;
        target.etContent = null;
        target.recyclerView = null;
        target.tvTag = null;
    }
}
