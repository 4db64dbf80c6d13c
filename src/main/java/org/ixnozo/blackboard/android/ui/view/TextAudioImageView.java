/*
 * Each setter reveals its section only when given non-empty data and leaves it as inflated
 * otherwise. Every constructor inflates the layout through setupView and then creates the
 * ContentImageGetter that setContent passes to Html.fromHtml. Clicks go to helper listeners:
 * AudioPlayClickListener for the audio block and ImageItemClickListener, which gets the original
 * image values for the grid.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.ContentFormatter;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter2;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;

/**
 * Shows a title, formatted text, an audio entry and up to eight images; every constructor
 * inflates the layout.
 */
public class TextAudioImageView extends LinearLayout {
	
	private LinearLayout contentLayout;
	private TextView titleView;
	private TextView contentView;
	private ImageView audioPlayerButton;
	private RelativeLayout audioPlayerLayout;
	private RelativeLayout audioLayout;
	private MyGridView imageGrid;
	Context context;
	ImageView audioImage;
	private LinearLayout recordLayout;
	private TextView durationView;
	public ImageGridAdapter2 imageAdapter;
	AddRecordBottomView addRecordView;
	Html.ImageGetter imageGetter;
	
	/**
	 * setupView is called here as well, so the setters find their child views with this
	 * constructor.
	 */
	public TextAudioImageView(Context context) {
		super(context);
		this.context = context;
		setupView(context);
		imageGetter = new ContentImageGetter(this);
	}
	
	public TextAudioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupView(context);
		
		imageGetter = new ContentImageGetter(this);
	}

	public TextAudioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupView(context);
		
		imageGetter = new ContentImageGetter(this);
	}

	private void setupView(Context context) {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text_audio_image_view, null);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.layout);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		this.contentView = (TextView) contentView.findViewById(R.id.tv_content);
		recordLayout = (LinearLayout) contentView.findViewById(R.id.layout_showRecord);
		durationView = (TextView) contentView.findViewById(R.id.TV_audioDuration);
		audioImage = (ImageView) contentView.findViewById(R.id.iv_audioImage);
		audioPlayerButton = (ImageView) contentView.findViewById(R.id.iv_audioPlayer);
		audioPlayerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_audioPlayer);
		audioLayout=(RelativeLayout) contentView.findViewById(R.id.layout_audio);
		imageGrid = (MyGridView) contentView.findViewById(R.id.gv_image);

		// The inner layout is forced to the full screen width reported by DialogUtils, with
		// wrap-content height.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				DialogUtils.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT
			)
		);
		addView(contentView);
	}
	
	
	public ImageView getIvAudioPlayer() {
		return this.audioPlayerButton;
	}

	public LinearLayout getLayout() {
		return this.contentLayout;
	}
	
	public RelativeLayout getRlAudioPlayer() {
		return this.audioPlayerLayout;
	}

	/**
	 * The record row and duration appear only for an audio with a non-blank id, but the click
	 * listener is attached in every case, including a null audio.
	 */
	public void setAudio(Audio audio) {

		if (audio != null && StringUtils.isNotBlank(audio.getId())) {
			addRecordView = new AddRecordBottomView(context);
			recordLayout.setVisibility(VISIBLE);

			durationView.setText(StringUtils.formatDuration(audio.getDuration()));
			
		}
		audioLayout.setOnClickListener(new AudioPlayClickListener(this, audio));
	}
	
	public void setContent(String content) {
		
		if (StringUtils.isNotEmpty(content)) {
			contentView.setVisibility(VISIBLE);
			// Newlines become <br/> so Html.fromHtml keeps the line breaks, and each & is then
			// replaced by %26 before parsing.
			String text = ContentFormatter.getInstance().format(context, content).replaceAll("\n", "<br/>");
			contentView.setText(Html.fromHtml(text.replaceAll("&", "%26"),
					imageGetter, null));
			
			final Pattern WEB_URL = Pattern
					.compile(
							"(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]))",
							Pattern.CASE_INSENSITIVE);
			Linkify.addLinks(contentView, WEB_URL, "ixnozo_blackboard:\\");
		}
	}
	
	/**
	 * Only the first eight images are used, so a list of 10 yields 8 thumbnails for the grid and
	 * the 8 matching originals for the click listener at the same positions. A null or empty list
	 * leaves the grid untouched.
	 */
	public void setImage(List<Image> images) {
		if (images != null && images.size() > 0) {
			ArrayList<String> thumbnails = new ArrayList<String>();
			ArrayList<String> originals = new ArrayList<String>();
			for (int i = 0; i < images.size(); i++) {
				if (i < 8) {
					thumbnails.add(images.get(i).getThumbnail());
					originals.add(images.get(i).getOriginal());
				}
			}
			imageGrid.setVisibility(VISIBLE);
			imageAdapter = new ImageGridAdapter2(context, thumbnails, 2);
			imageGrid.setAdapter(imageAdapter);
			imageGrid.setOnItemClickListener(new ImageItemClickListener(this, originals));
		}
	}
	
	/**
	 * An empty title leaves the title view in its inflated visibility.
	 */
	public void setTitle(String title) {

		if (StringUtils.isNotEmpty(title)) {
			titleView.setVisibility(VISIBLE);
			titleView.setText(title);
		}
	}

}
