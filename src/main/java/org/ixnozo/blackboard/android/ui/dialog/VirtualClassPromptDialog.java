/*
 * Shows an upgrade prompt as a full-screen, non-cancelable dialog fragment built from an
 * UpgradedAppVersion passed in the arguments bundle. newInstance stores the version, onCreate
 * reads it back, and onViewCreated fills the title, the description and up to three buttons from
 * it, falling back to string resources when the title or description is empty. onClick only
 * forwards clicks to the optional OnPromptListener and does not dismiss.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseDialogFragment;
import com.common.module.region.DensityUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.UpgradedAppVersion;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class VirtualClassPromptDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 需要升级的版本序列化数据
     */
    private UpgradedAppVersion version;

    /**
     * 点击事件监听器
     */
    private OnPromptListener actionListener = null;


    /**
     * 创建一个升级提示窗口等待中窗口
     *
     * @param version 需要升级的版本信息
     * @return 升级窗口
     */
    public static VirtualClassPromptDialog newInstance(UpgradedAppVersion version) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; storing the version as Serializable keeps
        // it with the fragment's arguments.
        args.putSerializable("upgrade_app_version", version);
        VirtualClassPromptDialog dialog = new VirtualClassPromptDialog();
        dialog.setArguments(args);
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to fill the screen; the null check covers a dialog that has no
        // window.
        if (this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Back press and outside touches are both blocked, so the dialog can only be answered
        // through its buttons.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, version stays null, and onViewCreated then skips all setup.
            this.version = (UpgradedAppVersion) getArguments().getSerializable("upgrade_app_version");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to container to the fragment.
        return inflater.inflate(R.layout.virtual_class_prompt_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses DialogTheme for the window; the view from onCreateView becomes its content.
        Dialog dialog = new Dialog(requireContext(), R.style.DialogTheme);
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //获取相关地控件
        TextView txtTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView txtMessage = (TextView) view.findViewById(R.id.tv_message);
        TextView btnClick1 = (TextView) view.findViewById(R.id.bt_click1);
        TextView btnClick2 = (TextView) view.findViewById(R.id.bt_click2);
        TextView tvBottomClick = (TextView) view.findViewById(R.id.tv_bommtn_click);
        // Returning here keeps the layout's default texts and registers no click handlers, so the
        // buttons do nothing.
        if (this.version == null) {  //异常信息直接返回
            return;
        }

        //设置标题
        String title = this.version.getTitle();
        // A null or empty title falls back to the new_version_discover string.
        title = StringUtils.isEmpty(title) ? DensityUtils.getStringById(R.string.new_version_discover) : title;
        txtTitle.setText(title);

        //设置升级描述
        String description = StringUtils.isNotEmpty(version.getVersionDesc()) ? version.getVersionDesc() : getString(R.string.new_version_detect);
        // An empty description falls back to new_version_detect, read through the fragment's
        // getString.
        txtMessage.setText(description);

        //设置按钮
        //点击1
        btnClick1.setText(R.string.yes_upgraded_version);
        //点击2
        if (StringHelper.isNotBlank(version.getVersionInfoUrl())) {  //特性url不为空
            btnClick2.setText(R.string.new_version_characteristic);
        } else {  //无法显示
            // Without a non-blank info URL the second button is hidden, so onCharacteristicClick
            // cannot fire.
            btnClick2.setVisibility(View.GONE);
        }

        //下次点击
        if (version.isConstraint()) { //强制升级不能稍后
            // A compulsory upgrade hides the later option, leaving only the upgrade and info
            // choices.
            tvBottomClick.setVisibility(View.GONE);
        } else {
            tvBottomClick.setText(R.string.later_on);
        }

        //设置点击事件
        btnClick1.setOnClickListener(this);
        btnClick2.setOnClickListener(this);
        tvBottomClick.setOnClickListener(this);
    }

    /**
     * 设置事件监听器
     *
     * @param actionListener 事件监听器
     */
    public void setActionListener(OnPromptListener actionListener) {
        // Unlike the version, the listener is not put in the arguments, so a fragment rebuilt by
        // the system starts with it null until it is set again.
        this.actionListener = actionListener;
    }


    @Override
    public void onClick(View v) {
        // Every click is reported to the event dispatcher first, including clicks on unknown ids.
        EventDispatcher.onViewClick(v);

        switch (v.getId()) {
            case R.id.bt_click1:  //点击1
                // With no listener set, each button click is silently ignored.
                if (this.actionListener != null) {
                    this.actionListener.onUpgradeClick(this.version);
                }
                break;
            case R.id.bt_click2:  //点击2
                if (this.actionListener != null) {
                    this.actionListener.onCharacteristicClick(this.version);
                }
                break;
            case R.id.tv_bommtn_click:  //底部点击
                if (this.actionListener != null) {
                    this.actionListener.onLaterClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 升级提示窗口页面的点击的监听
     */
    public interface OnPromptListener {

        /**
         * 立即升级按钮的点击事件
         *
         * @param version 需要升级的版本信息
         */
        void onUpgradeClick(UpgradedAppVersion version);

        /**
         * 查看特性按钮的点击事件
         *
         * @param version 需要升级的版本信息
         */
        void onCharacteristicClick(UpgradedAppVersion version);

        /**
         * 稍候升级按钮的点击事件
         */
        void onLaterClick();
    }
}
