/*
 * Binds five views from the given layout root onto package-visible fields of a
 * ChatSpeechDetailsActivity, looking each one up by id. The constructor does all the binding, and
 * unbind sets the same fields back to null. unbind works only once, because it drops the stored
 * activity reference and throws on any later call.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ChatSpeechDetailsActivity_ViewBinding implements Unbinder {
    private ChatSpeechDetailsActivity activity;

    public ChatSpeechDetailsActivity_ViewBinding(ChatSpeechDetailsActivity activity, View view) {
        this.activity = activity;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted string names the field in that error message.
        activity.titleView = Utils.findRequiredViewAsType(view, R.id.title_view, "field 'titleView'", TitleView.class);
        activity.recyclerView = Utils.findRequiredViewAsType(view, R.id.rlv_disc_speech_details_pics, "field 'recyclerView'", RecyclerView.class);
        activity.rlComment = Utils.findRequiredViewAsType(view, R.id.rl_comment, "field 'rlComment'", RelativeLayout.class);
        activity.rlAudioComment = Utils.findRequiredViewAsType(view, R.id.rl_audio_comment, "field 'rlAudioComment'", RelativeLayout.class);
        activity.rlEvaluation = Utils.findRequiredViewAsType(view, R.id.rl_evaluation, "field 'rlEvaluation'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ChatSpeechDetailsActivity target = activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind fails at the check above instead of
        // touching a detached activity.
        activity = null;

        target.titleView = null;
        target.recyclerView = null;
        target.rlComment = null;
        target.rlAudioComment = null;
        target.rlEvaluation = null;
    }
}
