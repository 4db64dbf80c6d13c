/*
 * Declares a dialog that holds ButterKnife-bound references to a cancel label, a save label, a
 * title, three wheel views, layout containers and four timer labels. The matching _ViewBinding
 * class fills these fields and clears them; the dialog itself defines no behaviour.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.WheelView;

public class PunchCardCycleDialog extends Dialog {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.m_date)
    WheelView mdate;
    @BindView(R.id.wheel1)
    WheelView wheel1;
    @BindView(R.id.wheel2)
    WheelView wheel2;
    @BindView(R.id.ll_wheel)
    LinearLayout llWheel;
    @BindView(R.id.maskview)
    View maskview;
    @BindView(R.id.rl_1)
    RelativeLayout rl1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.tv_timer_shi1)
    TextView tvTimerShi1;
    @BindView(R.id.tv_timer_shi2)
    TextView tvTimerShi2;
    @BindView(R.id.tv_timer_fen2)
    TextView tvTimerFen2;
    @BindView(R.id.tv_timer_fen1)
    TextView tvTimerFen1;
    @BindView(R.id.sel_password)
    TextView selPassword;

    /**
     * Only subclasses and same-package code can call this, and it gives the base Dialog a null
     * context.
     */
    protected PunchCardCycleDialog() {
        super(null);
    }
}
