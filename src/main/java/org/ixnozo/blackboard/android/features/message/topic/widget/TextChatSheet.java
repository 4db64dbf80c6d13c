/*
 * Input sheet around one TextChatBar. show() makes it visible, hands over the draft id, focuses
 * the field and asks for the soft keyboard; hide() makes it GONE, saves the draft, clears the
 * field, hides the keyboard and notifies the dismiss listener. Both methods are guarded by the
 * current visibility, so repeated calls do nothing. Callers set the draft id, target, hint and
 * send listener beforehand, and setQuickReview can add a QuickReviewHelper whose templates reload
 * on each show.
 */
package org.ixnozo.blackboard.android.features.message.topic.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.common.module.region.DensityUtils;
import com.ixravel.logic.model.template.CommentTemplate;

import org.ixnozo.blackboard.android.support.helper.QuickReviewHelper;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Wraps a TextChatBar and manages its visibility and the soft keyboard.
 */
public class TextChatSheet extends FrameLayout {
    /**
     * Created once in init and never replaced, so the instance returned by getTextChatBar stays
     * valid.
     */
    private TextChatBar chatBar;
    private OnDismissListener dismissListener;
    /**
     * Read only in show(), so a draft id set while the sheet is visible takes effect at the next
     * show.
     */
    private String draftId;
    private Object target;
    /**
     * Affects only how setHint writes the hint. Creating a helper also needs the context to
     * resolve to a FragmentActivity.
     */
    private boolean quickReview;
    private QuickReviewHelper quickReviewHelper;

    public TextChatSheet(Context context) {
        super(context);
        init(context);
    }

    public TextChatSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        chatBar = new TextChatBar(context);
        addView(chatBar);

        // The event action is not checked, so both the down and the up of a back press call
        // hide(), and the second call is a no-op. Returning false leaves the event unconsumed.
        this.setOnKeyListener((v, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                hide();
            }
            return false;
        });
    }

    public void setQuickReview(boolean quickReview, boolean hasBorder, CommentTemplate.Type type) {
        this.quickReview = quickReview;
        Activity activity = ContentUtils.getActivity(getContext());
        // Passing false stores the flag but keeps any helper created earlier, so show() keeps
        // reloading that helper's templates.
        if (activity instanceof FragmentActivity && quickReview) {
            quickReviewHelper = new QuickReviewHelper((FragmentActivity) activity, chatBar, type, hasBorder);
        }
    }

    public void show() {
        if (getVisibility() == View.VISIBLE)
            return;

        setVisibility(View.VISIBLE);
        // The draft id is applied on every show, so setDraftId has to be called before show.
        chatBar.setDraftId(draftId);
        chatBar.setEditFocused();
        // An Activity context gets the window soft-input mode; any other context toggles the
        // keyboard through ContentUtils.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            ContentUtils.toggleSoftInput2(getContext());
        }
        if (quickReviewHelper != null) {
            quickReviewHelper.reloadTemplates();
        }
    }

    public void hide() {
        if (getVisibility() == View.GONE)
            return;

        setVisibility(View.GONE);
        // saveDraft runs while the field still holds the typed text; clearInput follows.
        chatBar.saveDraft();
        chatBar.clearInput();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            DensityUtils.hideSoftInput(chatBar.getContext(), chatBar);
        }
        // Fires only when the sheet actually changes to GONE, not on repeated hide calls.
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
        chatBar.setTarget(target);
    }

    public void setHint(String hint) {
        if (quickReview) {
            chatBar.setHintToMaxText(hint);
        } else {
            chatBar.setHint(hint);
        }
    }

    public TextChatBar getTextChatBar() {
        return chatBar;
    }

    public void clearInput() {
        chatBar.clearInput();
    }

    public void setOnSendClick(TextChatBar.OnSendClickListener onSend) {
        chatBar.setOnSendClick(onSend);
    }

    public void setDraftId(String id) {
        draftId = id;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * INVISIBLE counts as not showing, and show() proceeds from INVISIBLE because its guard checks
     * only for VISIBLE.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
