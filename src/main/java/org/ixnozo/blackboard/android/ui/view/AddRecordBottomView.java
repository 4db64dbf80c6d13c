/*
 * Bottom panel for recording a voice clip. A before state holds the press-to-record button and an
 * after state holds the play, delete and restart controls; updateState switches between them and
 * shows the elapsed time. The two-argument constructor gets the RecordManager from ChatTaskHandler
 * and wires listener objects that receive this view. Those listeners call startRecording and
 * stopRecording, which run a countdown timer alongside the button animation. The remaining methods
 * drive playback animations and share the static AnimationHolder.views list, so starting one voice
 * animation clears the others.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.ui.model.RecordFile;
import org.ixnozo.blackboard.android.util.AnimationHolder;
import org.ixnozo.blackboard.android.util.Callback;
import org.ixnozo.blackboard.android.util.StringUtils;

public class AddRecordBottomView extends LinearLayout {

  private LinearLayout beforeLayout;
  private RelativeLayout afterLayout;
  private ImageView pressRecordBtn;
  private TextView bottomText;
  private TextView timeText;
  ImageView playBtn;
  private TextView delBtn;
  private TextView restartBtn;
  Context context;
  Vibrator vibrator;
  RecordManager recordManager;
  boolean isRecording = false;
  /**
   * Limits a recording to 5 * 60 * 1000 = 300000 ms, ticking once every 1000 ms.
   */
  private RecordCountDownTimer countDownTimer = new RecordCountDownTimer(this, 5 * 60 * 1000L,
          1000L);
  private AnimationDrawable pressAnimation;
  /**
   * playAnimation compares its animType with these two values: 1 picks the left chat animation and
   * 2 the right one.
   */
  int leftType = 1;
  int rightType = 2;
  RecordFile recordFile;
  boolean isPlaying = false;
  Callback<RecordFile> recordFileCallback;

  public AddRecordBottomView(Context context) {
    super(context);
  }

  public AddRecordBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    recordManager = ChatTaskHandler.getRecordManager(context);
    initViews();
  }

  public AddRecordBottomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void initViews() {
    View rootView;
    LayoutInflater inflater = LayoutInflater.from(context);
    rootView = inflater.inflate(R.layout.add_record_bottom_view, null);
    beforeLayout = (LinearLayout) rootView.findViewById(R.id.layout_before);
    afterLayout = (RelativeLayout) rootView.findViewById(R.id.layout_after);

    pressRecordBtn = (ImageView) rootView.findViewById(R.id.btn_press_record);
    bottomText = (TextView) rootView.findViewById(R.id.text_bottom);
    timeText = (TextView) rootView.findViewById(R.id.text_time);

    playBtn = (ImageView) rootView.findViewById(R.id.btn_play);
    delBtn = (TextView) rootView.findViewById(R.id.btn_del);
    restartBtn = (TextView) rootView.findViewById(R.id.btn_restart);

    // Must follow the findViewById calls, since updateState writes to bottomText, timeText and
    // both layouts; it starts in the before state showing zero time.
    updateState(true, 0);
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    pressRecordBtn.setOnLongClickListener(new RecordLongClickListener(this));
    pressRecordBtn.setOnTouchListener(new RecordTouchListener(this));

    delBtn.setOnClickListener(new DeleteClickListener(this));

    restartBtn.setOnClickListener(new RestartClickListener(this));

    playBtn.setOnClickListener(new PlayClickListener(this));

    addView(rootView);
  }

  final void registerRecordCallback() {
    ChatTaskHandler.getRecordManager(context);
    ChatTaskHandler.registerCallback(new RecordCallback(this));
  }

  /**
   * The background is swapped to an animation-list resource before the cast, so getBackground
   * yields an AnimationDrawable that can be started.
   */
  final void startRecording() {
    countDownTimer.start();
    pressRecordBtn.setBackgroundResource(R.anim.recording_press_anim);
    pressAnimation = (AnimationDrawable) pressRecordBtn.getBackground();
    pressAnimation.start();
  }

  final void stopRecording() {
    countDownTimer.cancel();
    vibrator.cancel();
    // pressAnimation is null when no recording animation runs, so a second stop only cancels the
    // timer and vibrator again and leaves the button drawable alone.
    if (pressAnimation != null) {
      pressAnimation.stop();
      pressAnimation = null;
      pressRecordBtn.setBackgroundResource(R.drawable.btn_recording3);
    }
  }

  public void clearAnimations() {
    if (AnimationHolder.views != null) {
      for (int i = 0; i < AnimationHolder.views.size(); i++) {
        AnimationHolder.views.get(i).clearAnimation();
      }
    }
  }

  public void playAnimation(View view, int second, final int animType) {
    if (animType == leftType) view.setBackgroundResource(R.anim.recording_play_chat__left_anim);
    if (animType == rightType) view.setBackgroundResource(R.anim.recording_play_chat__right_anim);
    // An animType other than 1 or 2 keeps the view's existing background, which must then already
    // be an AnimationDrawable for this cast.
    final AnimationDrawable anim = (AnimationDrawable) view.getBackground();
    // An alpha change from 1.0 to 1.0 has no visible effect and only serves as a timer of second *
    // 1000 ms. For example, second = 3 runs 3000 ms before the AnimationEndListener set below is
    // notified.
    AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
    animation.setDuration(second * 1000L);
    view.startAnimation(animation);
    animation.setAnimationListener(new AnimationEndListener(this, anim, animType, view));
  }

  public void playVoiceAnimation(View view, int second, final String color) {
    if (AnimationHolder.views != null) {
      for (int i = 0; i < AnimationHolder.views.size(); i++) {
        // Every other registered view has its animation cleared, so only the newly started voice
        // animation keeps running.
        if (AnimationHolder.views.get(i) != view) {
          AnimationHolder.views.get(i).clearAnimation();
        }
      }
    }
    AnimationHolder.views.add(view);
    // color must be non-null and is matched against "blue", "green" and "white"; any other value
    // keeps the current background.
    if (color.equals("blue")) view.setBackgroundResource(R.anim.recording_play_blue_anim);
    else if (color.equals("green")) view.setBackgroundResource(R.anim.recording_play_green_anim);
    else if (color.equals("white")) view.setBackgroundResource(R.anim.recording_play_anim);

    final AnimationDrawable anim = (AnimationDrawable) view.getBackground();
    AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
    animation.setDuration(second * 1000L);
    view.startAnimation(animation);
    animation.setAnimationListener(new VoiceAnimationEndListener(this, anim, color, view));
  }

  public void updateState(boolean isStart, long timeInMillis) {
    bottomText.setText(isStart ? R.string.msg_add_record_before : R.string.msg_add_record_after);
    // Milliseconds are rounded to whole seconds before formatting: 1500 ms gives 1.5 and rounds to
    // 2, while 1499 ms rounds to 1.
    timeText.setText(StringUtils.formatTime(Math.round(timeInMillis * 1.0f / 1000)));
    beforeLayout.setVisibility(isStart ? View.VISIBLE : View.GONE);
    afterLayout.setVisibility(isStart ? View.GONE : 1);
  }

  public RelativeLayout getAfterLayout() {
    return afterLayout;
  }

  public LinearLayout getBeforeLayout() {
    return beforeLayout;
  }

  public TextView getBottomText() {
    return bottomText;
  }

  public TextView getDelBtn() {
    return delBtn;
  }

  public ImageView getPlayBtn() {
    return playBtn;
  }

  public ImageView getPressRecordBtn() {
    return pressRecordBtn;
  }

  public TextView getRestartBtn() {
    return restartBtn;
  }

  public TextView getTimeText() {
    return timeText;
  }

  public void setPauseAnimation(View view) {
    view.setBackgroundResource(R.drawable.play_voice_left);
  }

  public void setRecordFileCallBack(Callback<RecordFile> recordFileCallback) {
    this.recordFileCallback = recordFileCallback;
  }
}
