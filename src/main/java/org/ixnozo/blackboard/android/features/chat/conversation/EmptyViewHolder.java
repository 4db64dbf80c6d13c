/*
 * Empty-state row of the private chat list. bind ignores its model, and callers drive the row
 * through showEmptyState. That method toggles the blank illustration, sets the tip text, makes the
 * whole row open a new chat through the shared StartChatClickListener, and hides the anchor for
 * teachers. openPrivateReceiver is the click target: for users who are not teachers, it opens the
 * receiver picker inside the main fragment.
 */
package org.ixnozo.blackboard.android.features.chat.conversation;

import android.content.Context;
import android.view.View;

import com.google.common.base.Optional;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.fragment.PrivateReceiverFragment;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.message.common.helper.MessageDotsNotifier;
import org.ixnozo.blackboard.android.features.message.common.widget.ConnectTextView;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;

/*
* 私聊列表的空状态视图
*/
public class EmptyViewHolder extends BindingViewHolder {

    private Context context;
    private BlankFillView emptyView;
    private ConnectTextView tipView;
    private View anchorView;

    public EmptyViewHolder(View view) {
        super(view);
        context = view.getContext();

        emptyView = view.findViewById(R.id.blank_view);
        tipView = view.findViewById(R.id.btv_slip_tip);
        anchorView = view.findViewById(R.id.anchor);
    }


    @Override
    public void bind(Object model) {
        //　不用传model
    }

    public void showEmptyState(boolean emptyVisible) {
        // When the illustration is hidden, the tip text and click listener are still set, so the
        // row stays tappable in both states.
        if (emptyVisible) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setTitleText(context.getResources().getString(R.string.empty_slip_title))
                    .setContentText(context.getResources().getString(R.string.empty_slip_content))
                    .setImageResource(R.drawable.ic_blank_message)
                    .setImageRatio(0.53d);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        tipView.setTextMsg(R.string.slip_optimal_scheme);
        itemView.setOnClickListener(StartChatClickListener.INSTANCE);

        // Hiding the anchor for teachers matches openPrivateReceiver, which does nothing for them.
        anchorView.setVisibility(Myself.get().getRole() == User.Role.TEACHER ? View.GONE : View.VISIBLE);
    }

    static final void openPrivateReceiver(View v) {
        if (Myself.get().getRole() != User.Role.TEACHER) {
            // If there is no main activity or no main fragment, the click is dropped without any
            // message.
            Optional<MainActivity> mainActivityOptional = MessageDotsNotifier.getInstance().getMainActivity();
            if (mainActivityOptional.isPresent()) {
                MainFragment mainFragment = mainActivityOptional.get().getMainFragment();
                if (mainFragment != null) {
                    // The String cast selects the room-id overload of newInstance with a null id.
                    mainFragment.start(PrivateReceiverFragment.newInstance((String) null));
                }
            }
        }
    }
}
