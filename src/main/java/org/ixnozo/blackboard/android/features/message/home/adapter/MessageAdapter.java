/*
 * Adapts a list of Message objects to a RecyclerView that shows many different card layouts. The
 * base adapter asks resolveViewType for each row's integer type, chosen from the message's
 * category and from which media it carries. registerItemProvider builds the card providers that
 * draw those types, configures them and registers them with the base provider registry. Two
 * event-bus subscriptions keyed to the context keep the list fresh: one swaps in an updated
 * message by id, and the other redraws when audio playback status changes. Both are disposed when
 * the adapter is detached, and each provider's audio button opens a playlist dialog built from the
 * current rows.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.common.module.rx.DisposableManager;
import com.common.module.rx.RxBusUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.http.FavoriteDataResponse;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.features.message.common.model.MessageOther;
import org.ixnozo.blackboard.android.features.message.home.track.HomeAdapterListener;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.TextVideoMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeTextVideoCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.WeeklyMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AppletsMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ArticleMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ReplayLiveMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeTextImageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeTextProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeImageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.LiveMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.MessageOperationCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.OralPeriodEndCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.OralPeriodCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.OralTextImageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.OralTextProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.SystemCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.VideoCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.PunchEndCardProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.PunchProcessCardProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.QuestionnaireCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.RevokeCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.SchoolNoticeCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AchievementCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.SurveyEndProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.SurveyProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.TitleProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AudioMessageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AttachmentProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AudioCardProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ImageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.LinkProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.TextImageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.TextProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.TextVideoProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.VideoProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.UnknownProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ClassTextImageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ClassTextProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ImageMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.VideoMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeAudioCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.LinkMessageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.MessageAttachmentCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.ActivityMessageDelegate;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkMessageDelegate;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.MessageCardAdapter;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.EmptyPageItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.OralCalculationItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.TopicItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AttachmentItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.AudioItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkCardItem;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkImageCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkLinkCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkTextImageProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkTextProvider;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeVideoCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeLinkCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.NoticeAttachmentCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkTextVideoCard;
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.HomeworkVideoCard;
import org.ixnozo.blackboard.android.features.message.home.callback.MessageFilter;
import org.ixnozo.blackboard.android.features.message.spoken.adapter2.SpokenCardAdapter;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData;
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder;
import org.ixnozo.blackboard.android.utils.LogUtils;

/**
 * Multi-type message list adapter: each Message is mapped to a numeric view type by
 * resolveViewType, and the MessageCardAdapter providers built in registerItemProvider() render those types.
 */
public class MessageAdapter extends MultipleItemRvAdapter<Message, BaseViewHolder> {

    /**
     * Handed to every provider as its source tag in initItems, so it must be assigned before
     * finishInitialize triggers registration.
     */
    private String userId;

    /**
     * Holds the providers created by registerItemProvider, which appends on every call. The
     * initial capacity of 20 only presizes the list; one round adds 62 providers.
     */
    private List<MessageCardAdapter> items = new ArrayList<>(20);

    /**
     * Empty marker type, passed to each provider as its item delegate in initItems.
     */
    public interface AdapterCallback { }

    /**
     * Default delegate used by the constructor's registration round; setCallback replaces it and
     * runs another registration round.
     */
    private AdapterCallback callback = new HomeAdapterListener();
    /**
     * Stays null until setListener is called; initItems attaches it only when it is non-null.
     */
    private MessageFilter listener;

    /**
     * Created on the first audio tap in playAudio and reused for later taps.
     */
    private PlayListDialogHelper audioHelper;
    /**
     * Used as the key for both DisposableManager subscriptions, so the dispose call in
     * onDetachedFromRecyclerView drops them together; playAudio also hands it to the dialog
     * helper.
     */
    private Context context;

    /**
     * The base adapter calls this for each row, and the returned number selects the registered
     * provider that binds the row.
     */
    @Override
    protected int getViewType(Message o) {
        return resolveViewType((Message) o);
    }

    /**
     * The order of steps matters: context and userId are set first, then the update subscription,
     * then finishInitialize registers the providers, and finally the playback subscription is
     * added.
     */
    public MessageAdapter(Context context, List<Message> messageList, String uid) {
        super(messageList);
        this.context = context;
        this.userId = uid;

        // Listens for "UPDATE_MSG_LIST" events and matches the incoming message against the list
        // given to super by id; an event whose id matches no row changes nothing.
        DisposableManager.getInstance().add(context,
                RxBusUtils.getOrCreateSubject(this, "UPDATE_MSG_LIST", Message.class).subscribe((message) -> {
                    // update list.
                    if (messageList != null) {
                        // Linear scan, so each update event costs time in proportion to the list
                        // size.
                        for (int i = 0; i < messageList.size(); i++) {
                            Message msg = messageList.get(i);
                            if (message.getId().equals(msg.getId())) {
                                // The row is replaced in place and the whole list is redrawn, not
                                // just the changed position.
                                messageList.set(i, message);
                                notifyDataSetChanged();
                                // Stops at the first match, so if two rows share an id only the
                                // earlier one is updated.
                                break;
                            }
                        }
                    }
                }, LogUtils::logThrowable));

        // Runs the base setup, which in turn calls registerItemProvider() to register providers. userId is assigned
        // before this so initItems can hand it to each provider.
        finishInitialize();
        // Every "EXCHANGE_PLAYING_STATUS" event redraws all rows, whatever the event's payload, so
        // every visible card binds again after a playback change.
        DisposableManager.getInstance().add(context,
                RxBusUtils.getOrCreateSubject(context, "EXCHANGE_PLAYING_STATUS", AudioSourceHolder.class).subscribe(e -> {
                    notifyDataSetChanged();
                }, LogUtils::logThrowable));
    }

    /**
     * Applies the listener to providers that already exist; providers from later registration
     * rounds get it through initItems. Passing null leaves the previous listener on the providers,
     * because the null check skips them.
     */
    public void setListener(MessageFilter listener) {
        this.listener = listener;
        for (MessageCardAdapter item : items) {
            if (this.listener != null) {
                item.setLongClickListener(this.listener);
            }
        }
    }

    /**
     * Calls finishInitialize() again, which runs registerItemProvider() and appends a fresh set of providers to items. The old ones
     * stay in the list, so each call grows it.
     */
    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
        finishInitialize();
    }

    /**
     * Categories are tested top to bottom, and within each category the media checks are ordered
     * so that richer combinations win. Every branch assigns a type, so the initial 407 is always
     * replaced.
     */
    protected int resolveViewType(Message data) {
        int type = 407;

        // Worked examples for activity messages: content, video and images gives 210, because
        // video is tested first; content and images gives 209; link-only content with an
        // attachment gives 216; no content and no media falls to 208.
        if (data.getCategory() == Message.Category.ACTIVITY) {/* 活动 */
            if (data.hasContent() && data.hasVideo()) {
                // 动态 图文 + 视频，注意顺序
                type = 210;
            } else if (data.hasContent() && (data.hasAudio() || data.hasImages())) {
                // 动态 图文 + 录音
                type = 209;
            } else if (data.isContentHasLinkOnly() && data.hasAttachment()) {
                // The link-only checks come before the plain hasContent check, so link-only text
                // never reaches 208.
                type = 216;
            } else if (data.isContentHasLinkOnly()) {
                type = 214;
            } else if (data.hasContent()) {
                // 动态 文本
                type = 208;
            } else if (data.hasVideo()) {
                // 动态 录像
                type = 212;
            } else if (data.hasImages()) {
                // 动态 图片
                type = 211;
            } else if (data.hasAudio()) {
                // 动态 录音
                type = 213;
            } else if (data.hasAttachment()) {
                type = 216;
            } else {
                type = 208;
            }
        } else if (data.getCategory() == Message.Category.SURVEY
                || data.getCategory() == Message.Category.SURVEY_MESSAGE) {
            // An expiry time of zero or less means no expiry. For example, an expiry of 1000 ms is
            // already in the past, so it gives 305; an expiry of 0 always gives 304.
            if (data.getMessageExpireTime() > 0 && data.getMessageExpireTime() < System.currentTimeMillis()) {
                type = 305;
            } else {
                type = 304;
            }
        } else if (data.getCategory() == Message.Category.TOPIC_MESSAGE) { /* 话题  - same as activity */
            // Topics follow the same order of checks as activities, mapped to 201–207 and 215.
            if (data.hasContent() && data.hasVideo()) {// 话题 图文 + 视频，注意顺序
                type = 203;
            } else if (data.hasContent() && (data.hasAudio() || data.hasImages())) {
                // 话题 图文 + 录音
                type = 202;
            } else if (data.isContentHasLinkOnly() && data.hasAttachment()) {
                type = 215;
            } else if (data.isContentHasLinkOnly()) {
                type = 207;
            } else if (data.hasContent()) {
                // 话题 文本
                type = 201;
            } else if (data.hasVideo()) {
                // 话题 录像
                type = 205;
            } else if (data.hasImages()) {
                // 话题 图片
                type = 204;
            } else if (data.hasAudio()) {
                // 话题 录音
                type = 206;
            } else if (data.hasAttachment()) {
                type = 215;
            } else {
                type = 201;
            }
        } else if (data.getCategory() == Message.Category.NOTICE_MESSAGE || data.getCategory() == Message.Category.REGISTRATION_NOTICE) { /* 通知 */
            // Notice and registration-notice messages follow the same order of checks, mapped to
            // 101–107 and 109.
            if (data.hasContent() && data.hasVideo()) {
                type = 103;
            } else if (data.hasContent() && (data.hasAudio() || data.hasImages())) {
                type = 102;
            } else if (data.isContentHasLinkOnly() && data.hasAttachment()) {
                type = 109;
            } else if (data.isContentHasLinkOnly()) {
                type = 107;
            } else if (data.hasContent()) {
                type = 101;
            } else if (data.hasVideo()) {
                type = 105;
            } else if (data.hasImages()) {
                type = 104;
            } else if (data.hasAudio()) {
                type = 106;
            } else if (data.hasAttachment()) {
                type = 109;
            } else {
                type = 101;
            }
        } else if (data.getCategory() == Message.Category.HOMEWORK_MESSAGE) { /* 作业 */
            // Expiry overrides all media checks: an expired homework message is always 225,
            // whatever it contains.
            boolean isHwExpire = false;
            if (data.getMessageExpireTime() > 0 && data.getMessageExpireTime() < System.currentTimeMillis()) {
                isHwExpire = true;
            }
            if (isHwExpire) {// 作业
                type = 225;
            } else {
                // Video is checked before images, so homework with content, images and video gets
                // 219 rather than 218.
                if (data.hasContent() && data.hasVideo()) {
                    type = 219;
                } else if (data.hasContent() && data.hasImages()) {
                    type = 218;
                } else if (data.hasContent() && data.hasAudio()) {
                    type = 218;
                } else if (data.isContentHasLinkOnly() && data.hasAttachment()) {
                    type = 224;
                } else if (data.isContentHasLinkOnly()) {
                    type = 223;
                } else if (data.hasContent()) {
                    type = 217;
                } else if (data.hasImages() || data.hasVideo() && data.hasAudio()) {
                    type = 220;
                } else if (data.hasVideo()) {
                    type = 221;
                } else if (data.hasAudio()) {
                    type = 222;
                } else if (data.hasAttachment()) {
                    type = 224;
                } else if (data.getHomeworkView() != null) {
                    Homework.Type hwType = data.getHomeworkView().getHomeworkType();
                    if (hwType == Homework.Type.TESTPAPER) {
                    }
                    type = 217;
                } else {
                    type = 217;
                }
            }
        } else if (data.getCategory() == Message.Category.ORAL_CALCULATION_MESSAGE) { // 口算卡消息
            // Images count only together with content; an oral calculation message with images but
            // no text is still 601.
            if (data.hasContent() && data.hasImages()) {
                type = 602;
            } else if (data.hasContent()) {
                type = 601;
            } else {
                type = 601;
            }
        } else if (data.getCategory() == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE) { // 口算有奖消息
            // Uses the same expiry rule as surveys: a positive expiry time in the past gives 604,
            // and anything else gives 603.
            boolean isHwExpire = false;
            if (data.getMessageExpireTime() > 0 && data.getMessageExpireTime() < System.currentTimeMillis()) {
                isHwExpire = true;
            }
            if (isHwExpire) {// 有奖口算已结束消息
                type = 604;
            } else {
                type = 603;
            }
        } else if (data.isPunchCard()) { /* 有奖打卡 */
            boolean isExpire = false;
            if (data.getMessageExpireTime() > 0 && data.getMessageExpireTime() < System.currentTimeMillis()) {
                isExpire = true;
            }
            // Either the punch card's own forward-end flag or an expired message time is enough to
            // show the ended card, 302.
            if (data.getPunchcard().isForwardEnd() || isExpire) {
                type = 302;
            } else {
                type = 301;
            }
        } else if (data.getCategory() == Message.Category.POST_MESSAGE) {
            type = 401;
        } else if (data.getCategory() == Message.Category.POST_VIDEO_MESSAGE) {
            type = 407;
        } else if (data.getCategory() == Message.Category.NEWS_WEEKLY) {
            // Notice extras marked as WEEKLY or XP give 403, and every other news-weekly message
            // gives 402.
            type = isNewsWeekly(data) ? 403 : 402;
        } else if (data.getCategory() == Message.Category.QUESTIONNAIRE) {
            type = 404;
        } else if (data.getCategory() == Message.Category.SCORE_NOTICE) {
            type = 405;
        } else if (data.getCategory() == Message.Category.SCHOOL_NOTICE) {
            type = 108;
        } else if (data.getCategory() == Message.Category.APPLETS_MESSAGE) {
            type = 406;
        } else if (data.getCategory() == Message.Category.HOMEWORK_AISPEECH_MESSAGE){
            type = 701;
        } else if(data.getCategory() == Message.Category.DEFAULT) {
            // Starts at 100 and is refined only for MessageOther rows whose otherType is one of
            // the three markers below; other DEFAULT messages stay 100.
            type = 100;
            if(data instanceof MessageOther){
                MessageOther other = (MessageOther)data;
                if(StringUtils.equalsNullSafe(other.getOtherType(), "MSG_TITLE")) {
                    type = 900;
                } else if(StringUtils.equalsNullSafe(other.getOtherType(), "MSG_EMPTY_PAGE")){
                    type = 901;
                } else if(StringUtils.equalsNullSafe(other.getOtherType(), "MSG_REVOKE")){
                    type = 902;
                }
            }
        } else if(data.getCategory() == Message.Category.LIVE_MESSAGE) {
            // A live status of 2 gives 501, and any other status gives 502.
            type = data.getLive().getStatus() == 2 ? 501 : 502;
        } else if(data.getCategory() == Message.Category.OPT_CARD_MESSAGE) {
            type = 407;
        } else {
            // Any category not tested above renders as 100, the same type as a plain DEFAULT
            // message.
            type = 100;
        }

        return type;
    }

    private boolean isNewsWeekly(Message data) {

        // A missing notice or missing extras means not weekly, so the row gets 402 instead of
        // throwing.
        if (data.getNotice() == null || data.getNotice().getExtras() == null) {
            return false;
        }
        Extras extra = data.getNotice().getExtras();
        return extra.getMessageType().equals(FavoriteDataResponse.CollectionType.WEEKLY.getValue()) ||
                extra.getMessageType().equals(FavoriteDataResponse.CollectionType.XP.getValue());

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Disposes the subscriptions registered under context, so after detaching, the list no
        // longer reacts to either bus event.
        DisposableManager.getInstance().dispose(context);

    }

    /**
     * Called through finishInitialize, once from the constructor and again from each setCallback
     * call. Each call appends the same 62 providers, then configures and registers everything in
     * items, earlier rounds included.
     */
    @Override
    public void registerItemProvider() {
        items.add(new TextVideoProvider());
        items.add(new NoticeTextProvider());
        items.add(new NoticeTextImageProvider());
        items.add(new NoticeImageCard());
        items.add(new LiveMessageCard());
        items.add(new ArticleMessageCard());
        items.add(new AppletsMessageCard());
        items.add(new ReplayLiveMessageCard());
        items.add(new WeeklyMessageCard());
        items.add(new NoticeItem());
        items.add(new PunchEndCardProvider());
        items.add(new SurveyEndProvider());
        items.add(new AchievementCard());
        items.add(new LinkProvider());
        items.add(new ImageProvider());
        items.add(new TextImageProvider());
        items.add(new TextProvider());
        items.add(new AttachmentProvider());
        items.add(new AudioMessageProvider());
        items.add(new AudioCardProvider());
        items.add(new TitleProvider());
        items.add(new HomeworkCardItem());
        items.add(new AudioItem());
        items.add(new HomeworkImageCard());
        items.add(new HomeworkLinkCard());
        items.add(new TopicItem());
        items.add(new OralCalculationItem());
        items.add(new AttachmentItem());
        items.add(new EmptyPageItem());
        items.add(new SystemCard());
        items.add(new VideoCard());
        items.add(new VideoProvider());
        items.add(new PunchProcessCardProvider());
        items.add(new SchoolNoticeCard());
        items.add(new UnknownProvider());
        items.add(new HomeworkTextImageProvider());
        items.add(new SurveyProvider());
        items.add(new ClassTextImageProvider());
        items.add(new RevokeCard());
        items.add(new QuestionnaireCard());
        items.add(new TextVideoMessageCard());
        items.add(new NoticeTextVideoCard());
        items.add(new ClassTextProvider());
        items.add(new ImageMessageCard());
        items.add(new NoticeAudioCard());
        items.add(new LinkMessageCard());
        items.add(new MessageAttachmentCard());
        items.add(new HomeworkTextProvider());
        items.add(new ActivityMessageDelegate());
        items.add(new HomeworkMessageDelegate());
        items.add(new VideoMessageCard());
        items.add(new MessageOperationCard());
        items.add(new OralTextImageProvider());
        items.add(new OralTextProvider());
        items.add(new OralPeriodCard());
        items.add(new OralPeriodEndCard());
        items.add(new SpokenCardAdapter());
        items.add(new NoticeVideoCard());
        items.add(new NoticeLinkCard());
        items.add(new NoticeAttachmentCard());
        items.add(new HomeworkTextVideoCard());
        items.add(new HomeworkVideoCard());
        // Configuration runs before registration, so every provider already has its tag, delegate
        // and click handlers when the base adapter starts using it.
        initItems();
        // hand every provider to the base adapter's provider registry
        for (MessageCardAdapter item : items) {
            // Registers each provider object in items, including ones registered in an earlier
            // round.
            mProviderDelegate.registerProvider(item);
        }
    }

    /**
     * For each provider, sets the source tag to userId and the item delegate to the current
     * callback. It also attaches the long-click listener when one is set, and wires the audio
     * button to playAudio.
     */
    private void initItems() {
        for (MessageCardAdapter item : items) {
            item.setSourceTag(userId);
            item.setItemDelegate(callback);
            if (listener != null) {
                item.setLongClickListener(listener);
            }
            setClickListener(item);
        }
    }

    /**
     * The playlist is built from the current list data, mData, with the tapped message. The dialog
     * helper is created on first use and then reused.
     */
    private void playAudio(Message message) {
        // Builds the playlist from all current rows plus the tapped message; its items and index
        // are then handed to the dialog helper.
        PlaylistData playlist = AudioHelper.buildMessageAudioList(mData, message);
        if(audioHelper == null) {
            audioHelper = new PlayListDialogHelper(273);
        }
        audioHelper.setPlayData(context, playlist.getItems(), playlist.getIndex());
    }

    private void setClickListener(MessageCardAdapter item) {
        // Every provider's audio "more" click routes the bound message to playAudio, which casts
        // it to Message.
        item.setAudioMoreClickListener(((message, view) -> {
            playAudio((Message) message);
        }));
    }

    /**
     * Replaces one row and notifies with the message as payload, so RecyclerView can rebind that
     * position with a partial update instead of a full rebind.
     */
    public void updateMessage(int position, Message message) {
        mData.set(position, message);
        super.notifyItemChanged(position, message);
    }

    /**
     * Clears the current rows, copies in the new ones and redraws everything; an empty list leaves
     * the adapter with no rows.
     */
    public void replaceMessages(List<Message> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * New rows go at the end, but the whole list is redrawn rather than only the inserted range.
     */
    public void appendMessages(List<Message> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Asks every provider in items to release its audio, including providers added by repeated
     * registration rounds.
     */
    public void release() {
        for(MessageCardAdapter item : items){
            item.releaseAudio();
        }
    }
} // end MessageAdapter
