/*
 * Binds a row of suggested questions for view type 302. When the message has questions, a fresh
 * ServiceTextAdapter is built, skinned backgrounds are applied, and taps on an item are passed on
 * to the given ItemClickListener. It does not call super.convert, so none of the base binding
 * runs.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ServiceTextAdapter;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 302, layout = R.layout.item_chat_service_question_list)
public class ServiceQuestionHolder extends BaseMessageProvider {
    /**
     * May be null; the item handler checks it on each tap rather than at bind time.
     */
    private ItemClickListener<String> listener;

    public ServiceQuestionHolder(ItemClickListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage data, int position) {
        List<String> questionList = data.getQuestionList();
        // A null or empty list hides the icon with INVISIBLE, which keeps its space. The list
        // adapter is then removed, so a recycled row shows no old items.
        boolean showHint = questionList != null && !questionList.isEmpty();

        holder.getView(R.id.icon).setVisibility(showHint ? View.VISIBLE : View.INVISIBLE);
        if (showHint) {
            // A new adapter on each bind, so a recycled row never keeps another message's
            // questions.
            ServiceTextAdapter hintListAdapter = new ServiceTextAdapter();
            hintListAdapter.setListener((view, pos, item) -> {
                if (listener != null) {
                    listener.onItemClick(view, pos, item);
                }
            });
            RecyclerView rvHint = holder.getView(R.id.rv_content);
            rvHint.setAdapter(hintListAdapter);
            rvHint.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.shape_chat_service_question_bg));
            holder.getView(R.id.iconCl).setBackground(SkinResources.getInstance().getDrawable2(R.drawable.shape_service_question_bg));
            // Items are set last, after the adapter is attached and the backgrounds applied.
            hintListAdapter.setItems(questionList);
        } else {
            RecyclerView rvHint = holder.getView(R.id.rv_content);
            rvHint.setAdapter(null);
        }
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage data, int position) {
        return false;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage data, int position) {

    }
}
