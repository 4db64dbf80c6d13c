/*
 * Binds each ImageBrief on the check screen to a row with a thumbnail, the question count and
 * either an all-right line or the number answered wrong. The static editing flag on
 * OralCheckActivity switches a row between selection mode, where the checkbox shows and a tap
 * toggles it, and viewing mode, where the row gets an accessibility description and a tap asks the
 * listener to open the image. The adapter never changes the item's check flag itself; the listener
 * has to record it.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.check;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.ImageBrief;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCheckActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.ImageBriefListener;

public class OralCheckImageAdapter extends BaseQuickAdapter<ImageBrief, BaseViewHolder> {
    private ImageBriefListener listener;
    public OralCheckImageAdapter() {
        super(R.layout.oral_check_content_item_layout);
    }

    public void setListener(ImageBriefListener listener) {
        this.listener = listener;
    }
    @Override
    protected void convert(final BaseViewHolder helper, final ImageBrief item) {
        final CheckBox checkBox = helper.getView(R.id.cb_select);

        // The flag is read at bind time, so rows bound before it changes keep the old mode until
        // the adapter is notified and rebinds them.
        if (OralCheckActivity.Companion.isEditing()) {
            helper.itemView.setContentDescription(null);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            AccessibilityHelper.setDescriptionFromRes(helper.itemView, R.string.view_larger_image_20123_3);
            checkBox.setVisibility(View.GONE);
        }

        // Set from the model on every bind because a recycled checkbox keeps whatever state its
        // previous row left.
        if (item.isCheck()){
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                if (listener != null) {
                    if (OralCheckActivity.Companion.isEditing()) {
                        // The checkbox is toggled first and its new state is then reported, so the
                        // listener receives the value now shown on screen.
                        checkBox.setChecked(!checkBox.isChecked());
                        listener.onImageBriefChecked(item, checkBox.isChecked());
                    } else {
                        listener.onImageBriefLoaded(item);
                    }

                }
            }
        });
        final ImageView icon = helper.getView(R.id.iv_icon);
        ImageLoader.getInstance().load(this.mContext, item.getImgPath(), icon);

        ((TextView) helper.getView(R.id.tv_title)).setText(String.format(mContext.getString(R.string.oral_check_item_sum_dec), item.getQuestionCnt()));

        TextView tvDesc = helper.getView(R.id.tv_desc);
        // Equal counts give the all-right text, which includes 0 of 0; otherwise, with 10
        // questions and 7 right, the line is formatted with 3.
        if(item.getRightCnt() == item.getQuestionCnt()) {
            tvDesc.setText(R.string.oral_check_item_all_right);
        } else {
            tvDesc.setText(String.format(mContext.getString(R.string.oral_check_item_question), (item.getQuestionCnt() - item.getRightCnt())));
        }
    }
}
