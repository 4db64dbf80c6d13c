/*
 * Shows a sheet anchored at the bottom and as wide as the screen, with three choices: the
 * growth-record entry, the quality-record entry and cancel. The constructor inflates the layout,
 * sizes the window, binds the views and makes this dialog the click handler for all three. onClick
 * then calls the listener, opens the quality page through a VIEW intent, or only closes; every
 * choice dismisses the dialog.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class SendGrowthRecordDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.parent_send_quality_record)
    View parentSendQualityRecord;
    @BindView(R.id.parent_send_growth_record)
    View parentSendGrowthRecord;
    @BindView(R.id.tv_cancel)
    TextView cancelBtn;

    private OnGrowthRecordListener listener;
    private Activity activity;

    /**
     * Built once at class load from a fixed scheme prefix and the configured web URL; onClick
     * parses it into the intent data.
     */
    public static final String QUALITY_URL = "ixnozo_blackboard:\\" + IConstant.POST_CONN.WEB_URL + "/quality/complete.html";

    /**
     * The Activity is kept because both the statistics call and startActivity need it; listener
     * may be null.
     */
    public SendGrowthRecordDialog(Activity context, OnGrowthRecordListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
        this.activity = context;
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_send_growth_record, null);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        // set the attributes to the window.
        window.setAttributes(lp);
        // Binding has to follow setContentView and come before the listener calls below, which
        // would otherwise hit null fields.
        ButterKnife.bind(this, view);
        this.parentSendQualityRecord.setOnClickListener(this);
        this.parentSendGrowthRecord.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel: //取消
                this.dismiss();
                break;
            case R.id.parent_send_growth_record: //发成长记录
                // With no listener, this choice only closes the dialog.
                if (this.listener != null) {
                    this.listener.onGrowthRecordSelected();
                }
                this.dismiss();
                break;
            case R.id.parent_send_quality_record: //跳转到素质评价界面

                // Records a statistics event labelled with the localized button text before
                // leaving for the quality page.
                StatService.onEvent(this.activity, "btn_growth_bottom_quality",this.activity.getResources().getString( R.string.btn_growth_bottom_quality));
                Uri uri = Uri.parse(QUALITY_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                this.activity.startActivity(intent);
                this.dismiss();
                break;
        }
    }

    public interface OnGrowthRecordListener {
        void onGrowthRecordSelected();
    }


}
