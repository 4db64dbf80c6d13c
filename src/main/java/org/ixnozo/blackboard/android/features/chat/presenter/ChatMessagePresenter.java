/*
 * Keeps the in-memory message list for one private chat and feeds it to a PrivateChattingView.
 * New-message batches from PrivateChatFacade are merged into the list. Older history is paged in
 * from local storage first, and from the server once the local store runs short. After every
 * change the list is de-duplicated by id, sorted by timestamp and given read status before the
 * view is redrawn. Pending input (text, attachment, images, audio) is gathered through setters and
 * turned into a PrivateChatMessage by sendMessage. Several other methods start single facade
 * requests and publish their results through LiveData.
 */
package org.ixnozo.blackboard.android.features.chat.presenter;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.common.module.AppExecutors;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.Sorter;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.Action;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.http.packet.privatechat.PrivateChatHistoryMessagePacket;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.media.FileDescriber;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.privatechat.TeacherAiContent;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.present.PrivateChatBatch;
import com.ixravel.logic.present.UpdateNewMessageModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.features.chat.view.PrivateChattingView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ChatMessagePresenter extends BasePresenter<PrivateChattingView> {

    /**
     * Each emitted Integer becomes the page length for loadHistory, which then runs on the main
     * thread.
     */
    private final PublishSubject<Integer> loadTrigger = PublishSubject.create();

    public ChatMessagePresenter(PrivateChattingView view) {
        super(view);
        // The new-message subscription is kept through addRequests, alongside the presenter's
        // other requests.
        addRequests(PrivateChatFacade.getInstance().observeNewMessages().subscribe(new ValueListener.ValueListenerBase<UpdateNewMessageModel>() {
            @Override
            public void onValue(UpdateNewMessageModel model) {
                onNewMessageUpdate(model.getPrivateChat());
            }
        }));

        // History loads requested through the trigger are throttled to one per second
        addDisposable(loadTrigger.throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadHistory));
    }

    /**
     * Merges the batch's messages for the current chat partner into the list, matching them by id.
     * When nothing changed but the batch carries a positive version, read marks are still advanced
     * and showNoMore is posted 100 ms later.
     */
    private void onNewMessageUpdate(PrivateChatBatch batch) {
        if (!getView2().isPresent() || batch == null) {
            return;
        }
        if (getView2().get().getCurrentUser() == null) {
            return;
        }
        boolean changed = ContentUtils.mergeList(batch.messagesFor(getView2().get().getCurrentUser().getId()), batch.getConversationIds(),
                messages, (c, o) -> c.getId().equals(o.getId()), MessageContent::getId, null, null);
        if (changed) {
            sortMessages(messages);
            markRead(batch.getVersion());
            getView2().get().showMessages(messages, false, false);
        } else if (batch.getVersion() > 0) {
            markRead(batch.getVersion());
            ContentUtils.postDelayed2(() -> {
                if (getView2().isPresent()) {
                    getView2().get().showNoMore();
                }
            }, 100);
        }
    }

    /**
     * Stays true until the local store returns an empty or short page. After that, loadHistory
     * goes straight to the server; nothing here sets it back to true.
     */
    private boolean hasMoreHistory = true;
    /**
     * Kept sorted oldest first, so index 0 holds the oldest message. Its timestamp is the cursor
     * for the next page of history.
     */
    private List<PrivateChatMessage> messages = new ArrayList<>();
    private FileDescriber attachment;
    private String attachmentPath;
    private String content;
    private List<AlbumImage> images = new ArrayList<>();
    private RecordFile audioRecord;
    /**
     * A one-shot flag. Setting it to false keeps text, images and audio after the next send;
     * sendMessage then resets it to true.
     */
    private boolean clearAfterSend = true;

    /**
     * Filled by reloadPage and exposed through disposeAll.
     */
    private MutableLiveData<BooleanResponse> sendResult = new MutableLiveData<>();
    /**
     * Filled by getDisposables and exposed through getRecallResult.
     */
    private MutableLiveData<BooleanResponse> recallResult = new MutableLiveData<>();
    /**
     * Filled by unregisterEvents and exposed through getAiContent.
     */
    private MutableLiveData<TeacherAiContent> aiContent = new MutableLiveData<>();

    public void setAttachment(FileDescriber attachment) {
        this.attachment = attachment;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Copies the entries into the presenter's own list, so later changes to the caller's list do
     * not affect it.
     */
    public void setImages(List<AlbumImage> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    public void setAudioRecord(RecordFile audioRecord) {
        this.audioRecord = audioRecord;
    }

    /**
     * Positions outside the list are ignored. The facade receives a copy of the message, not the
     * instance the list holds.
     */
    public void resendMessage(int position, boolean refresh) {
        if (position >= 0 && position < messages.size()) {
            PrivateChatFacade.getInstance().revokeMessage(messages.get(position).copy(), refresh);
        }
    }

    /**
     * Loads one page of history older than the current oldest message, or the newest page when the
     * list is empty. The local read runs on the AppExecutors scheduler and the result is handled
     * on the main thread. With length 20: an empty local page switches to the server from the same
     * cursor. A page of 7 is prepended and shown, then the server is asked for more before the new
     * oldest timestamp. A full page of 20 leaves the next call reading locally again.
     */
    public void loadHistory(int length) {
        if (!getView2().isPresent()) {
            return;
        }
        if (getView2().get().getCurrentUser() == null) {
            return;
        }
        boolean fresh = messages.isEmpty();
        String userId = getView2().get().getCurrentUser().getId();
        // A timestamp of 0 is the cursor used for the first page.
        long before = fresh ? 0 : messages.get(0).getTimestamp();
        if (hasMoreHistory) {
            if (getView2().isPresent()) {
                addDisposable(Observable.<List<PrivateChatMessage>>create(emitter ->
                                emitter.onNext(PrivateChatFacade.getInstance().loadLocalMessages(userId, before, length)))
                        .subscribeOn(AppExecutors.getScheduler())
                        .filter(messages -> getView2().isPresent())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(messages -> {
                            if (getView2().isPresent()) {
                                if (messages.isEmpty()) {
                                    hasMoreHistory = false;
                                    // The lambda parameter shadows the field here, so
                                    // this.messages is the presenter's list and messages is the
                                    // page just read.
                                    requestHistory(length, fresh, fresh ? 0 : this.messages.get(0).getTimestamp());
                                } else {
                                    this.messages.addAll(0, messages);
                                    sortMessages(this.messages);
                                    markRead(0);
                                    getView2().get().refreshList();
                                    getView2().get().showMessages(this.messages, fresh, true);
                                    // A page shorter than requested means the local store is used
                                    // up, so the rest comes from the server.
                                    if (messages.size() < length) {
                                        hasMoreHistory = false;
                                        requestHistory(length, false, this.messages.get(0).getTimestamp());
                                    }
                                }
                            }
                        }, e -> {
                            if (getView2().isPresent()) {
                                getView2().get().refreshList();
                            }
                        }));
            }
        } else {
            requestHistory(length, fresh, fresh ? 0 : this.messages.get(0).getTimestamp());
        }
    }

    /**
     * Walks from newest to oldest. The limit starts at the larger of the partner's read cursor and
     * the given version, and every incoming message raises it to its own timestamp. Sent messages
     * at or below the limit move to READ. Example: cursor 100, version 0, own messages at 150 and
     * 50, and an incoming one at 120. The message at 150 stays unread, 120 raises the limit to
     * 120, and 50 becomes READ.
     */
    private void markRead(long version) {
        if (!getView2().isPresent()) {
            return;
        }
        String userId = getView2().get().getCurrentUser().getId();
        long until = Math.max(PrivateChatFacade.getInstance().getOppositeReadCursor(userId), version);
        for (int i = messages.size() - 1; i >= 0; --i) {
            PrivateChatMessage message = messages.get(i);
            if (!message.isFromMyself()) {
                until = Math.max(message.getTimestamp(), until);
            }
            if (message.getTimestamp() <= until && (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED
                    || message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED)) {
                message.setStatus(PrivateChatMessage.Status.READ);
            }
        }
    }

    /**
     * Fetches a server page of length messages older than from, where 0 is used for the first
     * page. An empty page only shows the empty state. Otherwise the page is prepended, sorted,
     * read-marked and shown. The empty state is also shown when the server reports no more pages.
     * Errors only refresh the list.
     */
    private void requestHistory(int length, boolean fresh, long from) {
        addRequests(PrivateChatFacade.getInstance().fetchHistory(getView2().get().getCurrentUser().getId(), from, length)
                .subscribe(new ValueListener.ValueListenerBase<PrivateChatHistoryMessagePacket.ResponseData>() {
                    @Override
                    public void onValue(PrivateChatHistoryMessagePacket.ResponseData data) {
                        if (!getView2().isPresent()) {
                            return;
                        }
                        List<PrivateChatMessage> history = data.getMessages();
                        if (history.isEmpty()) {
                            getView2().get().showEmpty();
                            return;
                        }
                        messages.addAll(0, history);
                        sortMessages(messages);
                        markRead(0);
                        getView2().get().refreshList();
                        getView2().get().showMessages(messages, fresh, true);
                        if (!data.isHasMore()) {
                            getView2().get().showEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView2().isPresent()) {
                            getView2().get().refreshList();
                        }
                    }
                }));
    }

    /**
     * The message is handed to sendMessage only when ContentUtils.checkMediaCached accepts it;
     * otherwise nothing is sent.
     */
    public void recallMessage(PrivateChatMessage message) {
        if (ContentUtils.checkMediaCached(message)) {
            addRequests(PrivateChatFacade.getInstance().sendMessage(message));
        }
    }


    /**
     * Only checks the pending input and prepares the view; building and sending happen in
     * sendMessage. With no input, a toast is shown and nothing else happens.
     */
    public void onSendClick() {
        if (!hasInput(attachment, attachmentPath, content, images, audioRecord)) {
            ToastHelper.show(R.string.common_msg_null_tips);
            return;
        }
        if (!getView2().isPresent()) {
            return;
        }
        if (getView2().get().getMessageView() != null) {
            getView2().get().getMessageView().setVisibility(View.GONE);
        }
        if (audioRecord != null) {
            AudioPlayerManager.getInstance().destroy();
        }
        if (attachment == null && attachmentPath == null) {
            getView2().get().hideLoading();
        }
    }

    /**
     * Builds a message from the pending input, sends it through recallMessage, then clears the
     * input.
     */
    public void sendMessage(User user) {
        assert user != null;
        // Any attachment makes this a document message. Images and audio are then left off, even
        // when they are pending.
        boolean isDoc = attachmentPath != null || attachment != null;
        PrivateChatMessage message = new PrivateChatMessage();
        message.setSender(Myself.get().toUser());
        message.setContent(content);
        message.setConversationId(user.getId());

        List<MessageAttachment> attachments = new ArrayList<>();
        if (attachment != null) {
            attachments.add(ContentUtils.toMessageAttachment(attachment));
        }
        if (attachmentPath != null) {
            attachments.add(ContentUtils.toMessageAttachmentFromPath(attachmentPath));
        }
        message.setAttachments(attachments);
        if (!isDoc) {
            if (images != null && !images.isEmpty()) {
                List<Image> imgList = new ArrayList<>();
                for (AlbumImage albumImage : images) {
                    File file = new File(albumImage.getPath());
                    Image image = ContentUtils.toImage(file);
                    // Size in kilobytes by integer division, so a 5000-byte file records 4.
                    image.setSize(file.length() / 1024L);
                    image.setCompressed(!albumImage.isOriginal());
                    imgList.add(image);
                }
                message.setImages(imgList);
            }
            message.setAudio(ContentUtils.toAudio(audioRecord));
        }

        // Checks again after building, since the built message may hold nothing, for example
        // whitespace-only text with no other content.
        if (!isSendable(message)) {
            ToastHelper.show(R.string.common_msg_null_tips);
            return;
        }

        recallMessage(message);
        getView2().get().showChatListError();
        // The attachment fields are always cleared. Text, images and audio are cleared only when
        // clearAfterSend is set.
        this.attachment = null;
        this.attachmentPath = null;
        if (this.clearAfterSend) {
            getView2().get().hideLoading();
            if (images != null) {
                images.clear();
            }
            audioRecord = null;
            attachmentPath = null;
            content = null;
        }
        // Restores the default, so a false value covers only a single send.
        clearAfterSend = true;
    }

    public void setClearAfterSend(boolean clearAfterSend) {
        this.clearAfterSend = clearAfterSend;
    }

    /**
     * True when the message carries an attachment, non-blank text, an image or audio.
     */
    private boolean isSendable(PrivateChatMessage message) {
        if ((message.getAttachments() != null && message.getAttachments().size() > 0)
                || (message.getContent() != null && StringHelper.isNotBlank(message.getContent().trim()))
                || (!message.getImages().isEmpty())
                || (message.getAudio() != null)) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isSendable, but applied to the raw inputs; text that trims to blank counts as
     * no input.
     */
    private boolean hasInput(FileDescriber attachment,
                             String attachmentPath,
                             String text,
                             List<AlbumImage> images,
                             RecordFile audioRecord) {
        if (attachment != null || attachmentPath != null) {
            return true;
        }
        if ((text != null) && StringHelper.isNotBlank(text.trim())) return true;
        if ((images != null) && (images.size() > 0)) return true;
        if (audioRecord != null) return true;
        return false;
    }

    /**
     * Duplicates by id are removed before sorting by ascending timestamp. This keeps index 0 as
     * the oldest message, which the history cursors rely on.
     */
    private void sortMessages(List<PrivateChatMessage> messages) {
        ContentUtils.removeDuplicates(messages, (Transformer<MessageContent, String>) MessageContent::getId);
        Sorter.sort(messages, getTimestampComparator());
    }

    private Comparator<PrivateChatMessage> getTimestampComparator() {
        return (m1, m2) -> Long.compare(m1.getTimestamp(), m2.getTimestamp());
    }

    /**
     * Asks the facade to switch the conversation to human service and posts the response to
     * sendResult.
     */
    public void reloadPage(String conversationId) {
        addRequests(PrivateChatFacade.getInstance().switchToHumanService(conversationId)
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        sendResult.setValue(response);
                    }
                }));
    }

    /**
     * Null or empty ids are ignored; otherwise the facade's loadQuestionsFor is called for the
     * conversation.
     */
    public void deleteConversation(String conversationId) {
        if (StringUtils.isNotEmpty(conversationId)) {
            PrivateChatFacade.getInstance().loadQuestionsFor(conversationId);
        }
    }

    /**
     * Null or empty ids are ignored; otherwise the question list is handed to the facade's
     * saveQuestionList.
     */
    public void syncMessageIds(String conversationId, List<String> questions) {
        if (StringUtils.isNotEmpty(conversationId)) {
            PrivateChatFacade.getInstance().saveQuestionList(conversationId, questions);
        }
    }

    /**
     * Fetches the password status and posts the response to recallResult.
     */
    public void getDisposables() {
        addRequests(ClassroomUserFacade.getInstance().getPasswordStatus()
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        recallResult.setValue(response);
                    }
                }));
    }

    /**
     * Fetches the teacher AI content and posts it to aiContent.
     */
    public void unregisterEvents() {
        addRequests(PrivateChatFacade.getInstance().fetchTeacherAiContent()
                .subscribe(new ValueListener.ValueListenerBase<TeacherAiContent>() {
                    @Override
                    public void onValue(TeacherAiContent content) {
                        aiContent.setValue(content);
                    }
                }));
    }

    /**
     * Lets only one retryMessage request run at a time. It is cleared on both value and error, so
     * a failed request does not block later ones.
     */
    private boolean requesting = false;

    public void retryMessage(PrivateChatMessage message, int sendType) {
        if (requesting) {
            return;
        }
        requesting = true;
        addRequests(PrivateChatFacade.getInstance().submitUsefulFeedback(message, sendType)
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        requesting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        requesting = false;
                    }
                }));
    }

    /**
     * Returns sendResult, which reloadPage fills.
     */
    public LiveData<BooleanResponse> disposeAll() {
        return sendResult;
    }

    public LiveData<BooleanResponse> getRecallResult() {
        return recallResult;
    }

    public LiveData<TeacherAiContent> getAiContent() {
        return aiContent;
    }
}
