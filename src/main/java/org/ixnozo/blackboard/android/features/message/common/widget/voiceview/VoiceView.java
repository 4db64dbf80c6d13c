/*
 * Shows a recorded voice clip as one skinnable widget: a play button, a three-frame wave
 * animation, a duration label and an optional more button, all inflated from one layout. Every
 * drawable and color comes from a ResourceDelegate through SkinResources. loadResources applies
 * them when the view is built, when the delegate is swapped and when the skin changes; each time
 * it rebuilds the animation and resets to the idle state. togglePlayState switches between the
 * looping animation with a stop icon and the last frame with a play icon. Clicks on the container
 * and on the more button pass through PlayClickAdapter and AudioClickAdapter.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.ixravel.coremedia.core.AndroidUtilities;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.helper.InputBoxResourceDelegate;

import skin.support.widget.SkinCompatRelativeLayout;
import skin.support.widget.SkinCompatSupportable;

public class VoiceView extends SkinCompatRelativeLayout implements SkinCompatSupportable{

	private View container;
	private ImageView statusView;
	private TextView durationText;
	private TextView moreText;
	private LinearLayout playLayout;
	private AnimationDrawable animation;
	private ImageView voiceImage;
	/**
	 * Field initializers run before any constructor body, so initView can already load the
	 * input-box resources; setResourceDelegate replaces this delegate later.
	 */
	private ResourceDelegate resourceDelegate = new InputBoxResourceDelegate();

	public VoiceView(Context context) {
		super(context);
		initView(context);
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent, so layout params on the layout's root are dropped; the params
		// built below make it wrap its content and center vertically.
		container = LayoutInflater.from(context).inflate(R.layout.layout_voice, null);
		LayoutParams params
				= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(container, params);
		playLayout = (LinearLayout) container.findViewById(R.id.p_voice);
		statusView = (ImageView) container.findViewById(R.id.iv_status);
		voiceImage = (ImageView) container.findViewById(R.id.iv_voice);
		durationText = (TextView) container.findViewById(R.id.tv_duration);
		durationText.setTypeface(AndroidUtilities.getNumberTypeFace());
		moreText = (TextView) container.findViewById(R.id.audio_more_tv);
		loadResources();
		updatePlayState(false);
	}

	/**
	 * Reapplies every resource the delegate supplies. Because it ends with updatePlayState(false),
	 * swapping the delegate or the skin during playback stops the animation and shows the play
	 * icon again.
	 */
	private void loadResources() {
		playLayout.setBackground(SkinResources.getInstance().getDrawable2(resourceDelegate.getBackgroundRes()));
		statusView.setImageDrawable(SkinResources.getInstance().getDrawable2(resourceDelegate.getPlayIconRes()));
		durationText.setTextColor(SkinResources.getInstance().getColor2(resourceDelegate.getTextColorRes()));
		updateMoreStyle(resourceDelegate.getDisplayMode());
		Drawable moreIcon = SkinResources.getInstance().getDrawable2(resourceDelegate.getMoreIconRes());
		// setCompoundDrawables uses whatever bounds the drawable already has, so they are set to
		// its minimum size first; without them the icon would be drawn at zero size.
		moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
		moreText.setCompoundDrawables(moreIcon, null, null, null);
		moreText.setBackground(SkinResources.getInstance().getDrawable2(resourceDelegate.getMoreBackgroundRes()));
		// The delegate must supply at least three ids; only indexes 0 to 2 are read, and a shorter
		// array throws ArrayIndexOutOfBoundsException.
		int[] frameResIds = resourceDelegate.getFrameResIds();
		Drawable drawable1 = SkinResources.getInstance().getDrawable2(frameResIds[0]);
		Drawable drawable2 = SkinResources.getInstance().getDrawable2(frameResIds[1]);
		Drawable drawable3 = SkinResources.getInstance().getDrawable2(frameResIds[2]);
		// A fresh animation is built on every call, with each frame shown for 300 ms and looping,
		// so one cycle takes 900 ms.
		animation = new AnimationDrawable();
		animation.addFrame(drawable1, 300);
		animation.addFrame(drawable2, 300);
		animation.addFrame(drawable3, 300);
		animation.setOneShot(false);
		updatePlayState(false);
	}

	/**
	 * 1000 picks the medium style, 1001 the small one, and any other value falls back to medium.
	 */
	private void updateMoreStyle(int displayMode) {
		if (VoiceView.MODE_MIDDLE == displayMode) {
			applyMediumMoreStyle();
		} else if (VoiceView.MODE_SMALL == displayMode) {
			applySmallMoreStyle();
		} else {
			applyMediumMoreStyle();
		}
	}

	private void applyMediumMoreStyle() {
		moreText.setTextSize(12);
		// The cast requires the more text's parent in layout_voice to be a LinearLayout;
		// setLayoutParams is called again so the changed margin takes effect in the next layout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moreText.getLayoutParams();
		layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.space_small_10);
		moreText.setLayoutParams(layoutParams);
		moreText.setPadding(
				(int) getResources().getDimension(R.dimen.space_small_8),
				0,
				(int) getResources().getDimension(R.dimen.space_small_8),
				0);
		moreText.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.space_small_6));
		moreText.setGravity(Gravity.CENTER_VERTICAL);
	}

	private void applySmallMoreStyle() {
		// Same steps as the medium style, with smaller text (7 sp instead of 12), a smaller margin
		// and padding, and a smaller icon gap.
		moreText.setTextSize(7);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moreText.getLayoutParams();
		layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.space_small_8);
		moreText.setLayoutParams(layoutParams);
		moreText.setPadding(
				(int) getResources().getDimension(R.dimen.space_small_5),
				0,
				(int) getResources().getDimension(R.dimen.space_small_5),
				0);
		moreText.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.space_small_2));
		moreText.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Returns the drawable now set as the wave image's background: the running animation when
	 * playing, otherwise the third frame.
	 */
	private Drawable updatePlayState(boolean isPlay) {
		if (isPlay) {
			voiceImage.setBackground(animation);
			// A delegate that returns 0 for the stop icon falls back to ic_record_audio_stop.
			statusView.setImageDrawable(SkinResources.getInstance().getDrawable2(resourceDelegate.getStopIconRes()!=0?resourceDelegate.getStopIconRes():R.drawable.ic_record_audio_stop));
			animation.start();
			return animation;
		} else {
			if (animation.isRunning()) {
				animation.stop();
			}
			int[] frameResIds = resourceDelegate.getFrameResIds();
			// The third frame is loaded again here, not taken from the animation, so the idle
			// background is a separate drawable from the animation's frames.
			voiceImage.setBackground(SkinResources.getInstance().getDrawable2(frameResIds[2]));
			statusView.setImageDrawable(SkinResources.getInstance().getDrawable2(resourceDelegate.getPlayIconRes()));
			return voiceImage.getBackground();
		}
	}

	public Drawable getImageViewBackground() {
		return voiceImage.getBackground();
	}

	public View getPlayView() { return container; }

	public void setOnPlayClickListener(PlayClickListener l) {
		// A null listener clears these three child views and the listener set earlier on the
		// container.
		if (l == null) {
			container.setOnClickListener(null);
			statusView.setOnClickListener(null);
			voiceImage.setOnClickListener(null);
			durationText.setOnClickListener(null);
		} else {
			container.setOnClickListener(PlayClickAdapter.of(l));
		}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		container.setOnLongClickListener(l);
	}

	public void setAudioDelegate(AudioDelegate delegate) {
		// The more button is visible only while a delegate is set; passing null hides it and
		// removes its listener.
		moreText.setVisibility(delegate != null ? View.VISIBLE : View.GONE);
		if (null != delegate) {
			moreText.setOnClickListener(AudioClickAdapter.of(delegate));
		} else {
			moreText.setOnClickListener(null);
		}
	}

	/** 显示/隐藏更多按钮 */
	public void setMoreViewShow(boolean isShow) {
		moreText.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Passing true forces the more button visible before returning it; false returns it with its
	 * visibility unchanged.
	 */
	public View getMoreView(final boolean isCheckMoreState) {
		if (isCheckMoreState) {
			moreText.setVisibility(View.VISIBLE);
		}
		return moreText;
	}

	/** 设置录音时长 */
	public void setDuration(int duration) {
		StringBuilder sb = new StringBuilder();
		// Durations above 60 are split into minutes and seconds, so 75 gives 1’15”. A duration of
		// 60 or less prints as seconds only, so 60 gives 60”.
		if (60 < duration) {
			int min = duration / 60;
			int sec = duration % 60;
			sb.append(min);
			sb.append("’");
			sb.append(sec);
			sb.append("”");
		} else {
			sb.append(duration);
			sb.append("”");
		}
		durationText.setText(sb.toString());
	}

	/** 设置播放状态 */
	public Drawable togglePlayState(boolean isPlay) {
		return updatePlayState(isPlay);
	}

	public void setResourceDelegate(ResourceDelegate delegate) {
		// Applied at once through loadResources, which also resets the play state to idle.
		resourceDelegate = delegate;
		loadResources();
	}

	public ImageView getIvVoice() {
		return voiceImage;
	}

	public interface PlayClickListener {
		void onPlayClick(View view);
	}

	public interface AudioDelegate {
		void onAudioClick(View view);
	}

	public interface ResourceDelegate {
		int getBackgroundRes();
		int getTextColorRes();
		int getPlayIconRes();
		int getMoreIconRes();
		int getStopIconRes();
		int[] getFrameResIds();
		int getDisplayMode();
		int getMoreBackgroundRes();
	}

	/** 普通按钮尺寸 */
	private static final int MODE_MIDDLE = 1000;
	/** 小按钮尺寸 */
	private static final int MODE_SMALL = 1001;

	@Override
	public void applySkin() {
		// The superclass applies its own skin first; loadResources then fetches every drawable and
		// color again so they match the new skin.
		super.applySkin();
		loadResources();
	}
}
