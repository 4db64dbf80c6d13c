/*
 * Bottom dialog with two option rows and a cancel row. It is built fully in the constructor, so
 * its setters work before it is shown. Clicks reach the three package methods through one small
 * listener class per view. The option handlers call the OptionListener when one is set and then
 * dismiss, while the cancel handler cancels. showAtBottom places the window at the bottom with an
 * animation and, after showing, stretches it to the display width.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.module.region.DensityUtils;

import org.ixnozo.blackboard.android.R;

/**
 * 底部选择按钮框(带取消按钮)
 */
public class BottomOptionsDialog extends Dialog {

    private View contentView = null;
    private TextView option1View, option2View, cancelView;
    private OptionListener listener;
    private Activity activity;

    public BottomOptionsDialog(Activity activity) {
        super(activity, R.style.generalDialogStyle);
        this.activity = activity;
        // initView must run before bindListeners, which needs the three views that initView finds.
        initView();
        bindListeners();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_options, null);
        setContentView(contentView);
        option1View = (TextView) contentView.findViewById(R.id.tv_option1);
        option2View = (TextView) contentView.findViewById(R.id.tv_option2);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
    }

    private void bindListeners() {
        option1View.setOnClickListener(new BottomOption1Listener(this));
        option2View.setOnClickListener(new BottomOption2Listener(this));
        cancelView.setOnClickListener(new BottomCancelListener(this));
    }

    final void onOption1Click(View v) {
        if (null != listener) {
            listener.onOption1Selected();
        }
        dismiss();
    }

    final void onOption2Click(View v) {
        if (null != listener) {
            listener.onOption2Selected();
        }
        dismiss();
    }

    final void onCancelClick(View v) {
        // Uses cancel() rather than dismiss(), so any cancel listener set on the dialog also runs.
        this.cancel();
    }

    /** 添加一个选择选项 */
    public BottomOptionsDialog setTitleResource(int strId) {
        // The text goes into the first option view, and a content id of 0 means no content
        // description is set.
        return this.setTitleResWithDescription(strId, 0);
    }
    public BottomOptionsDialog setTitleResWithDescription(int strId, int contentId) {
        return this.setTitleText(DensityUtils.getString(strId), contentId);
    }
    public BottomOptionsDialog setTitleText(String text, int contentId) {
        option1View.setText(text);
        // Zero counts as no description, so any description set earlier stays unchanged.
        if (0 != contentId) {
            option1View.setContentDescription(DensityUtils.getString(contentId));
        }
        return this;
    }

    public BottomOptionsDialog hideOption2() {
        option2View.setVisibility(View.GONE);
        return this;
    }

    public BottomOptionsDialog setListener(OptionListener value) {
        this.listener = value;
        return this;
    }

    /**
     * 展示在界面底部
     */
    public void showAtBottom() {
        Display display = activity.getWindowManager().getDefaultDisplay();

        final Window window = this.getWindow();
        // Without a window the method returns and nothing is shown at all.
        if (null == window) return;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimStyle);

        this.show();
        // The width is applied after show(), and x and y offsets of 0 keep the window flush with
        // the bottom edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = (int) (display.getWidth() * 1.0);// 设置宽度
        window.setAttributes(lp);
    }

    public interface OptionListener {
        /** 选项1被选择回调 */
        void onOption1Selected();
        /** 选项2被选择回调 */
        void onOption2Selected();
    }
}
