/*
 * Shows an older picker layout made of two wheels, four hour and minute label texts and left,
 * title and right texts, and switches their visibility by a numeric type. Views are only looked up
 * after inflation; no adapter or selection is set on the wheels here, and the text setters ignore
 * empty input.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;

import skin.support.widget.SkinCompatLinearLayout;

// 自定义时间选择控件
public class PublicTimerSelectorViewOld extends SkinCompatLinearLayout {

    private TextView leftView, titleView, rightView;

    private Context context;

    private WheelView wheel2 = null;
    private WheelView wheel3 = null;


    public PublicTimerSelectorViewOld(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PublicTimerSelectorViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    public PublicTimerSelectorViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        init();
    }

    private LinearLayout ll_wheel; // 底部滚轮选项布局

    private TextView tv_timer_shi1, tv_timer_shi2, tv_timer_fen1, tv_timer_fen2;

    private void init() {
        // Inflating into this attaches the layout, so the findViewById calls below search this
        // view's own children.
        LayoutInflater.from(context).inflate(R.layout.time_choice_old, this);

        wheel2 = (WheelView) findViewById(R.id.wheel2);
        wheel3 = (WheelView) findViewById(R.id.wheel3);
        // 时间
        tv_timer_shi1 = (TextView) findViewById(R.id.tv_timer_shi1);
        tv_timer_shi2 = (TextView) findViewById(R.id.tv_timer_shi2);
        tv_timer_fen1 = (TextView) findViewById(R.id.tv_timer_fen1);
        tv_timer_fen2 = (TextView) findViewById(R.id.tv_timer_fen2);
        leftView = (TextView) findViewById(2131298477);
        titleView = (TextView) findViewById(2131298899);
        rightView = (TextView) findViewById(2131298810);
        ll_wheel = (LinearLayout) findViewById(R.id.ll_wheel); // 底部滚轮选项布局
        // Moves the wheel row last in its parent's drawing order so it draws above overlapping
        // siblings.
        ll_wheel.bringToFront();

    }

    /**
     * @param index 设置view类型
     */
    public void setViewType(int index) {

        // Type 0 shows the second label pair and hides wheel3. Type 1 shows the first pair and
        // wheel3. Type 2 hides all labels and both wheels. Type 3 hides only the labels, and other
        // values do nothing. Visibility is only set, never reset, so after type 2 a later type 0
        // leaves wheel2 hidden.
        if (index == 0) {
            // 要显示时和分
            tv_timer_shi1.setVisibility(View.GONE);
            tv_timer_fen1.setVisibility(View.GONE);
            tv_timer_shi2.setVisibility(View.VISIBLE);
            tv_timer_fen2.setVisibility(View.VISIBLE);
            wheel3.setVisibility(View.GONE);

        } else if (index == 1) {

            // 要显示"今天"，"明天"，"后天"
            tv_timer_shi1.setVisibility(View.VISIBLE);
            tv_timer_fen1.setVisibility(View.VISIBLE);
            tv_timer_shi2.setVisibility(View.GONE);
            tv_timer_fen2.setVisibility(View.GONE);
            wheel3.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            // 隐藏时和分
            tv_timer_shi1.setVisibility(View.GONE);
            tv_timer_fen1.setVisibility(View.GONE);
            tv_timer_shi2.setVisibility(View.GONE);
            tv_timer_fen2.setVisibility(View.GONE);
            wheel2.setVisibility(View.GONE);
            wheel3.setVisibility(View.GONE);
        } else if (index == 3) {
            // 隐藏选择标题
            tv_timer_shi1.setVisibility(View.GONE);
            tv_timer_fen1.setVisibility(View.GONE);
            tv_timer_shi2.setVisibility(View.GONE);
            tv_timer_fen2.setVisibility(View.GONE);

        }

    }

    /**
     * @param _leftTime 左侧文字
     */
    public void setLeftTime(String _leftTime) {
        // Null or empty text leaves the current label unchanged; the same holds for setRightText
        // and setTitle below.
        if (!TextUtils.isEmpty(_leftTime)) {
            leftView.setText(_leftTime);
        }
    }

    /**
     * 设置右侧文字
     */
    public void setRightText(String right) {
        if (!TextUtils.isEmpty(right)) {
            rightView.setText(right);
        }
    }

    /**
     * 设置标题
     *
     * @param title String
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
