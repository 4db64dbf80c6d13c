/*
 * Shows the result of one survey: its subject with optional images and audio, a choice-mode label,
 * an anonymity label and one row per option. initContent reads the survey, sender flag, creation
 * time and username from the launching intent, then starts an UpdateMgResult task for the survey
 * id and builds the views. renderOptions fills the option rows, and the voter list of a row can be
 * opened only when canShowVoters allows it. Audio playback goes through a ContentHelper, which is
 * started from the audio player click and stopped in onPause. A pull-to-refresh starts the same
 * update task again.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.activity.MemberActivity;
import org.ixnozo.blackboard.android.ui.view.OnPullToRefreshListener;
import org.ixnozo.blackboard.android.ui.view.PullToRefreshView;
import org.ixnozo.blackboard.android.ui.view.SurveyOptionView;
import org.ixnozo.blackboard.android.ui.view.TextAudioImageView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ContentHelper;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.model.SurveyView.SurveyOptions;

public class SurveyResultActivity extends BaseActivity implements OnPullToRefreshListener {

    TitleView titleView;

    /** The pull refresh view */
    private PullToRefreshView pullRefreshView;

    /** The survey */
    SurveyView survey;

    /**
     * Owns audio playback for the survey content; play() is called from the audio player click and
     * stopPlay() from onPause.
     */
    ContentHelper resultAdapter;

    /** The flag is the sender */
    boolean isSender = true;

    MessageView message = null;

    private LinearLayout optionsLayout;
    /** The left description view */
    private TextView leftDescView;
    /** The right description view */
    private TextView rightDescView;

    private TextAudioImageView contentView;
    int displayMode = 3;

    /** The data source */
    private RecordManager dataSource;

    private long createTime;

    private Audio audio;

    private List<Image> images;

    private String username = "";

    @Override
    protected void initContent() {
        this.setContentView(R.layout.survey_result_activity);

        // Get the data from extra
        message = (MessageView) getIntent().getSerializableExtra("message");
        Bundle bundle = getIntent().getExtras();
        // The bundle and its "survey" extra are required: getChoiceDescription,
        // getAnonymityDescription and initViews all read survey without a null check.
        if (bundle != null) {
        	// Get the survey
            survey = (SurveyView) bundle.getSerializable("survey");
            // Get the flag is the sender
            isSender = bundle.getBoolean("isSender");
            audio = survey.getAudio();
            images = survey.getImages();
            createTime = bundle.getLong("createtime");
            username = bundle.getString("username");
            executeTask(new UpdateMgResult(this, survey.getId()));
        }

        // Init views
        leftDescView = (TextView) this.findViewById(R.id.tv_desc_left);
        rightDescView = (TextView) this.findViewById(R.id.tv_desc_right);
        rightDescView.setText(this.getChoiceDescription());
        leftDescView.setText(this.getAnonymityDescription());
        optionsLayout = (LinearLayout) this.findViewById(R.id.layout_list);
        contentView = (TextAudioImageView) this.findViewById(R.id.word_audio_image_view);

        // Init the data source and the content helper
        dataSource = new ChatTaskHandler(this);
        // Scaling by 1.0 keeps the full screen width, so the helper lays out content at display
        // width in pixels.
        int width = (int) (1.0 * this.getWindowManager().getDefaultDisplay().getWidth());
        resultAdapter = new ContentHelper(this,dataSource,null,width,username,createTime);

        // Init views
        this.initViews();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void onPauseHook() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any playing survey audio when the screen leaves the foreground, so sound does not
        // continue behind another activity.
        resultAdapter.stopPlay();
    }

    /**
     * Can show voters
     * @param surveyOptions
     * @return <code>true</code> if voters can show for the option
     */
    private boolean canShowVoters(SurveyOptions surveyOptions) {
        // All three conditions must hold: only the sender sees voters, never for an anonymous
        // survey, and only when the option has at least one voter.
        return isSender && !survey.isAnonymous() && surveyOptions.getVoters().size() > 0;
    }

    /**
     * Get the right side choice description
     * @return The choice description string
     */
    private String getChoiceDescription() {
        // For a multiple-choice survey the label joins the multiple text with the max count
        // formatted in, for example a max of 3 gives the multiple label followed by the
        // most_choose text with 3 substituted; otherwise only the single-choice label is shown.
        return survey.isMultiChoose() ?
                getResources().getString(R.string.survey_multiple) +
                        String.format(getResources().getString(R.string.most_choose), survey.getMaxOptionalNum())
                : getResources().getString(R.string.radio);
    }

    /**
     * Get the left side anonymity description
     * @return The anonymity description string
     */
    private String getAnonymityDescription() {
        return survey.isAnonymous()
                ? this.getResources().getString(R.string.survey_anonymous)
                : this.getResources().getString(R.string.survey_anonymous_no);
    }

    /**
     * Render the options
     */
    final void renderOptions() {
        // Nothing is rendered while survey is null, leaving the content view and option list as
        // they were.
        if (this.survey != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setContent(this.survey.getSubject());
            contentView.setImage(images);
            contentView.setAudio(audio);
            // The click is handed to resultAdapter, which plays the audio; the view itself only
            // holds the audio set above.
            contentView.getRlAudioPlayer().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultAdapter.play();
                }
            });
            // Clear the options
            optionsLayout.removeAllViews();
            optionsLayout.removeAllViewsInLayout();

            // The survey options
            List<Map.Entry<String, SurveyOptions>> options = new ArrayList<Map.Entry<String, SurveyOptions>>(this.survey.getSurveyOptions().entrySet());
            // Sort the options
            Collections.sort(options, new Comparator<Map.Entry<String, SurveyOptions>>() {
                @Override
                public int compare(Map.Entry<String, SurveyOptions> left, Map.Entry<String, SurveyOptions> right) {
                    // Keys are compared as strings, so the order is lexicographic: "A", "C", "B"
                    // become A, B, C, but "10" sorts before "2".
                    return left.getKey().compareTo(right.getKey());
                }
            });
            for (Map.Entry<String, SurveyView.SurveyOptions> entry : options) {
                boolean canVote = this.canShowVoters(entry.getValue());
                SurveyOptionView optionView = new SurveyOptionView(context, entry.getKey(), entry.getValue(), canVote);
                // Each row gets its own listener object whose init call stores that row's flag,
                // option and key, and returns the listener so it can be passed inline.
                optionView.setOnClickListener(new OnClickListener() {
                    private boolean mCanVote = false;
                    private SurveyOptions mOption;
                    private String mKey = "";

                    @Override
                    public void onClick(View v) {
                        // The voter count is checked again at click time, so a row with no voters
                        // opens nothing even when mCanVote is true.
                        if (this.mCanVote && (mOption.getVoters().size() > 0)) {
                            Intent intent = new Intent(context, CheckVotersActivity.class);
                            intent.putExtra("title", mKey);
                            // The voters are copied into an ArrayList so they can be put into the
                            // intent as a Serializable extra.
                            intent.putExtra("voters", new ArrayList<>(mOption.getVoters()));
                            startActivity(intent);
                        }
                    }

                    private OnClickListener init(boolean canVote, Map.Entry<String, SurveyView.SurveyOptions> entry) {
                        mCanVote = canVote;
                        mOption = entry.getValue();
                        mKey = entry.getKey();
                        return this;
                    }
                }.init(canVote, entry));

                optionsLayout.addView(optionView);
            }
        }
    }

    /**
     * Init views
     */
    private void initViews() {
        pullRefreshView = (PullToRefreshView) this.findViewById(R.id.ptrv_survey_result);
        pullRefreshView.setOnPullToRefreshListener(this);

        // Set the title bar
        titleView = (TitleView) this.findViewById(R.id.title_view);
        titleView.setMiddleText(getResources().getString(R.string.survey_result));
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        // Only the sender gets the member icon on the right button, though the click listener
        // below is attached in every case.
        if (isSender) {
            // For creator
            Log.e("getVoted","---"+survey.getVotersNumber());
            titleView.setRightBtnImage(R.drawable.btn_member);
        }

        titleView.setLeftLayoutOnClicker(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Goto the details
        titleView.getRightBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MemberActivity.class);
                // The whole survey is handed to MemberActivity as a serializable extra.
                intent.putExtra("survey", survey);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is closed right after the task is submitted, without waiting for the
        // task to finish.
        executeTask(new UpdateMgResult(this, survey.getId()));
        pullRefreshView.onRefreshComplete();
        pullRefreshView.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
    }

    @Override
    public void onLoadMore() {

    }
}
