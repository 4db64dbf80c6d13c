/*
 * Binds service replies of view type 109. Each reply shows the message text, an optional button
 * and list of similar questions taken from the message extras, and a useful/not-useful feedback
 * row. convert fills the text, then runs bindRecommendedActions and updateSendStatus, then sets
 * the text click and long-press handlers. Clicks come back through small listener classes to
 * onTextClick and to the feedback and action handlers. The feedback handlers, the action handler
 * and the question list report to the optional MessageClickListener, and their calls are skipped
 * when it is null.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.common.module.skin.SkinResources;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.RecommendedAction;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.features.chat.adapter.ServiceQuestionAdapter;
import org.ixnozo.blackboard.android.features.chat.callback.MessageClickListener;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.LinkUtils;

@ItemProviderTag(viewType = 109, layout = R.layout.item_receive_service_content)
public class ServiceContentProvider extends BaseMessageProvider {

    private ChatAdapter.ChatActionListener eventListener;
    /**
     * May be null, and every use is guarded, so without it taps still update local state but
     * report nothing.
     */
    private MessageClickListener actionCallback;

    public ServiceContentProvider(ChatAdapter.ChatActionListener eventListener,
                                  MessageClickListener actionCallback) {
        this.eventListener = eventListener;
        this.actionCallback = actionCallback;
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);

        TextView tvContent = (TextView) helper.getView(R.id.tv_content);
        // The tag carries the message to onTextClick, which reads it back from the clicked view.
        tvContent.setTag(R.layout.activity_main, item);
        tvContent.setText(item.getContent());

        bindRecommendedActions(helper, item, position, item.getExtras());
        updateSendStatus(helper, item);

        tvContent.setOnClickListener(new ServiceTextClickListener(this));
        PopupMenu.trackTouchPosition(tvContent);
        tvContent.setOnLongClickListener(v -> {
            notifyItemLongClick(v, eventListener);
            return true;
        });
    }

    /**
     * Opens links only when the text is non-empty and LinkUtils finds at least one; a null or
     * empty list in the callback ends the click without action.
     */
    final void onTextClick(View view) {
        PrivateChatMessage item = (PrivateChatMessage) view.getTag(R.layout.activity_main);
        if (StringUtils.isEmpty(item.getContent())) return;
        LinkUtils.extractLinks(item.getContent(), (list) -> {
            if (list == null || list.isEmpty()) return;
            LinkUtils.openLinks(mContext, list);
        });
    }

    /**
     * Only drives the feedback row: the divider and both feedback areas share one visibility taken
     * from isNeedFeedback.
     */
    private void updateSendStatus(BaseViewHolder helper, PrivateChatMessage item) {
        View feedBackDividerView = helper.getView(R.id.feedbackLineView);
        View feedbackValidCl = helper.getView(R.id.feedbackValidCl);
        View feedbackInValidCl = helper.getView(R.id.feedbackInvalidCl);
        TextView feedbackValidTv = (TextView) helper.getView(R.id.feedbackValidTv);
        TextView feedbackInValidTv = (TextView) helper.getView(R.id.feedbackInvalidTv);

        boolean needFeedback = item.isNeedFeedback();
        feedBackDividerView.setVisibility(needFeedback ? View.VISIBLE : View.GONE);
        feedbackValidCl.setVisibility(needFeedback ? View.VISIBLE : View.GONE);
        feedbackInValidCl.setVisibility(needFeedback ? View.VISIBLE : View.GONE);

        if (needFeedback) {
            Drawable bluedDrawable;
            Drawable grayDrawable;
            // getUseful picks the icons. With 1, the thumb shows pressed and the other icon
            // disabled; 2 is the reverse. Any other value, such as 0 for no vote yet, shows both
            // icons normal.
            switch (item.getUseful()) {
                case 1: //有用
                    bluedDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_thumb_pressed);
                    grayDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_wanting_black_disable);
                    break;
                case 2: //无用
                    bluedDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_thumb_black_disable);
                    grayDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_wanting_pressed);
                    break;
                default: //有用/无用都显示默认值
                    bluedDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_thumb_black);
                    grayDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_wanting_black);
                    break;
            }
            feedbackValidTv.setCompoundDrawablesWithIntrinsicBounds(bluedDrawable, null, null, null);
            feedbackInValidTv.setCompoundDrawablesWithIntrinsicBounds(grayDrawable, null, null, null);

            //设置事件
            feedbackValidCl.setOnClickListener(new ValidFeedbackClickListener(this, item, feedbackValidTv));
            // The negative area gets a TextClickListener built with this provider, the message and
            // its text view. Both listeners are set only when feedback is shown.
            feedbackInValidCl.setOnClickListener(new TextClickListener(this, item, feedbackInValidTv));
        }
    }

    /**
     * Records a positive vote only if none was recorded yet (useful 0 becomes 1) and swaps in the
     * pressed thumb. The callback fires with code 1 on every tap, even when a vote was already
     * set.
     */
    final void onValidFeedback(PrivateChatMessage item, TextView feedbackValidTv, View view) {
        if (item.getUseful() == 0) {
            item.setUseful(1);
            Drawable bluedDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_thumb_pressed);
            feedbackValidTv.setCompoundDrawablesWithIntrinsicBounds(bluedDrawable, null, null, null);
        }
        if (actionCallback != null) {
            actionCallback.onMessageClick(view, item, 1);
        }
    }

    /**
     * Mirror of onValidFeedback: useful 0 becomes 2 with the pressed icon on the negative view,
     * and the callback always gets code 2.
     */
    final void onInvalidFeedback(PrivateChatMessage item, TextView feedbackInValidTv, View view) {
        if (item.getUseful() == 0) {
            item.setUseful(2);
            Drawable grayDrawable = SkinResources.getInstance().getDrawable(R.drawable.icon_16px_wanting_pressed);
            feedbackInValidTv.setCompoundDrawablesWithIntrinsicBounds(grayDrawable, null, null, null);
        }
        if (actionCallback != null) {
            actionCallback.onMessageClick(view, item, 2);
        }
    }

    private void bindRecommendedActions(BaseViewHolder helper,
                                        PrivateChatMessage data,
                                        int position,
                                        Extras extras) {
        TextView tvControlTitle = (TextView) helper.getView(R.id.controlTv);
        TextView tvQuestionTitle = (TextView) helper.getView(R.id.questionTitleTv);
        RecyclerView rvRecommendedQuestion = (RecyclerView) helper.getView(R.id.rv_recommended_question);

        boolean hasButtonAction = false;
        RecommendedAction action = null;
        List<String> questions = null;
        boolean hasQuestionAction = false;
        // action is assigned inside the condition, so it is non-null whenever hasButtonAction or
        // hasQuestionAction is true. With no extras or no action, both flags stay false and the
        // whole section is hidden.
        if (extras != null && (action = extras.getRecommendedAction()) != null) {
            hasButtonAction = StringUtils.isNotEmpty(action.getButtonText());
            questions = action.getSimilarQuestions();
            hasQuestionAction = (questions != null && !questions.isEmpty());
        }

        tvControlTitle.setVisibility(hasButtonAction ? View.VISIBLE : View.GONE);
        // The text and listener are reset to empty and null when there is no button, so a recycled
        // row loses any earlier action.
        tvControlTitle.setText(hasButtonAction ? action.getButtonText() : "");
        tvControlTitle.setOnClickListener(hasButtonAction ? new RecommendedActionClickListener(this, position, data, action) : null);

        tvQuestionTitle.setVisibility(hasQuestionAction ? View.VISIBLE : View.GONE);
        rvRecommendedQuestion.setVisibility(hasQuestionAction ? View.VISIBLE : View.GONE);

        if (hasQuestionAction) {
            // A fresh adapter per bind ties its listener to this row's message, while the question
            // text and its index come from the adapter.
            ServiceQuestionAdapter mServiceQuestionAdapter = new ServiceQuestionAdapter();
            rvRecommendedQuestion.setAdapter(mServiceQuestionAdapter);
            mServiceQuestionAdapter.setListener((view, position1, msg) -> {
                //推荐问题的点击事件
                if (actionCallback != null) {
                    actionCallback.onTextClick(view, position1, data, msg);
                }
            });
            mServiceQuestionAdapter.setItems(questions);
        }
    }

    /**
     * Passes the tap, position, message and action on to the callback, only when one is set.
     */
    final void onRecommendedActionClick(int position,
                                        PrivateChatMessage data,
                                        RecommendedAction action,
                                        View view) {
        if (actionCallback != null) {
            actionCallback.onActionClick(view, position, data, action);
        }
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage item, int layoutPosition) {
        return true;
    }

}
