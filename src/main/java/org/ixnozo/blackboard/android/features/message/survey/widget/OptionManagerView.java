/*
 * A vertical editor for survey options. It holds only OptionView children, one per option, and
 * keeps each child's OptionBean index equal to its position. addOption and onDelete enforce the
 * max and min counts with a toast. setOptionBeans rebuilds every row from a list, and getOptions
 * collects the beans in child order. As the action listener of each row, it forwards events to one
 * OptionManagerListener. noImage and the text length limit are applied to rows when they are
 * built, so set them before adding options.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import skin.support.widget.SkinCompatLinearLayout;
import com.common.module.view.ToastUtils;
import com.ixravel.CommonUtils;
import com.ixravel.logic.model.Image;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class OptionManagerView extends SkinCompatLinearLayout implements OptionView.OptionActionListener {

    private OptionManagerListener listener;
    /**
     * Both start at zero. With the max left at zero, addOption adds nothing, and with the min at
     * zero, deletion is never blocked.
     */
    private int minOptionCount;
    private int maxOptionCount;
    private boolean noImage = false;
    /**
     * Applied to each OptionView when it is created. Changing it later leaves existing rows
     * unchanged.
     */
    private int optionTextMaxLength = 70;

    public OptionManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OptionManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the "both" string for 2 and the plain number otherwise (3 gives "3"). The count
     * toasts use it.
     */
    private String optionCountLabel(int count){
        if(count==2){
            return getContext().getString(R.string.both);
        }
        return String.valueOf(count);
    }

    public void setOptionTextMaxLength(int length) {
        this.optionTextMaxLength = length;
    }

    /**
     * Other view types are rejected because getOptions and refreshOptions cast every child to
     * OptionView.
     */
    @Override
    public void addView(View view) {
        if (!(view instanceof OptionView)) {
            throw new IllegalArgumentException("view must be a instance of OptionView");
        }
        super.addView(view);
    }

    /**
     * Deletion is blocked at or below the minimum: with min 2 and two rows, the toast shows and
     * nothing changes. Otherwise the bean list is read before the view is removed, so both lose
     * the same position before the remaining rows are renumbered.
     */
    @Override
    public void onDelete(int pos) {
        int count = getChildCount();
        if (count <= minOptionCount) {
            ToastUtils.show(getContext().getString(R.string.survey_option_min_tips,optionCountLabel(minOptionCount)));
            return;
        }
        List<OptionBean> beans = getOptions();
        beans.remove(pos);
        removeViewAt(pos);
        refreshOptions(beans);
        if (listener != null) {
            listener.onCountChanged(beans.size());
        }
    }

    /**
     * Expects beans in the same order and count as the children. Deleting position 1 of rows at 0,
     * 1 and 2 moves the old row 2 to index 1.
     */
    private void refreshOptions(List<OptionBean> beans) {
        for (int i = 0; i < getChildCount(); i++) {
            OptionBean bean = beans.get(i);
            bean.setIndex(i);
            OptionView view = (OptionView) getChildAt(i);
            view.setOptionBean(bean);
            view.setNoImage(noImage);
        }
    }

    /**
     * Forwards to onImageRemoved with the same index.
     */
    @Override
    public void onMove(int index) {
        if (listener != null) {
            listener.onImageRemoved(index);
        }
    }

    /**
     * A tap on a row's image is reported to the listener as onOptionChanged with that row's bean.
     */
    @Override
    public void onImageClick(OptionBean bean) {
        if (this.listener != null) {
            listener.onOptionChanged(bean);
        }
    }

    @Override
    public void onOptionTouch(View view, OptionBean bean) {
        if (listener != null) {
            listener.onOptionClick(view, bean);
        }
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    /**
     * Returns the child count after the attempt, which is unchanged when the max was already
     * reached.
     */
    public int addOption() {
        int count = getChildCount();
        if (count >= maxOptionCount) {
            ToastUtils.show(getContext().getString(R.string.survey_option_set_max_tips,optionCountLabel(maxOptionCount)));
            return getChildCount();
        }

        OptionView optionView = createOptionView();
        addView(optionView);

        return getChildCount();
    }

    /**
     * Changes the row's existing bean and reapplies it so the row redraws. pos must be a current
     * child position.
     */
    public void setOptionImage(int pos, Image image) {
        OptionView optionView = (OptionView) getChildAt(pos);
        OptionBean bean = optionView.getBean();
        bean.setImage(image);
        optionView.setOptionBean(bean);
    }

    public List<OptionBean> getOptions() {
        List<OptionBean> data = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            OptionView optionView = (OptionView) getChildAt(i);
            data.add(optionView.getBean());
        }
        return data;
    }

    /**
     * Fails on an empty list, or at the first invalid bean in order. In that case it toasts the
     * column label built from that bean's index.
     */
    public boolean validateOptions() {
        List<OptionBean> optionBeans = getOptions();
        if (optionBeans.isEmpty()) {
            ToastUtils.show(R.string.survey_option_create_tips);
            return false;
        }

        for (OptionBean bean : optionBeans) {
            if (!bean.isValid()) {
                String msg = getContext().getString(R.string.survey_option_input_tips,
                        CommonUtils.toColumnLabel(bean.getIndex()));
                ToastUtils.show(msg);
                return false;
            }
        }

        return true;
    }

    /**
     * Indexes are reassigned from list position, which overwrites any index the beans already
     * carry.
     */
    public void setOptionBeans(List<OptionBean> options) {
        removeAllViews();
        ContentUtils.forEachIndexed(options, (bean, i) -> {
            OptionView optionView = new OptionView(getContext());
            bean.setIndex(i);
            optionView.setOptionBean(bean);
            optionView.setNoImage(noImage);
            optionView.setTextMaxLength(optionTextMaxLength);
            addView(optionView);
        });
    }

    public void setMaxOptionCount(int count) {
        this.maxOptionCount = count;
    }

    public void setMinOptionCount(int count) {
        this.minOptionCount = count;
    }

    /**
     * The new bean's index equals the current child count, which is its position once it is
     * appended.
     */
    private OptionView createOptionView() {
        OptionView optionView = new OptionView(getContext());
        OptionBean bean = new OptionBean();
        bean.setIndex(getChildCount());
        optionView.setOptionBean(bean);
        optionView.setNoImage(noImage);
        optionView.setTextMaxLength(optionTextMaxLength);
        return optionView;
    }

    /**
     * Option data: text, image and position. Set the position through setIndex so that letter
     * stays in step with index.
     */
    public static class OptionBean {
        private String text;
        private Image image;
        private int index;
        private char letter;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            // 65 is 'A', so index 0 maps to letter A
            this.letter = (char) (index + 65);
            this.index = index;
        }

        /**
         * Valid when the text is non-empty, or when the image has a non-empty original URL. Empty
         * text with an image that has only a thumbnail URL is invalid.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(text)) {
                if (image == null || TextUtils.isEmpty(image.getOriginal())) {
                    return false;
                }
            }
            return true;
        }
    }

    public interface OptionManagerListener {
        void onImageRemoved(int pos);

        void onOptionClick(View view, OptionBean bean);

        void onOptionChanged(OptionBean bean);
        void onCountChanged(int count);

    }

}
