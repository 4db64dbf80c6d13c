/*
 * Binds each QuestionBank to a child row: the title, a rich description whose generated text views
 * are recoloured from the skin, a plain copy of the description, and a tag whose visibility
 * follows isLast. A tap on the sure view passes the row's bank to the listener that
 * QuestionBankGroupAdapter sets before it loads data.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.daquexian.flexiblerichtextview.LaTeXtView;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.QuestionBank;

import org.ixnozo.blackboard.android.R;

public class QuestionBankAdapter extends BaseQuickAdapter<QuestionBank, BaseViewHolder> {

    /**
     * May stay null, in which case taps on the sure view are only dispatched as view clicks and
     * reach no listener.
     */
    private QuestionBankGroupAdapter.QuestionBankClickListener listener;
    public QuestionBankAdapter() {
        super(R.layout.oral_question_bank_item_child_layout);
    }

    public void setListener(QuestionBankGroupAdapter.QuestionBankClickListener listener) {
        this.listener = listener;
    }
    @Override
    protected void convert(final BaseViewHolder helper, final QuestionBank item) {
        ((TextView) helper.getView(R.id.tv_title)).setText(item.getTitle());
        TextView sureTv = helper.getView(R.id.tv_sure);
        // A new listener is set on each bind so the captured item is the bank this recycled row
        // now shows.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                if (listener != null) {
                    listener.onQuestionBankClick(item);
                }
            }
        });

        FlexibleRichTextView frtvDesc = helper.getView(R.id.frtv_desc);
        // An empty description clears the rich view, so a recycled row does not show the previous
        // bank's text.
        if (!TextUtils.isEmpty(item.getDescription())) {
            frtvDesc.setText(item.getDescription());
        } else {
            frtvDesc.removeAllViews();
        }

        // Runs after setText so it reaches the child views that call built; when the description
        // was empty the views were removed and the loop does nothing.
        for (int i = 0; i < frtvDesc.getChildCount(); i++) {
            View child = frtvDesc.getChildAt(i);
            if (child instanceof LaTeXtView) {
                ((LaTeXtView)child).setTextColor(SkinResources.getInstance().getColor2(R.color.oral_question_bank_text_color));
            } else if (child instanceof TextView) {
                ((TextView)child).setTextColor(SkinResources.getInstance().getColor2(R.color.oral_question_bank_text_color));
            }
        }

        TextView tvDesc = helper.getView(R.id.tv_desc);
        tvDesc.setText(item.getDescription());
        // Toggles the tag view's visibility from the item's isLast flag on every bind, so recycled
        // rows never keep the previous bank's state.
        helper.setGone(R.id.tv_tag, item.isLast());
    }
}
