/*
 * Drives the topic discussion list. getViewType sorts each TopicMessage into a numeric view type
 * by message kind, sender and content mix. The providers registered in registerItemProvider bind
 * the rows whose @ItemProviderTag carries those numbers, e.g. 101 for FileMessageItem. Each
 * provider receives this adapter as its TopicCommentListener, so taps inside rows come back here
 * to build playlists, preload audio and animate voice icons. All rows share one
 * FrameAnimationHelper and one lazily created AudioPlayHelper, and every playback start or stop
 * calls notifyDataSetChanged so each row can resync its icon.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.common.module.rx.RxBusUtils;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.List;

import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData;
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder;
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * <p> Title: TopicMessageAdapter2
 * <p> Description: 讨论列表 Adapter
 */
public class TopicMessageAdapter2 extends MultipleItemRvAdapter<TopicMessage, com.chad.library.adapter.base.BaseViewHolder> implements TopicCommentListener {


    /**
     * The four callbacks are stored before the library initialisation in the constructor, because
     * registerItemProvider() passes them to every provider it creates.
     */
    private BiCallback<TopicMessage, CommentInfo> itemCallback;
    private BiCallback<View, TopicMessage> viewCallback;
    /**
     * Passed only to the providers for the user's own messages.
     */
    private BiCallback<View, TopicMessage> longClickCallback;
    private BiCallback<Comment, Integer> commentCallback;


    /**
     * Pixel width of one image cell, shared by every image-bearing provider.
     */
    private final int itemWidth;
    /**
     * Created on the first playback request, then reused by onItemClick and onCommentAction.
     */
    private AudioPlayHelper audioPlayer;

    /**
     * Handed only to the providers for other members' messages, which use it in their classroom
     * admin check.
     */
    private Message parentMessage;


    public TopicMessageAdapter2(List<TopicMessage> data, BiCallback<TopicMessage, CommentInfo> itemCallback, BiCallback<View, TopicMessage> viewCallback, BiCallback<View, TopicMessage> longClickCallback, BiCallback<Comment, Integer> commentCallback, Message message) {
        super(data);
        this.itemCallback = itemCallback;
        this.viewCallback = viewCallback;
        this.longClickCallback = longClickCallback;
        this.commentCallback = commentCallback;
        // The width is the screen width minus 110 dp, two 10 dp margins and two 5 dp gaps, split
        // three ways. For a 1080-pixel screen where dpToPx gives 330, 30 and 15, that is (1080 -
        // 330 - 60 - 30) / 3 = 220. This leaves room for the three-column grid width the image
        // items build: 3 * itemWidth + 2 * 5 dp.
        this.itemWidth = (ContentUtils.getScreenWidthOfApp() - ContentUtils.dpToPx(110.0F) - ContentUtils.dpToPx(10.0F) * 2 - ContentUtils.dpToPx(5.0F) * 2) / 3;
        // Like the callbacks, itemWidth and parentMessage must be set before finishInitialize,
        // because the providers receive them when they are created.
        this.parentMessage = message;
        // finishes the library initialisation, which registers the item providers
        finishInitialize();
        // animationHelper is already assigned here, even though it is declared further down: field
        // initializers run right after super(data), before the rest of the constructor body.
        initAnimation(animationHelper);
    }


    @Override
    protected int getViewType(TopicMessage message) {
        // getMessageViewType is protected, so a subclass can change the mapping without touching
        // this override.
        return getMessageViewType(message);
    }


    /**
     * One helper for every row: loadTopicImage and onCommentImageClick attach it to the icon being
     * played and detach it when playback stops.
     */
    private FrameAnimationHelper animationHelper = new FrameAnimationHelper();

    /***
     * 获得 item view type
     */
    protected int getMessageViewType(TopicMessage message) {

        // A null type is handled like MESSAGE; QUIT maps to 300 and any other type maps to 400.
        if (message.getMessageType() != null) {
            switch (message.getMessageType()) {
                case QUIT:
                    return 300;
                case MESSAGE:
                    return resolveViewType(message);
                default:
                    return 400;
            }
        } else {
            return resolveViewType(message);
        }
    }


    /***
     * 获得 Message view type
     */
    private int resolveViewType(TopicMessage message) {

        // Messages from other members take types in the 100s and the user's own take types in the
        // 200s; the last two digits encode the content mix.
        boolean isLeft = !message.isFromMyself();

        // Video comes first, then attachments; text, audio and images decide only when both of
        // those are absent.
        if (message.getVideo() != null) {
            return isLeft ? 100 : 200;
        }

        if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
            return isLeft ? 101 : 201;
        }

        String text = message.getContent();
        Audio audio = message.getAudio();
        List<Image> images = message.getImages();

        if (StringHelper.isNotEmpty(text)) {
            // Audio counts only when it is non-null and has a non-empty id. E.g. text, a clip with
            // an id and two images from someone else give 108, which MixedMessageItem binds.
            if (audio != null && StringHelper.isNotEmpty(audio.getId())) {
                // txt + voice + img
                if (images != null && !images.isEmpty()) {
                    return isLeft ? 108 : 208;
                }
                // txt + voice
                return isLeft ? 106 : 206;
            }
            // txt + img
            if (images != null && !images.isEmpty()) {
                return isLeft ? 105 : 205;
            }
            // txt only
            return isLeft ? 102 : 202;
        } else {
            if (audio != null && StringHelper.isNotEmpty(audio.getId())) {
                // img + voice
                if (images != null && !images.isEmpty()) {
                    return isLeft ? 107 : 207;
                }
                // voice only
                return isLeft ? 103 : 203;
            } else {
                if (images != null && !images.isEmpty()) {
                    // img only
                    return isLeft ? 104 : 204;
                }
            }
        }
        // Reached only when there is no text, no usable audio and no images, so such a message is
        // shown as a plain text row.
        return isLeft ? 102 : 202;
    }


    /***
     * 注册所有的 Provider
     */
    @Override
    public void registerItemProvider() {

        // Left, Other, Received
        mProviderDelegate.registerProvider(new VideoMessageProvider(itemCallback, viewCallback, this, commentCallback, parentMessage));
        // Passing this makes the adapter every provider's TopicCommentListener; the providers
        // below for the user's own messages get longClickCallback instead of parentMessage.
        mProviderDelegate.registerProvider(new FileMessageItem(itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new LeftTextMessageProvider(itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new LeftVoiceItem(itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new ImageMessageItem(itemWidth, itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new LeftVoiceMessageProvider(itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new TextImageMessageItem(itemWidth, itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new LeftVoiceImageItem(itemWidth, itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new MixedMessageItem(itemWidth, itemCallback, viewCallback, this, commentCallback, parentMessage));
        mProviderDelegate.registerProvider(new QuitItem());
        mProviderDelegate.registerProvider(new UnknownItem());


        // Right, Mine, Sent
        mProviderDelegate.registerProvider(new VideoItem(itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new RightAttachmentItem(itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new RightTextItem(itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new VoiceItem(itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new RightImageItem(itemWidth, itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new TextVoiceItem(itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new TextImageItem(itemWidth, itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new VoiceImageItem(itemWidth, itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new RightMessageItem(itemWidth, itemCallback, viewCallback, longClickCallback, this, commentCallback));
        mProviderDelegate.registerProvider(new QuitItem());
        mProviderDelegate.registerProvider(new UnknownItem());
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the list, including -1, are ignored. The playlist is built from all
        // list messages together with the tapped one.
        if (position < 0 || position >= mData.size()) return;
        PlaylistData playlistData = AudioHelper.buildTopicListAudioList(mData, mData.get(position));
        if (audioPlayer == null) audioPlayer = new AudioPlayHelper();
        audioPlayer.playWrapper(mContext, playlistData);
    }

    @Override
    public void onCommentAction(int position, Comment comment) {
        // Only positions at or beyond the data size are rejected; the playlist comes from the list
        // data and the given comment, and plays on the shared player.
        if (position >= mData.size()) return;
        PlaylistData playlistData = AudioHelper.buildTopicListCommentAudioList(mData, comment);
        if (audioPlayer == null) audioPlayer = new AudioPlayHelper();
        audioPlayer.playWrapper(mContext, playlistData);
    }


    @Override
    public void loadTopicImage(TopicMessage message, ImageView iv) {

        Audio audio = message.getAudio();
        // Messages without audio are ignored.
        if (audio == null) return;

        AudioPlayerManager.getInstance()
                .preload(mContext, message.getId(), audio.getId(), new PlaybackHost(Integer.valueOf(0)) {
                    @Override
                    protected void onStop() {
                        animationHelper.detachFrom(iv);
                        notifyDataSetChanged();
                    }

                    @Override
                    protected void onStart() {
                        // Both onStart and onStop rebind the whole list, so loadImage in each row
                        // can restart or stop its own icon; every start also posts the
                        // STOP_PLAYING_STATUS event on RxBus.
                        animationHelper.attachTo(iv);
                        notifyDataSetChanged();
                        RxBusUtils.postEvent("STOP_PLAYING_STATUS", (Object) "STOP_PLAYING_STATUS");
                    }
                });

    }

    @Override
    public void loadImage(ImageView iv, String messageId) {
        AudioSourceHolder status = AudioPlayerManager.getInstance().getPlayingStatus();
        // The icon animates only when the current source equals AudioHelper.buildCacheKey for this
        // message id; any other state, including a missing status or source, stops it.
        if (status != null && status.getSource() != null
                && status.getSource().equals(AudioHelper.buildCacheKey(mContext, messageId))) {
            VoiceAnimHelper.startAnimation(iv);
        } else {
            VoiceAnimHelper.stopAnimation(iv);
        }
    }

    @Override
    public void onCommentImageClick(Comment comment, int position, ImageView view) {
        Audio audio = comment.getAudio();
        // A -1 position or a comment without audio is logged and ignored.
        if (position == -1 || audio == null) {
            LogUtils.logError("param wrong:position=" + position + " or playView = null or audio = null || context instanceof Activity is wrong");
            return;
        }

        // Follows the same start and stop pattern as loadTopicImage, keyed by the comment's id and
        // carrying its position.
        AudioPlayerManager.getInstance().preload(mContext, comment.getId(), audio.getId(), new PlaybackHost(Integer.valueOf(position)) {

            @Override
            public void onStart() {
                RxBusUtils.postEvent("STOP_PLAYING_STATUS", (Object) "STOP_PLAYING_STATUS");

                animationHelper.attachTo(view);
                notifyDataSetChanged();
            }

            @Override
            protected void onStop() {
                animationHelper.detachFrom(view);
                notifyDataSetChanged();
            }
        });
    }


    private void initAnimation(FrameAnimationHelper animationHelper) {
        List<Drawable> frames = VoiceAnimHelper.getVoiceFrames();
        // Passes the last frame (index 2 when there are three frames) as the first argument, along
        // with the full list; Math.max keeps the index at 0 or above.
        animationHelper.setFrames(frames.get(Math.max(0, frames.size() - 1)), frames);
    }


    public void stopAnimation() {
        if (animationHelper != null) {
            animationHelper.stop();
        }
    }

    /**
     * 点评的时候是否显示楼层
     */
    public void setShowEvaluation(boolean hideFloor) {

        // Sets the flag on every registered provider that is a TopicMessageAdapter, including each
        // TextMessageItem subclass, then rebinds all rows so the change shows at once.
        SparseArray<BaseItemProvider> providers = mProviderDelegate.getItemProviders();
        for (int i = 0; i < providers.size(); i++) {
            if (providers.valueAt(i) instanceof TopicMessageAdapter) {
                ((TopicMessageAdapter) providers.valueAt(i)).setHideFloor(hideFloor);
            }
        }
        notifyDataSetChanged();
    }
}
