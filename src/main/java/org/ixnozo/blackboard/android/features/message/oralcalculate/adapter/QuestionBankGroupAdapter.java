/*
 * Lists question banks grouped by category: each group row shows its title and builds a nested
 * vertical RecyclerView backed by a fresh QuestionBankAdapter over that group's banks. The click
 * listener must be set before rows are bound, because convert copies it into each child adapter at
 * bind time and later calls to setListener do not reach rows already bound.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.http.response.QuestionBankGroup;
import com.ixravel.logic.model.QuestionBank;

import org.ixnozo.blackboard.android.R;

public class QuestionBankGroupAdapter extends BaseQuickAdapter<QuestionBankGroup, BaseViewHolder> {
    private QuestionBankClickListener listener;
    public void setListener(QuestionBankClickListener listener) {
        this.listener = listener;
    }

    public QuestionBankGroupAdapter() {
        super(R.layout.oral_question_bank_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionBankGroup item) {
        ((TextView) helper.getView(R.id.tv_title)).setText(item.getTitle());
        RecyclerView childRecyclerView = (RecyclerView) helper.getView(R.id.rv_child);
        // A new layout manager and child adapter are created on every bind, so a recycled group
        // row fully replaces the previous group's banks.
        childRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        QuestionBankAdapter adapter = new QuestionBankAdapter();
        adapter.setListener(listener);
        adapter.setNewData(item.getList());
        childRecyclerView.setAdapter(adapter);
    }

    /**
     * Receives the bank whose sure view was tapped in any child row.
     */
    public interface QuestionBankClickListener {
        void onQuestionBankClick(QuestionBank item);
    }

}
