/*
 * Displays the result of checking an oral-calculation photo, drawing each judged question over the
 * checked image and offering actions that depend on how the screen was launched. start packs the
 * response, launch type and exercise id into the intent; onCreate reads them and onForeground
 * builds the title bar, rejects a missing response, wires views through onBackground and attaches
 * zoom handling. The presenter then decodes the image and calls back showBitmap, which waits for
 * the image to be measured before placing results on resultView. Submitting calls the presenter
 * again, whose showResult callback opens the success screen.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralanor.tracker.config.ConfigChecker;
import com.common.module.rx.ViewClicks;
import com.common.module.skin.SkinResources;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.http.response.OralCalculationRecognitionResponse;
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion;
import com.ixravel.logic.model.oralcalculation.ResultView;
import com.ixravel.logic.statistics.StatisticTracker;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.model;
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.OralAllRightDialog;
import org.ixnozo.blackboard.android.features.message.oralcalculate.presenter.OralCalculationImagePresenter;
import org.ixnozo.blackboard.android.features.message.oralcalculate.ui.callback.ResultListener2;
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.ImageUtils;
import org.ixnozo.blackboard.android.features.message.oralcalculate.widget.CorrectionResultView;
import org.ixnozo.blackboard.android.features.message.oralcalculate.binder.ZoomController;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.ui.dialog.WrongQuestionDialog;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Shows the oral calculation recognition result over the checked image.
 */
public class RecognitionResultActivity extends MvpActivity implements ResultListener2 {

    private static final String KEY_EXERCISE_ID = "KEY_EXERCISE_ID";
    protected Context context;
    /**
     * Every call in this class uses this instance; createPresenter builds a separate one through
     * newPresenter.
     */
    protected OralCalculationImagePresenter presenter4;
    OralCalculationRecognitionResponse response;
    //1 样例, 2 提交, 3 只显示结果, 其他为拍照批改
    private int launchType = 0;
    private String exerciseId; //作业批改需要提交，需要作业id
    private ImageView bgImageView;
    //判错结果
    private CorrectionResultView resultView;
    private TitleView titleView;

    private FrameLayout shareImageContent;
    //整个图片部分
    private RelativeLayout centerView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * launch activity
     *
     * @param context    context
     * @param response   判错结果
     * @param from       启动类型
     * @param exerciseId 作业id
     */
    public static void start(Context context, OralCalculationRecognitionResponse response, int from,
                             String exerciseId) {
        Intent intent = new Intent(context, RecognitionResultActivity.class);
        intent.putExtra("data", response);
        intent.putExtra("launch_type", from);
        intent.putExtra(KEY_EXERCISE_ID, exerciseId);
        context.startActivity(intent);
    }

    public OralCalculationImagePresenter newPresenter() {
        return new OralCalculationImagePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_recognition_result);

        presenter4 = newPresenter();
        // May be null if the extra is absent; onForeground checks for that before any view setup
        // reads it.
        response = (OralCalculationRecognitionResponse) getIntent().getSerializableExtra("data");
        launchType = getIntent().getIntExtra("launch_type", 0);
        exerciseId = getIntent().getStringExtra(KEY_EXERCISE_ID);

        onForeground();
    }

    /**
     * Steps must run in this order: onBackground assigns centerView, shareImageContent and
     * bgImageView, which startAnimation and the switch below dereference.
     */
    private void onForeground() {

        titleView = findViewById(R.id.titleView);
        titleView.showBackBtn()
                 .setBackBtnPadding(R.string.back_20112_5)
                 .setBackBtnOnClick(v -> {
                     // Leaving a result-only screen (type 3) just closes it; every other mode
                     // reopens the camera for the same exercise.
                     if (launchType != 3) {
                         TakePhotoActivity.start(context, exerciseId);
                     }
                     finish();
                 });
        if (response != null) {
            // The feedback button appears only when some answers are wrong, opening a feedback
            // page keyed by the image id.
            if (response.getQuestionCnt() != response.getRightCnt()) {
                titleView.getRightTextBtn()
                        .setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color));
                titleView.setRightTextBtnPadding(R.string.feedback_20112_7)
                         .setRightTextBtn(R.string.oral_calculate_feedback, v -> {
                             String url =
                                     AppConfig.instance.serverConfig().getOralCalculateFeedbackUrl(response.getImgId());
                             ContentUtils.openUrl(context, url, false);
                         });
            }
        }

        // Checked before onBackground because that method reads question counts from the response.
        if (response == null) {
            ToastUtils.show(R.string.common_abnormal_data);
            finish();
            return;
        }

        onBackground();
        startAnimation();
        // Only types 1 and 3 have their own branch, so submit mode (type 2) takes the photo-check
        // path below.
        switch (launchType) {
            case 1:
                showEmpty2();
                break;
            case 3:
                presenter4.loadImage(context, response.getLocalPath());
                // All correct gives a title with the question count; otherwise a title with total
                // and wrong counts, e.g. 20 questions with 17 right shows 20 and 3.
                titleView.setTitleText(response.getQuestionCnt() == response.getRightCnt() ?
                                       getString(R.string.oral_calculate_recognition_result_title,
                                                 response.getQuestionCnt()) :
                                       getString(R.string.oral_calculate_exercise_analyze_text,
                                                 response.getQuestionCnt(),
                                                 (response.getQuestionCnt() - response.getRightCnt())));
                break;
            default: //take photo
                // Shows the local file at once; the presenter's showBitmap callback later replaces
                // it with its own decoded bitmap.
                bgImageView.setImageBitmap(BitmapFactory.decodeFile(response.getLocalPath()));
                presenter4.loadImage(context, response.getLocalPath());
                titleView.setTitleText(response.getQuestionCnt() == response.getRightCnt() ?
                                       getString(R.string.oral_calculate_recognition_result_title,
                                                 response.getQuestionCnt()) :
                                       getString(R.string.oral_calculate_exercise_analyze_text,
                                                 response.getQuestionCnt(),
                                                 (response.getQuestionCnt() - response.getRightCnt())));
                //全部对，每张图片只提示一次
                if (response.getQuestionCnt() == response.getRightCnt() &&
                        !ConfigChecker.getInstance(this).contains(response.getImgId())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ConfigChecker.getInstance(RecognitionResultActivity.this).put(response.getImgId());
                            new OralAllRightDialog().showDialog(getSupportFragmentManager(), "OralAllRightDialog");
                        }
                    });
                }

                break;
        }
    }

    private void onBackground() {
        //判错结果
        resultView = findViewById(R.id.result_view);
        //批改后图片
        bgImageView = findViewById(R.id.iv_bg_image);
        //整个图片部分
        centerView = findViewById(R.id.center_view);
        //需要截取的图片部分
        shareImageContent = findViewById(R.id.share_image_content);

        // Each launch type reveals a different bottom bar: sample, submit, none for result-only,
        // or share/save/mistakes for photo checking.
        if (launchType == 1) {
            findViewById(R.id.layout_sample).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_finish).setOnClickListener(new FinishClickListener(this));
            // In sample mode, once the result animation ends, a hint popup is placed just above
            // the question position it reports.
            resultView.setAnimationEndListener((bottom, question) -> showSamplePopup(bottom, question));
        } else if (launchType == 2) {
            findViewById(R.id.layout_submit).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_retry).setOnClickListener(new RetryClickListener(this));
            addDisposable(ViewClicks.setClickListener(findViewById(R.id.tv_submit), v -> {
                // Submitting without an exercise id does nothing, since the request needs that id.
                if (!StringUtils.isEmpty(exerciseId)) {
                    presenter4.loadResultView(exerciseId, response.getImgId());
                }
            }));
        } else if (launchType == 3) {
            findViewById(R.id.layout_normal).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);

            //保存和分享的父布局设置可见
            findViewById(R.id.tv_share).setOnClickListener(new ShareClickListener(this));
            findViewById(R.id.tv_save).setOnClickListener(new CloseClickListener(this));
            // The mistakes entry is hidden, not removed, when every answer is right, so the bar
            // layout keeps its spacing.
            findViewById(R.id.tv_wrong_question)
                    .setVisibility(response.getQuestionCnt() == response.getRightCnt() ? View.INVISIBLE :
                                   View.VISIBLE);
            findViewById(R.id.tv_wrong_question).setOnClickListener(new MistakesClickListener(this));
        }

        resultView.setOnQuestionClickListener((question, clickType) -> {
            // Tapping a question opens the detail dialog only when the response carries question
            // images; otherwise the tap is ignored.
            if (null != response
                    && null != response.getQuestionImgs()
                    && !response.getQuestionImgs().isEmpty()) {
                WrongQuestionDialog dialog =
                        WrongQuestionDialog.newInstance(response.getImageUrl(),
                                                        question,
                                                        clickType);
                dialog.showDialog(getSupportFragmentManager(), "WrongQuestionDialog");
                StatisticTracker.onEvent("RecognitionResultActivity", null, null, null,
                                         getString(R.string.wrong_area_20112_1));
            }
        });
    }

    /**
     * Finish, retry and close all behave alike: reopen the camera without a transition, then close
     * this screen.
     */
    final void onFinishClick(View view) {
        finishLoadMore();
        finish();
    }

    final void onRetryClick(View view) {
        finishLoadMore();
        finish();
    }

    final void onCloseClick(View view) {
        finishLoadMore();
        finish();
    }

    /**
     * Sharing leaves this screen open; see finishRefresh.
     */
    final void onShareClick(View view) {
        finishRefresh();
    }

    final void onMistakesClick(View view) {
        OralCalculateMistakesActivity.start(context);
    }

    private void startAnimation() {
        // The zoom callback's seven values are passed to onTouchHit in a different order, so tap
        // hit-testing follows the zoomed and rotated image.
        ZoomController.create(this, centerView, shareImageContent, bgImageView, (x1, y1, x2, y2, dx, dy, rotation) -> {
            resultView.onTouchHit(x2, y2, dx, dy, rotation, x1, y1);
        }).setFitEnabled(true);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {//show image
        bgImageView.setImageBitmap(bitmap);
        //set the image size
        resultView.setViewPx(response.getImageWidth(), response.getImageHeight());
        // Posted to the view so measurement happens after the new bitmap is laid out; a missing or
        // zero dimension means the image could not be shown, so the screen closes.
        bgImageView.post(() -> {
            int[] point = ImageUtils.getImageSize(bgImageView);
            if (point.length == 0 || point[0] == 0 || point[1] == 0) {
                ToastUtils.show(R.string.image_load_failure);
                finish();
            } else {
                resultView.setViewOriginalPoint(point);
                //set the result view params
                resultView.setDataResult(response.getQuestionImgs());
            }
        });
    }

    @Override
    public void onFinished() {
        ToastUtils.show(R.string.image_load_failure);
    }

    @Override
    public void showResult(ResultView data) {//submit
        SubmitSuccessActivity.start(this, exerciseId);
        finish();
    }

    private void finishLoadMore() {
        // Any route back to the camera passes the exercise id so a new photo stays tied to the
        // same exercise.
        TakePhotoActivity.start(this.context, exerciseId);
        this.overridePendingTransition(0, 0);
    }

    private void finishRefresh() {
        if (response != null) {
            // Captures the shareable area including the image into one bitmap, and tells the share
            // screen whether every answer was correct.
            Bitmap bitmap = ImageUtils.captureView(findViewById(R.id.share_image_content), bgImageView);
            OralShareActivity.launch(context, bitmap, response.getQuestionCnt() == response.getRightCnt());
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title back button: result-only mode returns without reopening the
        // camera.
        if (launchType != 3) {
            finishLoadMore();
        }
        super.onBackPressed();
    }

    /**
     * Sample mode draws a bundled image, scaled to a fixed 1035 by 1416 pixels, through the same
     * showBitmap path as photos; any decoding failure is only logged, leaving the image empty.
     */
    private void showEmpty2() {
        try {
            titleView.setTitleText(R.string.oral_calculate_sample_result_title);
            bgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            int mSampleResId = model.imageResId();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mSampleResId, opts);
            showBitmap(Bitmap.createScaledBitmap(bitmap, 1035, 1416, false));
        } catch (Exception e) {
            Logger2.logDebug(e.getMessage());
        }
    }

    /**
     * Adds a full-size overlay whose bottom margin lifts the hint above the question, e.g. image
     * bottom 1800, question bottom 1200 and a 150-high sample bar give a margin of 750.
     */
    private void showSamplePopup(int bottom, List<OralCalculationQuestion> question) {
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_correction_sample, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        int height = findViewById(R.id.layout_sample).getMeasuredHeight();
        params.bottomMargin = (bgImageView.getBottom() - bottom) + height;
        //添加延伸提示文字
        TextView tvSampleDialog = popupView.findViewById(R.id.tvSampleDialog);
        tvSampleDialog.setText(R.string.oral_calculate_view_analysis);
        tvSampleDialog.setOnClickListener(new WrongQuestionClickListener(this, question));
        addContentView(popupView, params);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(popupView,
                                                                    PropertyValuesHolder.ofFloat("translationY", 0,
                                                                                                 DensityUtils.dp2px(this.context, -5.0F)));
        anim.setDuration(1000);
        // A repeat count of -1 makes the 5 dp bounce loop forever, reversing each second, until
        // the screen closes.
        anim.setRepeatCount(-1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    /**
     * Same checks and dialog as a question tap in resultView, but opens with click type 0.
     */
    final void onWrongQuestionClick(List question, View view) {
        if (null != response
                && null != response.getQuestionImgs()
                && !response.getQuestionImgs().isEmpty()) {
            WrongQuestionDialog dialog =
                    WrongQuestionDialog.newInstance(response.getImageUrl(), question, 0);
            dialog.showDialog(getSupportFragmentManager(), "WrongQuestionDialog");
            StatisticTracker.onEvent("RecognitionResultActivity", null, null, null,
                                     getString(R.string.wrong_area_20112_1));
        }
    }

}
