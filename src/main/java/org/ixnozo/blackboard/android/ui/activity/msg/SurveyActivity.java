/*
 * Displays a survey passed in the survey extra and lets the user pick options. initContent
 * finishes at once when no survey arrives; otherwise it builds a ContentHelper for the full
 * display width, sets up the title bar, renders the subject, images, audio and one
 * SurveyOptionView per option, then queues a SurveyLoadTask for the survey id. checkOption maps
 * letters A to L onto those option views in the order they were added. onPause releases the
 * helper.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.util.ContentHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.SurveyOptionView;
import org.ixnozo.blackboard.android.ui.view.TextAudioImageView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.model.SurveyView.SurveyOptions;

/**
 * 在线调查
 */
public class SurveyActivity extends BaseActivity {
	private TextAudioImageView contentView;

	private RecordManager requestManager;

	/**
	 * Non-null after initContent returns normally, which initTitleBar and the description getters
	 * rely on.
	 */
	SurveyView survey;

	int optionLimit = 3;
	/**
	 * Created empty in bindContent.
	 */
	List<String> selectedOptions;

	LinearLayout submitLayout;
	ContentHelper helper;
	/**
	 * createTime and username come from the extras and are only passed on to the ContentHelper.
	 */
	long createTime;
	String username = "";
	private Audio audio;
	private List<Image> images;
	private TextView leftDescView;
	private TextView rightDescView;
	/**
	 * Filled in the iteration order of the survey's option map, which is the order checkOption's
	 * indices refer to.
	 */
	List<SurveyOptionView> optionViews;

	/**
	 * A null or empty key does nothing; e.g. "C" maps to 2 and toggles the third view only if at
	 * least three views exist.
	 */
	void checkOption(String key) {
		// Any other non-empty key toggles nothing.
		int idx = 5;
		if (StringUtils.isNotEmpty(key)) {
			if (key.equals("A")) {
				idx = 0;
			} else if (key.equals("B")) {
				idx = 1;
			} else if (key.equals("C")) {
				idx = 2;
			} else if (key.equals("D")) {
				idx = 3;
			} else if (key.equals("E")) {
				idx = 4;
			} else if (key.equals("F")) {
				idx = 5;
			} else if (key.equals("G")) {
				idx = 6;
			} else if (key.equals("H")) {
				idx = 7;
			} else if (key.equals("I")) {
				idx = 8;
			} else if (key.equals("J")) {
				idx = 9;
			} else if (key.equals("K")) {
				idx = 10;
			} else if (key.equals("L")) {
				idx = 11;
			} else {
				return;
			}
			if (optionViews != null && optionViews.size() > idx) {
				optionViews.get(idx).toggle();
			}

		}
	}

	private void bindContent() {
		contentView = (TextAudioImageView) findViewById(R.id.word_audio_image_view);
		selectedOptions = new ArrayList<String>();
		optionViews = new ArrayList<SurveyOptionView>();

		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		leftDescView = (TextView) findViewById(R.id.tv_desc_left);
		rightDescView = (TextView) findViewById(R.id.tv_desc_right);

		// Both descriptions read survey without a null check; initContent has finished the screen
		// when there is none.
		leftDescView.setText(getAnonymousDescription());
		rightDescView.setText(getChoiceDescription());

		// The submit handler is attached whether or not any options exist.
		submitLayout.setOnClickListener(new SubmitClickListener(this));
		final LinearLayout llSurveyOption = (LinearLayout) findViewById(R.id.ll_survey_option);

		if (survey != null) {
			contentView.setVisibility(View.VISIBLE);
			// 设置文字
			contentView.setContent(this.survey.getSubject());
			// 设置图片
			contentView.setImage(this.images);
			// 设置录音
			contentView.setAudio(this.audio);
			// 绑定录音播放事件
			contentView.getRlAudioPlayer().setOnClickListener(
					new SurveyAudioClickListener(this));

			Set<Entry<String, SurveyOptions>> optionsSet = survey
					.getSurveyOptions().entrySet();

			// With no options no views are added, so checkOption finds nothing to toggle.
			if (!optionsSet.isEmpty()) {

				for (Entry<String, SurveyOptions> entry : optionsSet) {
					SurveyOptionView optionView = new SurveyOptionView(context,
							entry.getKey(), entry.getValue().getValue(), entry
									.getValue().getImage());
					optionViews.add(optionView);
					// Each listener holds both the activity and its own view, so a click acts on
					// that option.
					optionView.setOnClickListener(new OptionClickListener(
							this, optionView));
					llSurveyOption.addView(optionView);

				}
			}
		}
	}

	/**
	 * Multi-choice text is the multiple label followed by most_choose formatted with the maximum,
	 * e.g. a maximum of 3 formats 3 into that string; single choice uses the radio label.
	 */
	private String getChoiceDescription() {
		return survey.isMultiChoose() ? getResources().getString(
				R.string.survey_multiple)
				+ String.format(
						getResources().getString(R.string.most_choose),
						survey.getMaxOptionalNum())
				: getResources().getString(R.string.radio);
	}

	private String getAnonymousDescription() {
		return survey.isAnonymous() ? getResources().getString(
				R.string.survey_anonymous) : getResources().getString(
				R.string.survey_anonymous_no);
	}

	/**
	 * The right button image appears only for an open survey, but the right click handler is set
	 * in both cases.
	 */
	private void initTitleBar() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.survey_head_title));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new SurveyBackListener(this));
		if (survey.isOpen()) {
			titleView.setRightBtnImage(R.drawable.ic_do_survey);
		}

		titleView.setRightLayoutOnClicker(new SurveyRightClickListener(this));
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void bindEvents() {

	}

	@Override
	protected void initContent() {
		setContentView(R.layout.survey_activity);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			survey = (SurveyView) bundle.getSerializable("survey");
			// 如果资源不为空，则提取其中的音频和图片
			if (survey != null) {
				this.audio = survey.getAudio();
				this.images = survey.getImages();
			}
			createTime = bundle.getLong("createtime");
			username = bundle.getString("username");
		}
		// Returning here skips the title bar and content setup, both of which dereference survey.
		if (survey == null) {
			finish();
			return;
		}
		requestManager = new ChatTaskHandler(this);
		// With percent 1.0 the width is the full display width, e.g. 1080 px stays 1080.
		double percent = 1.0;
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * percent);
		helper = new ContentHelper(this, requestManager, null, width, username,
				createTime);
		initTitleBar();
		bindContent();
		// Queued only after the views exist, so results can fill them.
		this.executeTask(new SurveyLoadTask(this, this.survey.getId()));

	}

	@Override
	protected void onDestroyHook() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// helper is assigned in initContent only after a survey is found.
		helper.release();
	}

}
