/*
 * Renders a private chat conversation in a RecyclerView, with sizing, audio playback and image
 * preview wired in. The constructor computes the content width and thumbnail size, lets the base
 * adapter register providers, configures the shared voice frame animation, and subscribes to
 * playing-status events that trigger a full refresh. Providers that receive this adapter can call
 * its ChatMessageListener methods to play or toggle audio and preview images. Click events from
 * service rows pass through inner forwarders to listeners that may be set at any later time, and
 * updatePlayState compares a row's audio with the AudioPlayerManager playing status.
 */
package org.ixnozo.blackboard.android.features.chat.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.common.module.rx.DisposableManager;
import com.common.module.rx.RxBusUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.RecommendedAction;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.features.chat.callback.MessageClickListener;
import org.ixnozo.blackboard.android.features.chat.message.provider.AttachmentProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.ImageMessageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.ImageMessageProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.ReceiveAttachmentHolder;
import org.ixnozo.blackboard.android.features.chat.message.provider.ReceiveImagesProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.ReceiveMessageProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.ReceiveVoiceProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.RevokeHolder;
import org.ixnozo.blackboard.android.features.chat.message.provider.RevokeMessageProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.RevokedMessageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.SendImageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.SendMessageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.SendTextImageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.SendVoiceHolder;
import org.ixnozo.blackboard.android.features.chat.message.provider.SendVoiceImageHolder;
import org.ixnozo.blackboard.android.features.chat.message.provider.SentTextProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.SentVideoProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.SentVoiceProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.ServiceContentProvider;
import org.ixnozo.blackboard.android.features.chat.message.provider.ServiceQuestionHolder;
import org.ixnozo.blackboard.android.features.chat.message.provider.ServiceTypingHolder;
import org.ixnozo.blackboard.android.features.chat.message.provider.TextMessageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.VideoMessageDelegate;
import org.ixnozo.blackboard.android.features.chat.message.provider.VoiceMessageDelegate;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder;
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Multi-type chat list adapter: each message maps to a view type code, and each code is rendered
 * by one provider registered in registerItemProvider().
 */
public class ChatAdapter extends MultipleItemRvAdapter implements ChatMessageListener {

    /**
     * Row actions handed to most providers in registerItemProvider; the adapter only passes this
     * listener on and never calls it itself.
     */
    public interface ChatActionListener {
        void onItemClick(PrivateChatMessage item);
        void onItemLongClick(PrivateChatMessage item);
        void onChildClick(int position, PrivateChatMessage item, View childView);
    }

    /**
     * Each item must be a PrivateChatMessage or the cast throws ClassCastException; the returned
     * code selects which registered provider renders the row.
     */
    @Override
    protected int getViewType(Object item) {
        return getMessageType((PrivateChatMessage) item);
    }

    /**
     * Computed once at construction from the app's screen width, so later width changes are not
     * reflected.
     */
    private final int contentWidth;
    private final int imageSize;
    private ChatActionListener actionListener;

    public ChatAdapter(Object owner,List<PrivateChatMessage> mData,
                       ChatActionListener actionListener) {
        // Field initializers such as innerListener, forwardListener and drawableHelper run right
        // after this super call, so they already exist when providers are registered.
        super(mData);
        // actionListener and imageSize are assigned before finishInitialize because
        // registerItemProvider reads both.
        this.actionListener=actionListener;
        // If dpToPx(122) gives 366 and dpToPx(10) gives 30 on a 1080 px wide app, contentWidth is
        // 1080 - 366 - 60 = 654.
        this.contentWidth=
                ContentUtils.getScreenWidthOfApp()- ContentUtils.dpToPx(122.0F)
                        - ContentUtils.dpToPx(10.0F)*2;
        // Three thumbnails share a row with two 5 dp gaps; with dpToPx(5) = 15 and contentWidth
        // 654, (654 - 30) / 3 = 208, integer division dropping any remainder.
        this.imageSize=(contentWidth
                - ContentUtils.dpToPx(5.0F) * 2) / 3;
        // finishInitialize() comes before initDrawables, so the frame helper is configured after the providers
        // are registered.
        finishInitialize();
        initDrawables(drawableHelper);
        // Every AudioSourceHolder posted on this owner's EXCHANGE_PLAYING_STATUS subject calls
        // notifyDataSetChanged, rebinding every row; errors are only logged. The subscription is
        // kept by DisposableManager under the same owner.
        DisposableManager.getInstance().add(owner, RxBusUtils
                .getOrCreateSubject(owner, "EXCHANGE_PLAYING_STATUS", AudioSourceHolder.class)
                .subscribe(event -> notifyDataSetChanged(), LogUtils::logThrowable));
    }


    /**
     * Received types use 1xx codes and sent types 2xx, paired by last digits such as 100 and 200
     * for video; 109 has no sent twin.
     */
    public static final int TYPE_MSG_VIDEO_RECEIVE=100;
    public static final int TYPE_MSG_VIDEO_SEND=200;
    public static final int TYPE_MSG_ATTACHMENT_RECEIVE=101;
    public static final int TYPE_MSG_ATTACHMENT_SEND=201;
    public static final int TYPE_MSG_SAIL_RECEIVE=109;


    /**
     * The last digit encodes the parts: 2 text, 3 audio, 4 images, 5 text and images, 6 text and
     * audio, 7 audio and images, 8 all three.
     */
    public static final int TYPE_MSG_TEXT_RECEIVE=102;
    public static final int TYPE_MSG_TEXT_AUDIO_RECEIVE=106;
    public static final int TYPE_MSG_TEXT_IMAGES_RECEIVE=105;
    public static final int TYPE_MSG_TEXT_AUDIO_IMAGES_RECEIVE=108;
    public static final int TYPE_MSG_AUDIO_RECEIVE=103;
    public static final int TYPE_MSG_AUDIO_IMAGES_RECEIVE=107;
    public static final int TYPE_MSG_IMAGES_RECEIVE=104;


    public static final int TYPE_MSG_TEXT_SEND=202;
    public static final int TYPE_MSG_TEXT_AUDIO_SEND=206;
    public static final int TYPE_MSG_TEXT_IMAGES_SEND=205;
    public static final int TYPE_MSG_TEXT_AUDIO_IMAGES_SEND=208;
    public static final int TYPE_MSG_AUDIO_SEND=203;
    public static final int TYPE_MSG_AUDIO_IMAGES_SEND=207;
    public static final int TYPE_MSG_IMAGES_SEND=204;

    /**
     * The 300 codes ignore the sender and are chosen before any content test in getMessageType.
     */
    public static final int TYPE_MSG_REVOKE=300;

    public static final int TYPE_MSG_SERVICE_HUMAN=301;
    public static final int TYPE_MSG_SERVICE_QUESTION_LIST=302;
    public static final int TYPE_MSG_SERVICE_AI_TYPING=303;
    public static final int TYPE_MSG_SERVICE_AI=304;

    /**
     * Checks run in fixed precedence: revoked, video, attachments, recommended action or feedback,
     * the four service flags, then the text, audio and image combination; the first match wins, so
     * a revoked message with a video gets 300.
     */
    protected int getMessageType(PrivateChatMessage msg) {

        if (msg.isRevoked()) {
            return TYPE_MSG_REVOKE;
        }

        if (msg.getVideo()!=null){
            return msg.isFromMyself()?TYPE_MSG_VIDEO_SEND:TYPE_MSG_VIDEO_RECEIVE;
        }

        if (msg.getAttachments()!=null && !msg.getAttachments().isEmpty()){
            return msg.isFromMyself()?TYPE_MSG_ATTACHMENT_SEND:TYPE_MSG_ATTACHMENT_RECEIVE;
        }

        // Returns 109 for sent and received messages alike; Extras without a recommended action
        // does not qualify unless isNeedFeedback is true.
        if ((msg.getExtras()!=null && msg.getExtras().getRecommendedAction()!=null) ||
                msg.isNeedFeedback()){
             return TYPE_MSG_SAIL_RECEIVE;
        }

        // Service flags are tested in this order, so a message flagged both human and AI service
        // gets 301, not 304.
        if (msg.isHumanService()){
            return TYPE_MSG_SERVICE_HUMAN;
        }
        if (msg.isAIService()){
            return TYPE_MSG_SERVICE_AI;
        }
        if (msg.isQuestionList()){
            return TYPE_MSG_SERVICE_QUESTION_LIST;
        }
        if (msg.isAIServiceTyping()){
            return TYPE_MSG_SERVICE_AI_TYPING;
        }

        String content=msg.getContent();
        Audio audio=msg.getAudio();
        List<Image> imgs= msg.getImages();

        Extras.ExtrasLink extrasLink=null;
        if (msg.getExtras()!=null){
            extrasLink=msg.getExtras().getHeightLink();
        }

        // A link counts as text only when both its title and URL are non-empty; either one missing
        // leaves hasValidUrl false.
        boolean hasValidUrl = extrasLink != null &&
                StringUtils.isNotEmpty(extrasLink.getTitle()) &&
                StringUtils.isNotEmpty(extrasLink.getUrl());

        // E.g. my own message with content "hi", audio with a non-empty id and two images returns
        // 208; with no images it returns 206.
        if (StringHelper.isNotEmpty(content) ||hasValidUrl) {
            // Audio counts only when its id is non-empty, so an Audio object without one is
            // treated as no audio.
            if (audio!=null && StringHelper.isNotEmpty(audio.getId())){
                if (imgs==null || imgs.isEmpty()){
                    return msg.isFromMyself()?TYPE_MSG_TEXT_AUDIO_SEND:TYPE_MSG_TEXT_AUDIO_RECEIVE;
                }else{
                    return msg.isFromMyself()?TYPE_MSG_TEXT_AUDIO_IMAGES_SEND:TYPE_MSG_TEXT_AUDIO_IMAGES_RECEIVE;
                }
            }else if (imgs!=null && !imgs.isEmpty()){
                return msg.isFromMyself()?TYPE_MSG_TEXT_IMAGES_SEND:TYPE_MSG_TEXT_IMAGES_RECEIVE;
            }else{
                return msg.isFromMyself()?TYPE_MSG_TEXT_SEND:TYPE_MSG_TEXT_RECEIVE;
            }
        }else{
            // E.g. a received message with no text, an audio lacking an id and one image returns
            // 104, since that audio is ignored.
            if (audio!=null && StringHelper.isNotEmpty(audio.getId())){
                if (imgs==null || imgs.isEmpty()){
                    return msg.isFromMyself()?TYPE_MSG_AUDIO_SEND:TYPE_MSG_AUDIO_RECEIVE;
                }else{
                    return msg.isFromMyself()?TYPE_MSG_AUDIO_IMAGES_SEND:TYPE_MSG_AUDIO_IMAGES_RECEIVE;
                }
            }else if (imgs!=null && !imgs.isEmpty()){
                return msg.isFromMyself()?TYPE_MSG_IMAGES_SEND:TYPE_MSG_IMAGES_RECEIVE;
            }
        }
        // Reached when there is no text, no usable audio and no images, e.g. a message with every
        // field empty, which then gets a text row.
        return msg.isFromMyself()?TYPE_MSG_TEXT_SEND:TYPE_MSG_TEXT_RECEIVE;
    }


    /**
     * Registers 24 providers; the base adapter picks one per item by the code getMessageType
     * returns, so a new code needs a matching provider here. Providers given imageSize lay out
     * thumbnails, and those given this adapter also reach its ChatMessageListener methods.
     */
    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new VideoMessageDelegate(actionListener));
        mProviderDelegate.registerProvider(new ReceiveAttachmentHolder(actionListener));
        mProviderDelegate.registerProvider(new TextMessageDelegate(actionListener));
        mProviderDelegate.registerProvider(new ReceiveVoiceProvider(actionListener,this));
        mProviderDelegate.registerProvider(new ImageMessageProvider(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new VoiceMessageDelegate(actionListener,this));
        mProviderDelegate.registerProvider(new ImageMessageDelegate(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new ReceiveImagesProvider(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new ReceiveMessageProvider(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new SentVideoProvider(actionListener));
        mProviderDelegate.registerProvider(new AttachmentProvider(actionListener));
        mProviderDelegate.registerProvider(new SentTextProvider(actionListener));
        mProviderDelegate.registerProvider(new SendVoiceHolder(actionListener,this));
        mProviderDelegate.registerProvider(new SendImageDelegate(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new SentVoiceProvider(actionListener,this));
        mProviderDelegate.registerProvider(new SendTextImageDelegate(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new SendVoiceImageHolder(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new SendMessageDelegate(imageSize,actionListener,this));
        mProviderDelegate.registerProvider(new RevokeMessageProvider());
        mProviderDelegate.registerProvider(new RevokeHolder());
        mProviderDelegate.registerProvider(new RevokedMessageDelegate());
        // Service rows get innerListener and forwardListener rather than the nullable fields, so
        // listeners set later through the setters still receive their clicks.
        mProviderDelegate.registerProvider(new ServiceContentProvider(actionListener,innerListener));
        mProviderDelegate.registerProvider(new ServiceQuestionHolder(forwardListener));
        mProviderDelegate.registerProvider(new ServiceTypingHolder());
    }


    /**
     * Full rebind of every row, with no diffing.
     */
    public void refresh(){
        notifyDataSetChanged();
    }


    /**
     * Passes the whole list and the message at index to AudioHelper, then plays the loaded audios
     * through one lazily created AudioPlayHelper.
     */
    @Override
    public void playAudioAt(int index) {
        // Indices at or past the end are ignored; e.g. index 5 on a five-message list returns at
        // once.
        if (index>=mData.size()){
            return;
        }
        AudioHelper.loadPrivateChatAudios(
                mData,
                (PrivateChatMessage) mData.get(index), audios->{
                    // Created on first use and reused, so all playback started from this adapter
                    // shares one helper.
                    if (audioHelper==null){
                        audioHelper= new AudioPlayHelper();
                    }
                    audioHelper.playWrapper(mContext,audios);
                });
    }

    private AudioPlayHelper audioHelper;


    @Override
    public void toggleAudio(PrivateChatMessage item, ImageView playView) {
        // indexOf compares with equals and gives -1 once the message has left the list; then
        // nothing plays and only an error is logged.
        int position=mData.indexOf(item);
        Audio audio=item.getAudio();

        if (position!=-1 && audio!=null){
            // preload is keyed by message id and audio id; the PlaybackHost receives the row
            // position, and its start and stop hooks move the shared frame animation onto or off
            // this playView before refreshing every row.
            AudioPlayerManager.getInstance().preload(mContext,
                    item.getId(),audio.getId(),new PlaybackHost(position) {
                        @Override
                        public void onStart() {
                            // The shared helper is attached to whichever play icon starts, so only
                            // one icon animates frames at a time.
                            drawableHelper.attachTo(playView);
                            notifyDataSetChanged();
                        }

                        @Override
                        protected void onStop() {
                            drawableHelper.detachFrom(playView);
                            notifyDataSetChanged();
                        }
                    });

        }else{
            LogUtils.logError("param wrong:position="+position+" or "
                    +"playView = null"
                    +" or audio = null"
                    +" || "+"mContext instanceof Activity is wrong");
        }
    }

    /**
     * A row animates only when the player's current source equals the cache key built for this
     * audioId; no status, no source or another source stops the animation.
     */
    @Override
    public void updatePlayState(ImageView view, String audioId) {
        AudioSourceHolder playingStatus=AudioPlayerManager.getInstance().getPlayingStatus();
        if (playingStatus!=null && playingStatus.getSource()!=null &&
                playingStatus.getSource().equals(
                        AudioHelper
                                .buildCacheKey(mContext,audioId)))
        {
            VoiceAnimHelper.startAnimation(view);
        }else{
            VoiceAnimHelper.stopAnimation(view);
        }
    }

    /**
     * Opens the pager at the image whose getOriginal value matches the tapped one, compared
     * null-safely with TextUtils.equals; tapping the second of three images opens at position 1.
     */
    @Override
    public void previewImage(PrivateChatMessage item,Image image) {
        List<Image> images=item.getImages();
        // Stays 0 when no image matches, so the pager opens at the first image.
        int position=0;
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.equals(images.get(i).getOriginal(), image.getOriginal())) {
                position=i;
                break;
            }
        }
        ImagePagerActivity.startAtWithOptions(
                mContext,
                item.getImages(),
                position,
                R.drawable.img_party_logo, 1);
    }


    /**
     * Set after construction; null until setClickListener is called.
     */
    private MessageClickListener clickListener;

    public void setClickListener(MessageClickListener listener){
       this.clickListener=listener;
    }

    /**
     * Reads clickListener at click time, so clicks arriving while it is null are dropped.
     */
    private MessageClickListener innerListener= new MessageClickListener() {
        @Override
        public void onMessageClick(View view, PrivateChatMessage item, int position) {
            if (clickListener!=null) clickListener.onMessageClick(view,item,position);
        }

        @Override
        public void onTextClick(View view, int position, PrivateChatMessage item, String textUrl) {
            if (clickListener!=null) clickListener.onTextClick(view,position,item,textUrl);
        }

        @Override
        public void onActionClick(View view, int position, PrivateChatMessage item, RecommendedAction action) {
            if (clickListener!=null) clickListener.onActionClick(view,position,item,action);
        }
    };

    /**
     * Set after construction; forwardListener reads it at click time.
     */
    private ItemClickListener<String> extraClickListener;

    public void setExtraClickListener(ItemClickListener<String> listener){
        this.extraClickListener=listener;
    }


    /**
     * Forwards service question clicks to extraClickListener when set, dropping them while it is
     * null.
     */
    private ItemClickListener<String> forwardListener=(view, position, item)->{
        if (extraClickListener!=null) extraClickListener.onItemClick(view,position,item);
    };


    /**
     * One frame helper shared by every row; toggleAudio attaches it to the play icon that starts
     * and detaches it on stop.
     */
    private FrameAnimationHelper drawableHelper= new FrameAnimationHelper();


    /**
     * Hands the helper every voice frame plus the last frame as a separate argument, e.g. index 2
     * of three frames.
     */
    private void initDrawables(FrameAnimationHelper drawableHelper) {

        List<Drawable> drawables= VoiceAnimHelper.getVoiceFrames();
        drawableHelper.setFrames(
                drawables.get(Math.max(0,drawables.size()-1)),
                drawables
        );
    }

    private boolean isPlaying=false;
}
