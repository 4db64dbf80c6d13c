/*
 * Shows one survey carried by a Message and lets the user vote on it. onCreate reads the message
 * from the Intent and finishes when it or its survey is missing; otherwise it sets up the title
 * bar, builds the views from that survey, then starts onBackground. onBackground fetches a fresh
 * copy of the survey, rebuilds every view from it, then fetches this user's earlier vote so those
 * options show as selected; a pull-to-refresh repeats the same chain. Option taps enforce single
 * choice or the multi-choice limit and toggle the submit button, whose listener sends the vote and
 * closes the screen.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import skin.support.widget.SkinCompatLinearLayout;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.MessageFacade;
import org.ixnozo.blackboard.protocol.request.VoteSurveyRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.UserVoteOptionResponse;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.Survey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;
import org.ixnozo.blackboard.android.ui.widget.TextAudioImageView;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * View Survey
 * <p>
 * Auto add Option(A,B,C...) to button layout, base on the data of server response
 * Allow single or multiple options selection and submit
 */
public class SurveyActivity extends PagerActivity<Survey> {

    /**
     * Replaced by each fetched survey in onBackground; every handler reads this field, so they act
     * on the latest copy.
     */
    private Survey survey;

    private Message message;

    private Audio audio;

    private List<Image> images;

    /**
     * Rebuilt by setupViews; list positions match the order the options were added to the layout.
     */
    private List<OptionChooseView> optionViews;

    /**
     * Filled only for multi-choice surveys while submitting, and cleared at the start of every
     * tap.
     */
    private List<String> selectedKeys;

    private Button submitButton;

    private long timestamp;

    private String senderName = "";

    private PlayListDialogHelper audioHelper;

    public static void start(Context context, Message message) {
        Intent intent = new Intent(context, SurveyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * A missing bundle or a message without a survey finishes the screen before the views are set
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = (Message) bundle.getSerializable("message");
            if (message == null) {
                finish();
                return;
            }
            survey = message.getSurvey();
            if (survey != null) {
                audio = survey.getAudio();
                images = survey.getImages();
            }
            timestamp = message.getTimestamp();
            if (message.getSender() != null) {
                senderName = message.getSender().getDisplayName();
            } else {
                senderName = "";
            }
        }
        if (survey == null) {
            finish();
            return;
        }
        // onForeground reads survey.isOpen, so it runs only after the null check; setupViews shows
        // the Intent copy at once and onBackground later replaces it with the fetched one.
        onForeground();
        setupViews();
        onBackground();
    }

    private void setupViews() {
        TextAudioImageView textAudioImageView = findViewById(R.id.word_audio_image_view);
        // Fresh lists on each call, so a rebuild from onBackground drops all current selections;
        // the user's earlier vote is re-applied afterwards.
        selectedKeys = new ArrayList<>();
        optionViews = new ArrayList<>();
        submitButton = findViewById(R.id.b_submit);
        // The text depends only on isAvailable; the listener is attached either way and checks
        // availability itself.
        submitButton.setText(survey.isAvailable() ? getResources().getString(R.string.general_look_survey) : getResources().getString(R.string.survey_end));
        submitButton.setOnClickListener(submitListener);
        SkinCompatLinearLayout optionLayout = findViewById(R.id.ll_survey_option);
        // Clears option views from an earlier call so a rebuild does not duplicate them.
        optionLayout.removeAllViews();
        textAudioImageView.setTextViewDelegate((title, subtitle) -> {
            title.setText(anonymityText());
            // set subtitle
            subtitle.setText(buildSubtitle());
        });
        if (survey != null) {
            textAudioImageView.setVisibility(View.VISIBLE);
            textAudioImageView.setContent(survey.getSubject());
            textAudioImageView.setImage(this.images);
            textAudioImageView.setAudio(this.audio);
            textAudioImageView.bindMessage(this.message);
            //  set end time
            if (survey.getExpireTime() != 0) {
                // An expire time of 0 shows the unlimited label; any other value is formatted
                // after a colon.
                textAudioImageView.setEndTime(getResources().getString(R.string.survey_end_timer) + ":" + DateUtils.formatDateAdaptive(survey.getExpireTime(), true));
            } else {
                textAudioImageView.setEndTime(getResources().getString(R.string.survey_end_timer) + getString(R.string.unlimited_time2));
            }
            // add attachment and link
            if (this.message != null) {
                textAudioImageView.setUpAttachmentView(this.message.getMessageAttachment());
                textAudioImageView.setUpLinkView(this.message.getMessageExtra());
            }

            textAudioImageView.getPlaybackView(true).setOnClickListener(new SurveyActivityPlayListener(this));

            // set option
            Set<Map.Entry<String, Survey.SurveyOptions>> options = survey.getSurveyOptionsMap().entrySet();

            if (!options.isEmpty()) {
                for (Map.Entry<String, Survey.SurveyOptions> entry : options) {
                    // Options appear in the map's entry order, so keys show in whatever order
                    // getSurveyOptionsMap iterates.
                    OptionChooseView chooseView = new OptionChooseView(this, entry.getKey(), entry.getValue().getValue(), entry.getValue().getImage(), 1);
                    optionViews.add(chooseView);
                    // remember the option's index
                    chooseView.setTag(R.layout.activity_main, optionViews.indexOf(chooseView));
                    chooseView.setOnClickListener(new OptionChooseClickListener(this, chooseView));
                    // fill option to layout to be choose option
                    optionLayout.addView(chooseView);
                }
            }
        }
    }

    /**
     * Ignored once the survey is no longer available. In multi-choice mode a tap toggles the
     * option, but selecting is refused with a toast when it would exceed getMaxOptionalNum: with a
     * limit of 2 and two options on, a third tap shows the tip and changes nothing. In
     * single-choice mode the tapped view is selected and every other one cleared.
     */
    final void onOptionClick(OptionChooseView chooseView, View view) {
        if (survey.isAvailable()) {
            // get tag attribute from option fill to layout activity_main
            int currentIndex = (int) view.getTag(R.layout.activity_main);
            if (survey.isMultiChoose()) {
                // get max option number
                int maxNumbers = survey.getMaxOptionalNum();
                // the number of options selected so far
                int countNumbers = 0;
                for (int i = 0; i < optionViews.size(); i++) {
                    if (optionViews.get(i).getLeftTextStatus()) {
                        countNumbers++;
                    }
                }
                // if current status is select -> cancel option,else option selected
                if (chooseView.getLeftTextStatus()) {
                    chooseView.setUnselectState();
                } else {
                    if (countNumbers + 1 > maxNumbers) {
                        ToastHelper.ToastUtils.show(getString(R.string.survey_option_max_tips, maxNumbers));
                        return;
                    }
                    chooseView.setSelectState();
                }
            } else {
                // unselect other option
                for (int i = 0; i < optionViews.size(); i++) {
                    if (view == optionViews.get(i)) {
                        optionViews.get(i).setSelectState();
                    } else {
                        optionViews.get(i).setUnselectState();
                    }
                }
            }
            // is any option select
            for (int i = 0; i < optionViews.size(); i++) {
                if (optionViews.get(i).getLeftTextStatus()) {
                    submitButton.setOnClickListener(submitListener);
                    submitButton.setEnabled(true);
                    break;
                } else {
                    submitButton.setOnClickListener(null);
                    submitButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Builds a one-track playlist from the message: its timestamp goes into the duration field,
     * the sender name into the title and the survey audio's id into the artist field. The dialog
     * helper is created on first use and reused afterwards.
     */
    final void onAudioClick(View view) {
        final AudioTrackInfo mTrackInfo = new AudioTrackInfo();
        mTrackInfo.setDurationMillis(Long.valueOf(timestamp));
        mTrackInfo.setTitle(senderName);
        mTrackInfo.setArtist(survey.getAudio().getId());
        List<AudioTrackInfo> list = new ArrayList<>();
        list.add(mTrackInfo);
        if (audioHelper == null) {
            audioHelper = new PlayListDialogHelper(273);
        }
        audioHelper.setPlayData(this, list, 0);
    }

    /**
     * Opens the results screen only while the survey is open; taps on a closed survey are ignored.
     */
    final void onResultClick(View view) {
        if (!survey.isOpen()) {
            return;
        }
        SurveyResultActivity.start(this, message, survey, timestamp, senderName, false);
    }

    /**
     * Maps a letter key to its position in optionViews, A=0 through L=11; F maps to 5 and unknown
     * keys select nothing.
     */
    private void selectOptionByKey(String key) {
        if (StringHelper.isNotBlank(key)) {
            // Stays 5 for key F, whose case breaks without assigning.
            int selectIndex = 5;
            switch (key) {
                case "A":
                    selectIndex = 0;
                    break;
                case "B":
                    selectIndex = 1;
                    break;
                case "C":
                    selectIndex = 2;
                    break;
                case "D":
                    selectIndex = 3;
                    break;
                case "E":
                    selectIndex = 4;
                    break;
                case "G":
                    selectIndex = 6;
                    break;
                case "H":
                    selectIndex = 7;
                    break;
                case "I":
                    selectIndex = 8;
                    break;
                case "J":
                    selectIndex = 9;
                    break;
                case "K":
                    selectIndex = 10;
                    break;
                case "L":
                    selectIndex = 11;
                    break;
                case "F":
                    break;
                default:
                    return;
            }
            // Keys beyond the built views are ignored: key "L" on a four-option survey gives index
            // 11, which fails the size check.
            if (optionViews != null && optionViews.size() > selectIndex)
                optionViews.get(selectIndex).setSelectState();
        }
    }

    /**
     * View Button Listener and Submit the Data<br>request for vote
     */
    private final View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventDispatcher.onViewClick(view);

            // Checked again here because setupViews attaches this listener even when the survey
            // has ended.
            if (survey == null || !survey.isAvailable())
                return;
            StringBuilder builder = new StringBuilder();
            selectedKeys.clear();
            // Only multi-choice collects into selectedKeys; single choice appends to builder,
            // which ends up with one key because single-choice taps leave one option selected.
            for (OptionChooseView chooseView : optionViews) {
                if (chooseView.getLeftTextStatus()) {
                    if (survey.isMultiChoose()) { //multiple choice
                        selectedKeys.add(chooseView.getLeftKey());
                    } else { // single choice
                        builder.append(chooseView.getLeftKey());
                    }
                }
            }
            // Nothing selected means no request is sent.
            if (survey.isMultiChoose() ? selectedKeys.isEmpty() : builder.length() == 0)
                return;
            // Over the limit clears the collected keys; each tap collects them afresh.
            if (survey.getMaxOptionalNum() < selectedKeys.size()) {
                selectedKeys.clear();
                ToastHelper.ToastUtils.show(R.string.select_out_of_limit);
                return ;
            }
            // Multi-choice sends the key list, single choice the one key string, never both.
            VoteSurveyRequest voteSurveyRequest = new VoteSurveyRequest();
            voteSurveyRequest.setSurveyId(survey.getId());
            if (survey.isMultiChoose()) { //multiple choice
                voteSurveyRequest.setOptionKeys(selectedKeys);
            } else {
                voteSurveyRequest.setOptionKey(builder.toString());
            }

            addDisposable(MessageFacade.getInstance().voteSurvey(voteSurveyRequest).subscribe(new ValueListener.ValueListenerBase() {
                @Override
                public void onValue(Object responseData) {
                    BooleanResponse survey = (BooleanResponse) responseData;
                    handleVoteResult(survey);
                }

                // The response value is not inspected; any value delivered here is reported as
                // success and closes the screen, unless the activity is already destroyed.
                private void handleVoteResult(BooleanResponse response) {
                    // Activity is not currently available
                    if (!isActivityDestroyed()) {
                        ToastHelper.ToastUtils.show(R.string.common_vote_success);
                        finish();
                    }
                }
            }));
        }
    };

    /**
     * set survey subtitle
     *
     * @return CharSequence
     */
    private CharSequence buildSubtitle() {
        // multi-choice
        if (survey.isMultiChoose()) {
            // The multi-choice subtitle joins the multiple label, the maximum label, the limit in
            // the number typeface and the option label; a limit of 3 puts "3" between the last
            // two.
            SpanUtils utils = new SpanUtils();
            utils.append(getResources().getString(R.string.survey_multiple)).append(getString(R.string.maximum_optional)).append(survey.getMaxOptionalNum() + "").setTypeface(AndroidUtilities.getNumberTypeFace()).append(getString(R.string.option));
            return utils.create();
        }
        return getResources().getString(R.string.radio);
    }


    /**
     * anonymity text to show
     * @return String
     */
    private String anonymityText() {
        if (survey.isAnonymous()) {
            return getResources().getString(R.string.survey_anonymous);
        } else {
            return getResources().getString(R.string.survey_anonymous_no);
        }
    }

    /**
     * Needs a non-null survey; the right icon button is added only for open surveys.
     */
    private void onForeground() {
        // about title bar
        getTitleView().setTitleText(R.string.survey_head_title);
        getTitleView().showBackBtn().setBackBtnOnClick(view -> finish());
        if (survey.isOpen())
            getTitleView().setRightIconBtn(R.drawable.ic_app_survey_selector, new SurveyActivityViewListener(this));
    }

    /**
     * Two requests in sequence: the vote-options fetch starts inside the survey fetch's handler,
     * so the rebuild by setupViews happens before earlier selections are restored. If the fetch
     * delivers null, the current survey is kept and the views are not rebuilt, but the vote
     * options are still fetched for its id.
     */
    private void onBackground() {
        addDisposable(MessageFacade.getInstance().fetchSurvey(survey.getId())
                .addObserver(showEmpty2())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object responseData) {
                        Survey newSurvey = (Survey) responseData;
                        handleSurvey(newSurvey);
                    }

                    private void handleSurvey(Survey newSurvey) {
                        if (newSurvey != null) {
                            survey = newSurvey;
                            setupViews();
                        }
                        addDisposable(MessageFacade.getInstance().fetchUserVoteOptions(survey.getId()).subscribe(new ValueListener.ValueListenerBase() {
                            @Override
                            public void onValue(Object responseData) {
                                UserVoteOptionResponse response = (UserVoteOptionResponse) responseData;
                                handleUserVoteOptions(response);
                            }

                            private void handleUserVoteOptions(UserVoteOptionResponse response) {
                                // activity is not available
                                if (!isActivityDestroyed()) {
                                    // Both the multi-choice list and the single key are applied
                                    // through selectOptionByKey, so letters outside A to L are
                                    // skipped.
                                    List<String> keys = response.getOptionKeys();
                                    if (keys != null) {
                                        for (String key : keys) {
                                            selectOptionByKey(key);
                                        }
                                    }
                                    String key = response.getOptionKey();
                                    if (key != null) {
                                        selectOptionByKey(key);
                                    }
                                }
                            }
                        }));
                    }
                }));
    }


    /**
     * A pull-to-refresh reruns the whole fetch chain, which rebuilds the views.
     */
    @Override
    public void finishRefresh() {
        super.finishRefresh();
        onBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release audio play
        AudioPlayerManager.getInstance().destroy();
    }
}
