/*
 * Shows survey subjects of several kinds in one RecyclerView: getViewType maps each subject's
 * question type to a code, and registerItemProvider registers the holders for selection, fill-in,
 * image and text-notice cards, built from the flags given to the constructor. A tap on a subject's
 * audio goes to playSubjectAudio, which preloads the clip and, when playback starts or stops,
 * notifies every row with an "audio" payload. bindItem then only toggles each VoiceView's play
 * state instead of rebinding the row. Play-list taps build a PlaylistData from the list and the
 * message from setMessage, and hand it to a PlayListDialogHelper.
 */
package org.ixnozo.blackboard.android.features.message.survey.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.survey.Question;
import com.ixravel.logic.model.survey.QuestionType;
import com.ixravel.logic.model.survey.SurveyReply;
import com.ixravel.logic.model.survey.SurveySubject;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView;
import org.ixnozo.blackboard.android.features.message.survey.adapter.holder.FillupOptionHolder;
import org.ixnozo.blackboard.android.features.message.survey.adapter.holder.ImageOptionHolder;
import org.ixnozo.blackboard.android.features.message.survey.adapter.holder.SelectionOptionHolder;
import org.ixnozo.blackboard.android.features.message.survey.adapter.holder.SurveySubjectDelegate;
import org.ixnozo.blackboard.android.features.message.survey.adapter.holder.TextNoticeHolder;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData;
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 调查内容列表适配器
 */

public class SurveySubjectAdapter extends MultipleItemRvAdapter {

    private boolean isAnonymous;
    private boolean isEditable;
    private boolean isMultiChoose;
    private int messageId;
    private PlayListDialogHelper audioHelper;
    private Message message;
    private String username;
    /**
     * Passed to the ImageOptionHolder when registerItemProvider runs, so the value set by then is
     * the one that holder keeps.
     */
    private ImageOptionHolder.ImageOptionListener optionListener;

    @Override
    protected int getViewType(Object data) {
        SurveySubject subject = (SurveySubject) data;
        return getSubjectViewType(subject);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((BaseViewHolder) holder, position, payloads);
    }

    /**
     * 调查内容适配器
     */
    public SurveySubjectAdapter(int messageId, List<SurveySubject> data, boolean isEditable, boolean isAnonymous,
            boolean isMultiChoose, String userName) {
        super(data);
        this.messageId = messageId;
        this.isEditable = isEditable;
        this.isAnonymous = isAnonymous;
        this.isMultiChoose = isMultiChoose;
        this.username = userName;
    }

    public void setImageOptionListener(ImageOptionHolder.ImageOptionListener listener) {
        this.optionListener = listener;
    }

    // 去做一个SubjectHelper来处理这个东西？ 这段改造一下了。
    protected int getSubjectViewType(SurveySubject subject) {
        // SINGLE and MULTIPLE share code 0, BLANK is 1, IMAGE is 2, and any other type falls to
        // 100.
        if (subject.getType() == QuestionType.SINGLE || subject.getType() == QuestionType.MULTIPLE) {
            return 0;
        } else if (subject.getType() == QuestionType.BLANK) {
            return 1;
        } else if (subject.getType() == QuestionType.IMAGE) {
            return 2;
        } else {
            return 100;
        }
    }

    @Override
    public void registerItemProvider() {
        // Holder 实际对应员View里的各个类型卡片，共用一个列表展示
        SelectionOptionHolder selectionOptionHolder = new SelectionOptionHolder(messageId, isEditable, isAnonymous,
                username, isMultiChoose);
        FillupOptionHolder fillupOptionHolder = new FillupOptionHolder(messageId, isEditable, isMultiChoose);
        ImageOptionHolder imageOptionHolder = new ImageOptionHolder(messageId, isEditable, isMultiChoose,
                optionListener, this);
        TextNoticeHolder textNoticeHolder = new TextNoticeHolder();

        mProviderDelegate.registerProvider(selectionOptionHolder);
        mProviderDelegate.registerProvider(fillupOptionHolder);
        mProviderDelegate.registerProvider(imageOptionHolder);

        // The text notice holder is registered for display only and gets no click callbacks below.
        mProviderDelegate.registerProvider(textNoticeHolder);

        bindHolderCallbacks(selectionOptionHolder);
        bindHolderCallbacks(fillupOptionHolder);
        bindHolderCallbacks(imageOptionHolder);
    }

    public void bindItem(BaseViewHolder helper, int position, List<Object> payloads) {
        // With no payload the row is fully rebound; with payloads only the first one is read, and
        // only "audio" has an effect.
        if (payloads.isEmpty()) {
            // 无翻页局部刷新的需求，则直接走convert
            convert(helper, getItem(position));
        } else {
            String payloadType = (String) payloads.get(0);
            if (payloadType.equals("audio")) {
                // 列表翻页局部刷新
                SurveySubject subject = (SurveySubject) getItem(position);
                Audio audio = subject.audio;
                if (audio != null && !StringHelper.isEmpty(audio.getId())) {
                    AudioSourceHolder audioSourceHolder = AudioPlayerManager.getInstance().getPlayingStatus();
                    VoiceView audioView = (VoiceView) helper.getView(R.id.voice_view);
                    // A row shows as playing only when the player's current source equals the
                    // cache key for that subject's audio id; every other row with audio is set to
                    // stopped, which clears the row that played before.
                    if (audioSourceHolder != null && audioSourceHolder.getSource() != null
                            && audioSourceHolder.getSource()
                                    .equals(AudioHelper.buildCacheKey(mContext, subject.audio.getId()))) {
                        audioView.togglePlayState(true);
                    } else {
                        audioView.togglePlayState(false);
                    }
                }
            }
        }
    }

    /**
     * Holder绑定点击事件
     */
    private void bindHolderCallbacks(SurveySubjectDelegate holder) {
        // The callback gives a position, and the subject is looked up in mData at that position.
        holder.setSubjectListener((position, view) -> {
            SurveySubject subject = (SurveySubject) mData.get(position);
            playSubjectAudio(subject);
        });

        holder.setAudioPlayClickListener((view, position, data) -> {
            if (audioHelper == null) {
                audioHelper = new PlayListDialogHelper(273);
            }

            PlaylistData list = null;
            // A SurveyReply is checked first; in that branch the data is passed on as a
            // SurveySubject. A Question takes the second branch, and any other type leaves the
            // list null so nothing plays.
            if (data instanceof SurveyReply) {
                list = AudioHelper.buildSurveyReplyAudioList((List) mData, (SurveySubject) data,
                        message);
            } else if (data instanceof Question) {
                list = AudioHelper.buildSurveyQuestionAudioList(mData, (Question) data,
                        message);
            }

            if (list != null) {
                audioHelper.setPlayData(view.getContext(), list.getItems(), list.getIndex());
            }
        });
    }

    /**
     * 播放/停止 语音点击 回调
     */
    private void playSubjectAudio(SurveySubject subject) {
        // indexOf returns -1 when the subject is no longer in the list, which goes to the error
        // log instead of playing.
        int position = mData.indexOf(subject);
        Audio audio = subject.audio;
        if (position != -1 && audio != null) {
            // The audio id is passed as both the first and the second argument, and the host
            // carries the row position.
            AudioPlayerManager.getInstance().preload(mContext, audio.getId(), audio.getId(),
                    new PlaybackHost(Integer.valueOf(position)) {

                        @Override
                        protected void onStop() {
                            // Both stop and start refresh every row with the "audio" payload, so
                            // the row that played before and the row now playing both update their
                            // icons.
                            notifyItemRangeChanged(0, mData.size(), "audio");
                        }

                        @Override
                        public void onStart() {
                            notifyItemRangeChanged(0, mData.size(), "audio");
                        }
                    });
        } else {
            LogUtils.logError("param wrong:position=" + position + " or playView = null or audio = null");
        }
    }

    /**
     * Used when building play lists; it stays null until this is called.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
