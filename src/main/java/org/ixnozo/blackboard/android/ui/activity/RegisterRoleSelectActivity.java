/*
 * Shows the registration role choice screen: three role buttons, two text links, a title bar with
 * a back button, and a pulsing guide overlay. initContent sets the layout and then builds the
 * title bar, buttons, animation and guide in that order, so scaleAnimation exists before initGuide
 * attaches it to both guide views. The listeners and RegisterRoleCountdownTask all receive this
 * activity. startRegisterFirst opens RegisterFirstActivity with the chosen role as the "user_role"
 * extra, and hideGuide stops and hides the overlay. The timer, countdown and task fields are
 * package-visible beside the views.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 功能：注册（角色选择页面）
 */
public class RegisterRoleSelectActivity extends BaseActivity {

    private ScaleAnimation scaleAnimation;
    private Button teacherButton, parentButton, studentButton;
    private TextView appExperienceText, lectureText;
    RelativeLayout guideLayout;
    TextView guideText;
    Timer timer = new Timer();
    /**
     * Starts at 5 and is kept on the activity, not in the task, so code holding the activity can
     * read and change it.
     */
    int countdown = 5;
    /**
     * Built during field initialisation with this activity, and only scheduled later in initGuide.
     * A Timer task can be scheduled once, so initGuide must not run twice on the same instance.
     */
    TimerTask timerTask = new RegisterRoleCountdownTask(this);

    /**
     * The role number is passed through unchanged. Which number means which role is decided by the
     * caller.
     */
    void startRegisterFirst(int role_value) {
        Intent intent = new Intent(context, RegisterFirstActivity.class);
        intent.putExtra("user_role", role_value);
        startActivity(intent);
    }

    private void initGuide() {
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        // The same ScaleAnimation instance is attached to both the layout and its text, so both
        // pulse in step.
        guideLayout.setAnimation(scaleAnimation);
        guideText = (TextView) findViewById(R.id.tv_guide);
        guideText.setAnimation(scaleAnimation);

        // 每秒执行一次倒计时任务
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Each animation is cleared before its view is set to GONE, so the running pulse is stopped on
     * both views rather than left attached to views that are hidden.
     */
    final void hideGuide() {
        guideLayout.clearAnimation();
        guideText.clearAnimation();

        guideLayout.setVisibility(View.GONE);
        guideText.setVisibility(View.GONE);
    }

    private void initAnimation() {
        // Scales from 100% to 110% on both axes around the view's centre (pivot 0.5 of its own
        // size). At 500 ms per play with 10 repeats, that is 11 plays, about 5.5 s in all.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        // With fillAfter false, each view returns to its normal size when the last repeat ends.
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setRepeatCount(10);
    }

    private void initButtons() {
        teacherButton = (Button) findViewById(R.id.btn_teacher);
        parentButton = (Button) findViewById(R.id.btn_parent);
        studentButton = (Button) findViewById(R.id.btn_student);
        appExperienceText = (TextView) findViewById(R.id.tv_app_experience);
        lectureText = (TextView) findViewById(R.id.tv_lecture);
        teacherButton.setOnClickListener(new RegisterRoleTeacherClickListener(this));
        parentButton.setOnClickListener(new RegisterRoleParentClickListener(this));
        studentButton.setOnClickListener(new RegisterRoleStudentClickListener(this));
        appExperienceText.setOnClickListener(new RegisterRoleExperienceClickListener(this));
        lectureText.setOnClickListener(new RegisterRoleLectureClickListener(this));
    }

    private void initTitleBar() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText("注册");
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setLeftLayoutOnClicker(new RegisterRoleBackClickListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.register_role_select_activity);
        initTitleBar();
        initButtons();
        initAnimation();
        initGuide();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onPauseHook() {
    }

    @Override
    protected void onDestroyHook() {
    }
}
