/*
 * A card view that shows one message: a header with avatar, sender and time, then text, voice,
 * images, video, a link and one attachment. The caller runs bindMessage or bindMessageWithExpand,
 * then the per-part setters. Each setter stores a Boolean tag under R.layout.activity_main on its
 * view, where true means the part is absent. setExpand later reads those tags to switch between
 * showing every part and a collapsed preview. In collapsed mode each setter hides its view when an
 * earlier part is visible, so the order content, audio, image, attachment, link decides which
 * single part wins.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.common.module.rx.DisposableManager;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Topic;
import com.ixravel.logic.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.helper.MessageResourceDelegate;
import org.ixnozo.blackboard.android.support.album.adapter.AlbumImageAdapter;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.ui.widget.fileLink.CardDelegate;
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileLinkView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class TextAudioImageView extends LinearLayout {
    /**
     * Line limit for collapsed text, used both by isOverflowing and as the maxLines applied when
     * not expanded.
     */
    private final int collapsedMaxLines = 2;
    private TextView tvTitle;
    private TextView tvContent;
    private VoiceView voiceView;
    private MyGridView gvImage;
    private View layoutVideo;
    private CenterScaleImageView videoCoverView;
    private FileLinkView linkView;
    private FileLinkView attachmentView;
    private LinearLayout endTimeLayout;
    private TextView tvEndTime;
    private RelativeLayout titleLayout;
    private ImageView avatarView;
    private TextView tvName;
    private TextView tvTimer;
    private TextView tvDescLeft;
    private TextView tvDescRight;
    private SingleChartImageView singleImageView;
    /**
     * Replaced on each multi-image setImage call; setExpand swaps its list between the full and
     * preview sets.
     */
    private AlbumImageAdapter imageAdapter;
    private Context context;
    /**
     * Holds at most the first nine thumbnails; the grid never shows more than this even when the
     * message has more images.
     */
    private ArrayList<AlbumImage> albumImages = new ArrayList<>();
    /**
     * Holds at most the first three thumbnails, the set the grid shows while collapsed.
     */
    private ArrayList<AlbumImage> previewImages = new ArrayList<>();
    /**
     * Screen width minus 30dp, recomputed on every bind; isOverflowing divides by it, so it must
     * be set before that check runs.
     */
    private int contentWidth;
    private Message message;
    /**
     * Read by every setter at call time, so setters must run after the expand state is chosen by
     * bindMessageWithExpand or setExpand.
     */
    private boolean expanded = true;
    /**
     * True when the topic has more than one kind of part, text longer than two lines, or more than
     * three images.
     */
    private boolean needsExpand = false;

    /**
     * Both constructors inflate the layout and subscribe to the stop event. The subscription is
     * registered with DisposableManager under this context.
     */
    public TextAudioImageView(Context context, AttributeSet attrs) {
        // The bus subscription below resets the voice view to its stopped state whenever a
        // STOP_PLAYING_STATUS event arrives. It is registered with DisposableManager under the
        // context, so its lifetime follows that context rather than this view.
        super(context, attrs);
        this.context = context;
        setupView(context);
        // Only logs; a non-Activity context still builds the view, but openVideo will then do
        // nothing.
        if(!(context instanceof Activity)) {
            LogUtils.logError("context is not the instance of Activity,cautions memory leak");
        }
        DisposableManager.getInstance().add(context, RxBusUtils
                .getOrCreateSubject(context, "STOP_PLAYING_STATUS", String.class)
                .subscribe(event -> voiceView.togglePlayState(false)));
    }

    /**
     * Does the same setup as the two-argument constructor but skips the Activity check.
     */
    public TextAudioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupView(context);
        DisposableManager.getInstance().add(context, RxBusUtils
                .getOrCreateSubject(context, "STOP_PLAYING_STATUS", String.class)
                .subscribe(event -> voiceView.togglePlayState(false)));
    }

    /**
     * Binds with the expanded layout; same as bindMessageWithExpand(message, true).
     */
    public void bindMessage(Message message) {
        this.bindMessageWithExpand(message, true);
    }

    /**
     * Fills only the header and the expand flags; the body parts still need their own setters
     * afterwards. Width is taken first because updateExpandState measures text against it.
     */
    public void bindMessageWithExpand(Message message, boolean expanded) {
        contentWidth = ContentUtils.getScreenWidthOfApp() - ContentUtils.dpToPx(context, 30.0F);
        this.message = message;
        this.expanded = expanded;

        // The header row is made visible on every bind.
        titleLayout.setVisibility(VISIBLE);
        setAvatar(avatarView);
        tvName.setText(StringHelper.getSenderLabel(message));
        updateTime();
        updateExpandState(message.getTopic());
    }

    /**
     * Counts how many kinds of content the topic has, one each for text, images, audio, video,
     * attachments and message links. A null topic leaves needsExpand at its previous value.
     * Example: text plus two images gives count 2, so needsExpand is true even if the text is
     * short.
     */
    private void updateExpandState(Topic data) {
        if(null == data) {
            return;
        }
        int count = 0;
        if (!TextUtils.isEmpty(data.getContent())) {
            count++;
        }
        if (null != data.getImages() && !data.getImages().isEmpty()) {
            count++;
        }
        if (null != data.getAudio()) {
            count++;
        }
        if (null != data.getVideo()) {
            count++;
        }
        if (null != data.getAttachments() && data.getAttachments().size() > 0) {
            count++;
        }
        // Links are read from the bound message's extras, not from the topic.
        if (this.message.getMessageExtra() != null && this.message.getMessageExtra().hasLinks()) {
            count++;
        }
        // More than three images also forces it, since the collapsed grid only shows the first
        // three.
        this.needsExpand = count > 1
                || this.isOverflowing(tvContent, data.getContent())
                || (null != data.getImages() && data.getImages().size() > 3);
    }

    /**
     * Estimates rendered line count without layout: the number of explicit newlines plus the full
     * text width divided by contentWidth. Example: width 1050 px, text measured at 2400 px with
     * one newline, split gives 2 pieces, so 1 + 2400/1050 ≈ 3.29 lines, which is over 2, so true.
     * String.split drops trailing empty pieces, so a final newline adds no line.
     */
    private boolean isOverflowing(TextView textView, String content) {
        if(TextUtils.isEmpty(content)) {
            return false;
        }

        float measureText = textView.getPaint().measureText(content);
        int numberBreakLine = content.split("\n").length;

        float numberLine = (numberBreakLine - 1) + measureText / contentWidth;

        return numberLine > collapsedMaxLines;
    }

    /**
     * Scheduled messages show their delivery time. Otherwise topic messages show their creation
     * time and all other categories show their timestamp.
     */
    private void updateTime() {
        long time = 0;
        if (message.getCategory() == Message.Category.TOPIC_MESSAGE) {
            time = message.isScheduled() ? message.getDeliveryTime() : message.getCreateTime();
        } else {
            time = message.isScheduled() ? message.getDeliveryTime() : message.getTimestamp();
        }
        tvTimer.setText(DateUtils.formatRelativeTime(time));
    }

    /**
     * Loads the classroom badge by id and type; with no message or no classroom it falls back to
     * the default class drawable.
     */
    public void setAvatar(ImageView headView) {
        if (this.message != null && this.message.getClassroom() != null) {
            String badgeId = this.message.getClassroom().getBadgeId();
            Classroom.BadgeType badgeType = this.message.getClassroom().getBadgeType();
            ImageLoaderUtils.loadBadge(context, badgeId, badgeType, headView);
        } else {
            ImageLoaderUtils.loadDrawableResource(context, R.drawable.img_class, headView);
        }
    }

    private void setupView(Context context) {
        // Inflated with a null root, so the XML root's layout params are ignored; the explicit
        // MATCH_PARENT/WRAP_CONTENT params added below supply them.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text_audio_image_view, null);
        tvEndTime = view.findViewById(R.id.tv_end_time);
        endTimeLayout = view.findViewById(R.id.ll_end_time);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        gvImage = view.findViewById(R.id.gv_image);
        voiceView = view.findViewById(R.id.voice_view);
        layoutVideo = view.findViewById(R.id.layout_video);
        tvDescLeft = view.findViewById(R.id.tv_desc_left);
        tvDescRight = view.findViewById(R.id.tv_desc_right);
        singleImageView = view.findViewById(R.id.single_image_view);
        attachmentView = view.findViewById(R.id.attachment_view);
        linkView = view.findViewById(R.id.ll_link_view);
        videoCoverView = view.findViewById(R.id.video_cover_view);
        titleLayout = view.findViewById(R.id.rl_title);
        avatarView = view.findViewById(R.id.iv_head_img);
        tvName = view.findViewById(R.id.tv_name);
        tvTimer = view.findViewById(R.id.tv_timer);
        // Collapsed text at two lines ends with an ellipsis instead of being cut mid-word.
        tvContent.setEllipsize(TextUtils.TruncateAt.END);
        voiceView.setResourceDelegate(new MessageResourceDelegate());
        // Both description labels stay hidden until a non-blank text or a delegate is supplied.
        tvDescLeft.setVisibility(View.GONE);
        tvDescRight.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(view, params);
    }

    private void openUrl(String url) {
        ContentUtils.openUrl(context, url, true);
    }

    /**
     * 显示截止时间
     *
     * @param endTime 截止时间
     */
    public void setEndTime(String endTime) {
        // Blank text hides the whole end-time row; the text is set either way.
        endTimeLayout.setVisibility(StringHelper.isNotBlank(endTime) ? View.VISIBLE : View.GONE);
        tvEndTime.setText(endTime);
    }

    /**
     * 设置左标题描述
     *
     * @param descLeftText
     */
    public void setDescLeftText(String descLeftText) {
        // Blank input is ignored, so a label shown earlier keeps its old text and stays visible.
        if (StringHelper.isNotBlank(descLeftText)) {
            tvDescLeft.setText(descLeftText);
            tvDescLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右标题描述
     *
     * @param descRightText
     */
    public void setTvDescRight(String descRightText) {
        // Blank input is ignored, like setDescLeftText, leaving the right label unchanged.
        if (StringHelper.isNotBlank(descRightText)) {
            tvDescRight.setText(descRightText);
            tvDescRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 回调获取有用数据
     * @param textViewDelegate
     */
    public void setTextViewDelegate(TextViewDelegate textViewDelegate) {
        // Both labels are made visible before the delegate fills them, so the delegate decides
        // their text but not whether they show.
        if (textViewDelegate != null) {
            tvDescLeft.setVisibility(View.VISIBLE);
            tvDescRight.setVisibility(View.VISIBLE);
            textViewDelegate.bindTextViews(tvDescLeft, tvDescRight);
        }
    }

    public void setTitle(String text) {
        // Empty text leaves the title in whatever state it already had.
        if (StringHelper.isNotEmpty(text)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(text);
        }

    }

    public void setContent(String content) {
        // Empty text hides the view and marks it absent; later setters and setExpand treat it as
        // missing.
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
            tvContent.setTag(R.layout.activity_main, true);
        } else {
            // 100 acts as the expanded limit; collapsed mode uses collapsedMaxLines.
            tvContent.setMaxLines(this.expanded ? 100 : collapsedMaxLines);
            ContentUtils.setTextWithLinks(context, content, tvContent);
            tvContent.setTag(R.layout.activity_main, false);
        }
    }

    public void setAudio(final Audio audio) {
        // A null audio or one with a blank id counts as absent; the view's visibility is left
        // untouched here.
        if (audio == null || !StringHelper.isNotBlank(audio.getId())) {
            voiceView.setTag(R.layout.activity_main, true);
            return;
        }
        voiceView.setTag(R.layout.activity_main, false);
        if (this.expanded) {
            voiceView.setVisibility(View.VISIBLE);
        } else {
            // Collapsed, the voice view shows only when the text view is not visible, so text
            // takes priority over audio.
            voiceView.setVisibility(tvContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        voiceView.setDuration(audio.getDuration());
        voiceView.setOnPlayClickListener(view -> {
            // 滚动播放数据源后停留一吧 刷新数据源
            if (AudioPlayerManager.getInstance().isPlaying()) {
                // When playback is already running, a list refresh is posted 200 ms later on the
                // main handler so the list redraws after the player changes source.
                MainApplication.mainHandler.postDelayed(() -> RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", (Object) "NOTIFY_DATA_SET_CHANGED"), 200);
            }
            // The host callbacks switch this voice view's icon between playing and stopped as the
            // player starts and stops.
            AudioPlayerManager.getInstance().preload(context, "123", audio.getId(), new PlaybackHost(null) {

                @Override
                public void onStart() {
                    voiceView.togglePlayState(true);
                }

                @Override
                protected void onStop() {
                    voiceView.togglePlayState(false);
                }

            });
        });
    }

    public void setVideo(final Video video) {
        // Null video marks the part absent and returns without changing visibility.
        if (video == null) {
            layoutVideo.setTag(R.layout.activity_main, true);
            return;
        }
        if (this.expanded) {
            layoutVideo.setVisibility(View.VISIBLE);
        } else {
            // Collapsed, video shows only when the text view is not visible.
            layoutVideo.setVisibility(tvContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        layoutVideo.setTag(R.layout.activity_main, false);
        ImageLoaderUtils.loadImage(context, video.getCoverUrl(), videoCoverView, R.drawable.img_cross_logo);
        // Passes height then width so the cover keeps the video's aspect ratio.
        videoCoverView.setUpProportion(video.getHeight(), video.getWidth());
        videoCoverView.setOnClickListener(view -> openVideo(video, view));
    }

    final void openVideo(Video video, View view) {
        // Playback starts only when the view's context is an Activity; otherwise the click does
        // nothing.
        if (this.context instanceof Activity) {
            VideoPlayer2.getInstance().play((FragmentActivity) this.context, video);
        }
    }

    /**
     * Splits the images into the full set of up to nine and a preview set of up to three, then
     * shows one enlarged image or a grid. Example: twelve images give nine album entries, three
     * previews, and a pager list of all twelve.
     */
    public void setImage(List<Image> images) {
        if (images == null || images.isEmpty()) {
            singleImageView.setTag(R.layout.activity_main, true);
            gvImage.setTag(R.layout.activity_main, true);
            return;
        }
        // A copy of all images, not just the shown nine, is handed to the pager on click.
        final ArrayList<Image> imageUrls = new ArrayList<>(images);
        albumImages.clear();
        previewImages.clear();

        for (int i = 0;i < images.size(); i++) {
            if (i < 9) {
                albumImages.add(new AlbumImage(images.get(i).getThumbnail(), false));
                if (i < 3) {
                    previewImages.add(new AlbumImage(images.get(i).getThumbnail(), false));
                }
            }
        }

        // Exactly one image uses the enlarged single view and marks the grid absent; two or more
        // use the grid and mark the single view absent.
        if (albumImages.size() == 1) {
            gvImage.setTag(R.layout.activity_main, true);
            singleImageView.setTag(R.layout.activity_main, false);
            if (this.expanded) {
                singleImageView.setVisibility(View.VISIBLE);
            } else {
                // Collapsed, the image shows only when both text and audio are hidden.
                singleImageView.setVisibility(
                        (tvContent.getVisibility() == View.GONE && voiceView.getVisibility() == View.GONE)
                                ? View.VISIBLE : View.GONE);
            }
            singleImageView.setImage(albumImages.get(0).getPath());
            singleImageView.setOnClickListener(view -> onSingleImageClick(imageUrls, view));
        } else {
            singleImageView.setTag(R.layout.activity_main, true);
            gvImage.setTag(R.layout.activity_main, false);
            if (this.expanded) {
                gvImage.setVisibility(View.VISIBLE);

                // Expanded grids show up to nine thumbnails; collapsed grids get the three-item
                // preview list.
                imageAdapter = new AlbumImageAdapter(context, albumImages, 2);
            } else {
                gvImage.setVisibility((tvContent.getVisibility() == View.GONE && voiceView.getVisibility() == View.GONE) ?
                        View.VISIBLE : View.GONE);
                imageAdapter = new AlbumImageAdapter(context, previewImages, 2);
            }

            gvImage.setAdapter(imageAdapter);
            // The grid position passed to the pager indexes the full image list, which matches
            // because the grid shows images in the same order from the start.
            gvImage.setOnItemClickListener((adapterView, view, i, l) -> onGridItemClick(imageUrls, adapterView, view, i, l));
        }
    }

    final void onSingleImageClick(ArrayList imageUrls, View v) {
        // Opens the pager at the first image.
        ImagePagerActivity.startAtWithOptions(this.context, imageUrls, 0, R.drawable.img_party_logo);
    }

    final void onGridItemClick(ArrayList imageUrls, AdapterView<?> adapterView, View view, int i, long l) {
        ImagePagerActivity.startAtWithOptions(context, imageUrls, i, R.drawable.img_party_logo);
    }

    /**
     * 超链接
     *
     * @param extras
     */
    public void setUpLinkView(final Extras extras) {
        // Only the first link in the extras is shown.
        if (extras != null && extras.hasLinks()) {
            assert extras.getLinks() != null;
            final Extras.ExtrasLink extrasLink = (Extras.ExtrasLink) extras.getLinks().get(0);
            // The tag is set to present before the URL check, so a link with a blank URL returns
            // here still marked present but with visibility unchanged.
            linkView.setTag(R.layout.activity_main, false);
            if (extrasLink == null || !StringHelper.isNotBlank(extrasLink.getUrl())) {
                return;
            }

            if (this.expanded) {
                linkView.setVisibility(View.VISIBLE);
            } else {
                // Collapsed, the link card shows only when text, audio, both image views and the
                // attachment are all hidden, so it has the lowest priority.
                linkView.setVisibility((tvContent.getVisibility() == View.GONE
                        && voiceView.getVisibility() == View.GONE
                        && singleImageView.getVisibility() == View.GONE
                        && gvImage.getVisibility() == View.GONE
                        && attachmentView.getVisibility() == View.GONE) ?
                        View.VISIBLE : View.GONE);
            }

            linkView.setDelegate(CardDelegate.class);
            linkView.setTvLink(extrasLink.getTitle());
            linkView.setImageUrl(extrasLink.getImageUrl(), R.drawable.img_32px_url_link);
            linkView.setOnClickListener(view -> onLinkClick(extrasLink, view));
        } else {
            // Missing extras or no links hide the card and mark it absent.
            linkView.setTag(R.layout.activity_main, true);
            linkView.setVisibility(View.GONE);
        }
    }

    final void onLinkClick(Extras.ExtrasLink extrasLink, View view) {
        openUrl(extrasLink.getUrl());
    }

    /**
     * 附件
     *
     * @param attachments
     */

    public void setUpAttachmentView(final List<MessageAttachment> attachments) {
        setUpAttachmentView(attachments, Message.Category.DEFAULT);
    }

    /**
     * Shows only the first attachment, with an icon chosen from its file extension and a shortened
     * name. Collapsed, it appears only when text, audio and both image views are hidden.
     */
    public void setUpAttachmentView(final List<MessageAttachment> attachments, Message.Category category) {
        if (isAttachmentsValid(attachments)) {
            attachmentView.setTag(R.layout.activity_main, false);

            final MessageAttachment attachment = attachments.get(0);
            if (this.expanded) {
                attachmentView.setVisibility(View.VISIBLE);
            } else {
                attachmentView.setVisibility(
                        (tvContent.getVisibility() == View.GONE && voiceView.getVisibility() == View.GONE &&
                        singleImageView.getVisibility() == View.GONE && gvImage.getVisibility() == View.GONE) ?
                        View.VISIBLE : View.GONE);
            }
            this.setAttachmentLogo(attachment);
            String attName = attachment.getName();
            if (!TextUtils.isEmpty(attName)) {
                // A dot at index 0, as in a name starting with a dot, skips shortening. Example: a
                // 30-character base name plus ".pdf" becomes its first 25 characters, then "...",
                // then ".pdf".
                int dotIndex = attName.lastIndexOf(".");
                if (dotIndex > 0) {
                    String extentionName = attName.substring(dotIndex);
                    String subFileName = attName.substring(0, dotIndex);
                    if (subFileName.length() > 25) {
                        subFileName = subFileName.substring(0, 25) + "...";
                        attName = subFileName + extentionName;
                    }
                }
            }
            attachmentView.setTvLink(attName);
            attachmentView.setOnClickListener(view -> onAttachmentClick(attachments, view));
        } else {
            attachmentView.setTag(R.layout.activity_main, true);
            attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the same first attachment shown on the card, not the whole list.
     */
    final void onAttachmentClick(List<MessageAttachment> attachments, View view) {
        openAttachment(this.context, attachments.get(0));
    }

    private void setAttachmentLogo(final MessageAttachment attachment) {
        // The icon comes from the extension of the attachment name through the skin provider.
        String extension = FileUtil.getExtension(attachment.getName());
        attachmentView.setImageDrawable(SkinResources.getProvider().getDrawable2(ContentUtils.getFileTypeIcon(extension)));
    }

    /**
     * 打开附件
     *
     * @param context
     * @param messageAttachment
     */
    private void openAttachment(Context context, MessageAttachment messageAttachment) {
        // The context is cast to Activity, so the view must live in one for attachment clicks to
        // work.
        FileOpenChooserActivity.start((Activity) context, messageAttachment);
    }

    /**
     * Returns true only for a non-empty list in which every item has an id, a name and a MIME
     * type. The flag named containsNull stays true while no item is missing one of these, and
     * becomes false at the first item that is.
     */
    public boolean isAttachmentsValid(final List<MessageAttachment> attachments) {
        boolean isEmpty = attachments == null || attachments.isEmpty();
        boolean containsNull = true;
        if (!isEmpty) {
            for (MessageAttachment attachment : attachments) {
                if (attachment.getId() == null ||
                        attachment.getName() == null ||
                        attachment.getMimeType() == null) {
                    containsNull = false;
                    break;
                }
            }
        }
        return !isEmpty && containsNull;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Gives callers the voice view's extra view, with follow passed through unchanged.
     */
    public View getPlaybackView(boolean follow) {
        return this.voiceView.getMoreView(follow);
    }

    /**
     * Re-applies visibility from the tags the setters stored, so every setter must have run first;
     * each tag is unboxed as a Boolean. Expanding shows every present part. Collapsing shows only
     * the first present part in the order text, audio, image, attachment, link.
     */
    public void setExpand(boolean expand) {
        this.expanded = expand;

        boolean contentViewIsGone = (Boolean) this.tvContent.getTag(R.layout.activity_main);
        boolean audioViewIsGone = (Boolean) this.voiceView.getTag(R.layout.activity_main);
        boolean imageSingleViewIsGone = (Boolean) this.singleImageView.getTag(R.layout.activity_main);
        boolean imageGridViewIsGone = (Boolean) this.gvImage.getTag(R.layout.activity_main);
        boolean attachmentViewIsGone = (Boolean) this.attachmentView.getTag(R.layout.activity_main);
        boolean linkViewIsGone = (Boolean) this.linkView.getTag(R.layout.activity_main);
        boolean videoViewIsGone = (Boolean) this.layoutVideo.getTag(R.layout.activity_main);

        // The text limit changes in both modes even when the text view is hidden.
        this.tvContent.setMaxLines(expand ? 100 : collapsedMaxLines);
        if (expand) {
            this.voiceView.setVisibility(audioViewIsGone ? View.GONE : View.VISIBLE);
            this.singleImageView.setVisibility(imageSingleViewIsGone ? View.GONE : View.VISIBLE);
            this.gvImage.setVisibility(imageGridViewIsGone ? View.GONE : View.VISIBLE);
            this.attachmentView.setVisibility(attachmentViewIsGone ? View.GONE : View.VISIBLE);
            this.layoutVideo.setVisibility(videoViewIsGone ? View.GONE : View.VISIBLE);
            this.linkView.setVisibility(linkViewIsGone ? View.GONE : View.VISIBLE);
            // With more than three images the grid adapter switches to the full list of up to
            // nine.
            if (albumImages.size() > 3 && null != imageAdapter) imageAdapter.setImages(albumImages);
        } else {
            // Each nested level is reached only when every earlier part is absent, giving the
            // collapsed priority order.
            if (contentViewIsGone) {
                this.tvContent.setVisibility(View.GONE);
                if (audioViewIsGone) {
                    this.voiceView.setVisibility(View.GONE);
                    if (imageSingleViewIsGone && imageGridViewIsGone) {
                        this.singleImageView.setVisibility(View.GONE);
                        this.gvImage.setVisibility(View.GONE);
                        if (attachmentViewIsGone) {
                            this.attachmentView.setVisibility(View.GONE);
                            if (linkViewIsGone) {
                                this.linkView.setVisibility(View.GONE);
                            } else {
                                this.linkView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            this.attachmentView.setVisibility(View.VISIBLE);
                            this.linkView.setVisibility(View.GONE);
                        }
                    } else {
                        // The single and grid views are mutually exclusive, so only the one marked
                        // present is shown.
                        if (!imageSingleViewIsGone) {
                            this.singleImageView.setVisibility(View.VISIBLE);
                            this.gvImage.setVisibility(View.GONE);
                            this.attachmentView.setVisibility(View.GONE);
                            this.linkView.setVisibility(View.GONE);
                        } else {
                            this.gvImage.setVisibility(View.VISIBLE);
                            this.singleImageView.setVisibility(View.GONE);
                            this.attachmentView.setVisibility(View.GONE);
                            this.linkView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Audio wins once text is absent, hiding images, attachment and link.
                    this.voiceView.setVisibility(View.VISIBLE);
                    this.singleImageView.setVisibility(View.GONE);
                    this.gvImage.setVisibility(View.GONE);
                    this.attachmentView.setVisibility(View.GONE);
                    this.linkView.setVisibility(View.GONE);
                }
            } else {
                // With text present everything else is hidden, including video. Video visibility
                // changes only in this branch.
                this.tvContent.setVisibility(View.VISIBLE);
                this.voiceView.setVisibility(View.GONE);
                this.singleImageView.setVisibility(View.GONE);
                this.gvImage.setVisibility(View.GONE);
                this.attachmentView.setVisibility(View.GONE);
                this.layoutVideo.setVisibility(View.GONE);
                this.linkView.setVisibility(View.GONE);
            }
            // Collapsing with more than three images puts the grid back on the three-item preview
            // list.
            if (albumImages.size() > 3 && null != imageAdapter) imageAdapter.setImages(previewImages);
        }
    }

    /**
     * Lets a caller fill both description labels; setTextViewDelegate makes them visible first.
     */
    public interface TextViewDelegate {
        void bindTextViews(TextView tvDescLeft, TextView tvDescRight);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public VoiceView getVoiceView() {
        return voiceView;
    }

    public MyGridView getGvImage() {
        return gvImage;
    }
}
