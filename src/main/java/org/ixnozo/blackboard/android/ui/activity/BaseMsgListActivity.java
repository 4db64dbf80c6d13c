/*
 * Base for screens that show a list of messages. It listens on an Observer on the activity's bus,
 * a broadcast receiver and the default EventBus. initContent registers all three and onDestroyHook
 * undoes them, so the two must be paired. Each EventBus handler changes messages, then rebuilds
 * audioPlayers and passes the list to the adapter, which keeps each player's option equal to its
 * message index.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.event.Observer;
import org.ixnozo.blackboard.android.event.ViewEvent;
import org.ixnozo.blackboard.android.model.AudioPlayer;
import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;
import org.ixnozo.blackboard.android.ui.dialog.ReceiptTipDialog;
import org.ixnozo.blackboard.android.ui.view.PullUpDownListView;
import org.ixnozo.blackboard.android.util.AnimationHolder;
import org.ixnozo.blackboard.android.util.Logger2;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Direction;
import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;

public class BaseMsgListActivity extends BaseActivity {

    public PullUpDownListView listView;
    public MessageListAdapter adapter;
    public String listTitle;
    protected long lastLoadTime;
    /**
     * Must be non-null before any EventBus event arrives, because the handlers and
     * refreshAudioPlayers use it without a check.
     */
    public List<MessageView> messages;
    public List<AudioPlayer> audioPlayers = new ArrayList<AudioPlayer>();
    /**
     * At zero the gap in canPlayAudio is larger than three seconds, so playback is refused until
     * this is set.
     */
    protected long lastPauseTime = 0;
    protected boolean resumed = true;
    protected boolean paused = false;
    public boolean loading = false;

    protected Observer<ViewEvent> messageObserver = new AttitudeObserver(this);
    protected BroadcastReceiver messageUpdatedReceiver = new MessageUpdateReceiver(this);

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * so this must have run before onDestroyHook.
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.receiver.message.updated");
        registerReceiver(messageUpdatedReceiver, filter);
    }

    // Shows the receipt tip once more than three of the first ten notices still lack an answer
    private void checkUnreadReceipts() {
        if(messages != null) {
            int count = 0;
            int limit = 3;
            for(int i = 0; i < 10 && i < messages.size(); i++) {
                MessageView message = messages.get(i);
                MessageView.Category category = message.getCategory();
                if((category == MessageView.Category.NOTICE_MESSAGE) || (category == MessageView.Category.DEFAULT)) {
                    // Each counted notice must carry a receipt. For example, unanswered notices at
                    // indexes 0, 2, 5 and 7 bring the count to 4 at index 7, and the dialog shows.
                    // Other categories do not count.
                    if(message.getReceipt().getAttitude() == null) {
                        count++;
                        if(count > limit) {
                            showReceiptDialog();
                            return;
                        }
                    }
                }
            }
        }
    }

    private void showReceiptDialog() {
        new ReceiptTipDialog(context).show();
    }

    /**
     * Clears and refills audioPlayers in message order. Default and notice messages contribute
     * their own audio; topic and survey messages contribute the audio of their topic or survey.
     * Example: [notice with audio, topic without audio, survey with audio] gives options 0 and 2.
     */
    private void refreshAudioPlayers() {
        if (audioPlayers.size() > 0) audioPlayers.clear();
        for (int i = 0; i < messages.size(); i++) {
            MessageView messageView = messages.get(i);
            if (!(messageView.getCategory() == MessageView.Category.DEFAULT || messageView.getCategory() == MessageView.Category.NOTICE_MESSAGE)) {
                if (messageView.getCategory() == MessageView.Category.TOPIC_MESSAGE) {
                    if (messageView.getTopic() != null && messageView.getTopic().getAudio() != null) {
                        AudioPlayer audioPlayer = new AudioPlayer();
                        Audio audio = messageView.getTopic().getAudio();
                        audioPlayer.setId(audio.getId());
                        audioPlayer.setDuration(audio.getDuration());
                        audioPlayer.setAudioName(messageView.getSender().getDisplayName());
                        audioPlayer.setPublishedTime(messageView.getCreateTime());
                        audioPlayer.setOption(i);
                        audioPlayers.add(audioPlayer);
                    }
                } else if (messageView.getCategory() == MessageView.Category.SURVEY_MESSAGE) {
                    if (messageView.getSurvey() != null && messageView.getSurvey().getAudio() != null) {
                        AudioPlayer audioPlayer = new AudioPlayer();
                        Audio audio = messageView.getSurvey().getAudio();
                        audioPlayer.setId(audio.getId());
                        audioPlayer.setDuration(audio.getDuration());
                        audioPlayer.setAudioName(messageView.getSender().getDisplayName());
                        audioPlayer.setPublishedTime(messageView.getCreateTime());
                        audioPlayer.setOption(i);
                        audioPlayers.add(audioPlayer);
                    }
                }
            } else {
                // Unlike the topic and survey branches, this branch also requires a non-null audio
                // id.
                if (messageView.getAudio() != null && messageView.getAudio().getId() != null) {
                    AudioPlayer audioPlayer = new AudioPlayer();
                    audioPlayer.setId(messageView.getAudio().getId());
                    audioPlayer.setDuration(messageView.getAudio().getDuration());
                    audioPlayer.setAudioName(messageView.getSender().getDisplayName());
                    audioPlayer.setPublishedTime(messageView.getCreateTime());
                    audioPlayer.setOption(i);
                    audioPlayers.add(audioPlayer);
                }
            }
        }
    }

    /**
     * Example: paused at time t, a check at t+2000 ms returns the value of resumed, while a check
     * at t+3001 ms returns false.
     */
    private boolean canPlayAudio() {
        if (System.currentTimeMillis() - lastPauseTime > 3 * 1000) {
            return false;
        }

        return resumed;
    }

    @Override
    protected void initContent() {
        getEventBus().register(messageObserver);
        registerMessageReceiver();
        // greenrobot EventBus throws if the same subscriber registers twice, so the check makes a
        // repeated call harmless.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroyHook() {
        getEventBus().unregister(messageObserver);
        unregisterReceiver(messageUpdatedReceiver);
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChat(MessageView event) {
        // Putting the message at index 0 shifts every existing index by one, so audioPlayers is
        // rebuilt afterwards.
        event.setDirection(Direction.OUTGOING);
        messages.add(0, event);
        refreshAudioPlayers();
        adapter.setMessages(messages);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHistoryViewSuccess(HistoryView event) {
        Logger2.info("info","current thread info:" + Thread.currentThread().toString());
        List<MessageView> moreMessageViews = event.getMessages();
        for (MessageView messageView: moreMessageViews){
            messageView.setDirection(Direction.OUTGOING);
        }
        // The batch goes in front and keeps its own order. With 3 loaded and 5 present, the old
        // index 0 becomes 3.
        messages.addAll(0, moreMessageViews);
        refreshAudioPlayers();
        adapter.setMessages(messages);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventXiaoTaolun(String discussId) {
        try {
            // Expects "<class name>_<index>"; for example, "BaseMsgListActivity_4" moves message 4
            // to the top. A missing part or a non-numeric index throws and is logged below.
            String[] contentInfo = discussId.split("_");
            if (BaseMsgListActivity.class.getSimpleName().equals(contentInfo[0])) {
                int pos = Integer.parseInt(contentInfo[1]);
                // Index 0 is already at the top and indexes past the end are ignored. A negative
                // index makes get throw, which ends in the catch.
                if (pos != 0 && pos <= messages.size() - 1) {
                    MessageView item = messages.get(pos);
                    messages.remove(pos);
                    // The move shifts indexes, so the audio list is rebuilt next.
                    messages.add(0, item);
                    refreshAudioPlayers();
                    adapter.setMessages(messages);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cancels every id in the shared AnimationHolder list, then empties it so the same ids are
        // not cancelled again. Without a notificationManager the ids stay for a later resume.
        if (notificationManager != null && AnimationHolder.notificationIds.size() > 0) {
            for (int i = 0; i < AnimationHolder.notificationIds.size(); i++) {
                notificationManager.cancel(AnimationHolder.notificationIds.get(i));
            }
            AnimationHolder.notificationIds.clear();
        }
    }
}
