/*
 * Shows the results of one survey. start packs the message, survey, timestamp, title and sender
 * flag into intent extras, and onCreate reads them back. finishLoadMore fetches the latest survey
 * through MessageFacade; each non-null answer replaces the survey field, and onBackground rebuilds
 * the header and one OptionResultSurveyView per option. Option clicks reach showVoters through
 * OptionEntryClickListener, and the audio and settings buttons use small listener classes that
 * call back into package-private methods. A pull to refresh runs the same fetch again.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import skin.support.widget.SkinCompatLinearLayout;
import com.ixravel.commons.ListSorter;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.Survey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity;
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionResultSurveyView;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;
import org.ixnozo.blackboard.android.ui.view.OnPullToRefreshListener;
import org.ixnozo.blackboard.android.ui.view.PullToRefreshView;
import org.ixnozo.blackboard.android.ui.widget.TextAudioImageView;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

public class SurveyResultActivity extends PagerActivity<Survey> implements OnPullToRefreshListener {

    /**
     * The extra keys must match those read in onCreate and playAudio; the title argument is stored
     * under "username".
     */
    public static void start(Context context, Message message, Survey survey, long createtime, String title,
            boolean isSender) {
        Intent i = new Intent(context, SurveyResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        bundle.putSerializable("survey", survey);
        bundle.putLong("createtime", createtime);
        bundle.putString("username", title);
        bundle.putBoolean("isSender", isSender);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    private SkinCompatLinearLayout optionsLayout;
    private PlayListDialogHelper audioHelper;
    private TextView endPrompt;
    private PullToRefreshView refreshView;

    private List<Image> images;
    private Audio audio;
    private TextAudioImageView audioImageView;
    private Survey survey;
    /**
     * Replaced by the extras value whenever extras exist, so the true default only holds without
     * extras.
     */
    private boolean isSender = true;
    private long createTime;
    private String username = "";
    private Message message = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_result_activity);
        // The message is read straight from the intent, outside the extras block, and stays null
        // if it was not passed.
        message = (Message) getIntent().getSerializableExtra("message");
        endPrompt = (TextView) findViewById(R.id.tv_end_prompt);
        optionsLayout = (SkinCompatLinearLayout) findViewById(R.id.layout_list);
        audioImageView = (TextAudioImageView) findViewById(R.id.word_audio_image_view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            survey = (Survey) bundle.getSerializable("survey");
            if (survey != null) {
                // Shows the "ended" prompt at once from the passed survey; onBackground sets it
                // again once fresh data arrives.
                if (survey.isAvailable()) {
                    endPrompt.setVisibility(View.GONE);
                } else {
                    endPrompt.setVisibility(View.VISIBLE);
                }
                audio = survey.getAudio();
                images = survey.getImages();
            }
            isSender = bundle.getBoolean("isSender");
            createTime = bundle.getLong("createtime");
            username = bundle.getString("username");

            // Starts the first fetch; it reads survey.getId(), so it depends on a survey having
            // been passed in the extras.
            finishLoadMore();

            if (audio != null) {
                // The play button is wired only when the passed survey carries audio.
                audioImageView.getPlaybackView(true).setOnClickListener(new SurveyResultPlayListener(this));
            }
        }
        // Both texts read the survey field, so they reflect whichever survey is current when the
        // view asks for them.
        audioImageView.setTextViewDelegate((view, textview) -> {
            view.setText(onForeground());
            textview.setText(buildChooseHint());
        });
        // Runs after the extras are read because it uses isSender to decide whether to show the
        // settings icon.
        initViews();
    }

    /**
     * Builds a one-track play list and starts it at index 0: createTime goes in as the duration,
     * the title as the track title and the audio id as the artist. The audio is read from the
     * survey in the intent, not from the refreshed field, and the helper is created once and
     * reused.
     */
    final void playAudio(View view) {
        AudioTrackInfo info = new AudioTrackInfo();
        info.setDurationMillis(createTime);
        info.setTitle(username);
        info.setArtist(((Survey) getIntent().getSerializableExtra("survey")).getAudio().getId());
        List<AudioTrackInfo> list = new ArrayList<AudioTrackInfo>();
        list.add(info);
        if (audioHelper == null) {
            audioHelper = new PlayListDialogHelper(273);
        }
        audioHelper.setPlayData(this, list, 0);
    }

    /**
     * 调查选择提示
     */
    private CharSequence buildChooseHint() {
        // For a multi-choice survey with a maximum of 3, the hint is the multiple text, the
        // maximum text, "3" in the number typeface, then the option text; single-choice surveys
        // get only the radio text.
        if (survey.isMultiChoose()) {
            return new SpanUtils().append(getResources().getString(R.string.survey_multiple))
                    .append(getString(R.string.maximum_optional))
                    .append("" + survey.getMaxOptionalNum())
                    .setTypeface(AndroidUtilities.getNumberTypeFace())
                    .append(getString(R.string.option))
                    .create();
        } else {
            return getResources().getString(R.string.radio);
        }
    }

    /**
     * 匿名状态文字
     */
    private String onForeground() {
        // Picks the anonymous or named label from the survey's anonymous flag.
        if (survey.isAnonymous()) {
            return getResources().getString(R.string.survey_anonymous);
        } else {
            return getResources().getString(R.string.survey_anonymous_no);
        }
    }

    /**
     * Called after each successful fetch to redraw everything from the current survey; it does
     * nothing while the survey is null.
     */
    private void onBackground() {
        if (survey == null) {
            return;
        }

        // An expire time of 0 means no deadline and shows the unlimited text; any other value is
        // formatted as a date after a colon.
        if (survey.getExpireTime() != 0) {
            audioImageView.setEndTime(getResources().getString(R.string.survey_end_timer) +
                    ":" + DateUtils.formatDateAdaptive(survey.getExpireTime(), true));
        } else {
            audioImageView.setEndTime(getResources().getString(R.string.survey_end_timer) +
                    getString(R.string.unlimited_time2));
        }
        audioImageView.setVisibility(View.VISIBLE);

        audioImageView.bindMessage(message);
        audioImageView.setContent(survey.getSubject());
        audioImageView.setImage(survey.getImages());
        audioImageView.setAudio(survey.getAudio());
        // Attachment and link rows need the message, so they are set up only when one was passed
        // in.
        if (message != null) {
            audioImageView.setUpAttachmentView(message.getMessageAttachment());
            audioImageView.setUpLinkView(message.getMessageExtra());
        }
        endPrompt.setVisibility(survey.isAvailable() ? View.GONE : View.VISIBLE);

        // Clears the old rows first so that each refresh replaces the option list instead of
        // appending to it.
        optionsLayout.removeAllViews();
        optionsLayout.removeAllViewsInLayout();
        // The map's entries are copied into a list so they can be sorted by key; keys compare as
        // strings, so "10" sorts before "2".
        List<Map.Entry<String, Survey.SurveyOptions>> entries = new ArrayList<>(
                survey.getSurveyOptionsMap().entrySet());
        ListSorter.sort(entries, (t0, t1) -> t0.getKey().compareTo(t1.getKey()));

        for (Map.Entry<String, Survey.SurveyOptions> entry : entries) {
            // Computed once per option and given to both the view and its click listener, so what
            // the row shows and what a click does agree.
            boolean allowShowVoters = canShowVoters(entry.getValue());
            OptionResultSurveyView view = new OptionResultSurveyView(this, entry.getKey(), entry.getValue(),
                    allowShowVoters);
            view.setOnClickListener(new OptionEntryClickListener(this, allowShowVoters, entry));
            optionsLayout.addView(view);
        }
    }

    /**
     * Clicks on rows whose voters may not be shown do nothing; otherwise the voter list opens,
     * titled with the option key.
     */
    final void showVoters(boolean allowShowVoters, Map.Entry<String, Survey.SurveyOptions> entry, View view) {
        if (allowShowVoters) {
            Survey.SurveyOptions options = entry.getValue();
            CheckVotersActivity.start(this, getString(R.string.option_member, entry.getKey()), options.getVoters());
        }
    }

    private boolean canShowVoters(Survey.SurveyOptions options) {
        // Voters are listed only for the sender, only on a non-anonymous survey, and only when the
        // option has at least one voter.
        return isSender && !survey.isAnonymous() && !options.getVoters().isEmpty();
    }

    private void initViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_survey_result);
        refreshView.setOnPullToRefreshListener(this);
        setTitle(getResources().getString(R.string.survey_result));
        if (isSender) {
            // Only the sender gets the settings icon; its listener opens the feedback conditions
            // screen.
            getTitleView().setRightIconBtn(R.drawable.ic_app_set_selector,
                    new SurveyResultBackListener(this));
        }
        getTitleView().showBackBtn().setBackBtnOnClick(v -> finish());
    }

    final void onFeedbackClick(View view) {
        // Opens the feedback conditions screen for the current message, which may be null if none
        // was passed.
        FeedbackConditionActivity.start(this, message, 2);
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
        finishLoadMore();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Fetches again and closes the pull indicator at once; the new survey is applied later by
        // the fetch listener.
        finishLoadMore();
        refreshView.onRefreshComplete();
        refreshView.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
    }

    private void finishLoadMore() {
        // The subscription is registered through addDisposable from the base class; a null value
        // is ignored, so the previous survey stays on screen.
        addDisposable(MessageFacade.getInstance().fetchSurvey(survey.getId())
                .addObserver(showEmpty2())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object value) {
                        handleSurvey((Survey) value);
                    }

                    public void handleSurvey(Survey survey) {
                        if (survey != null) {
                            SurveyResultActivity.this.survey = survey;
                            SurveyResultActivity.this.onBackground();
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen destroys the shared audio player, stopping any clip started here.
        AudioPlayerManager.getInstance().destroy();
    }
}
