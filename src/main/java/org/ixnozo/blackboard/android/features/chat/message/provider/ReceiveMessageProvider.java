/*
 * Binds received chat rows of view type 108, where one message can carry text, a voice clip and a
 * grid of images at once. convert tags each touchable view with the message and wires the voice
 * frame and status view only when the audio has an id. It then lets the ChatMessageListener set
 * the play icon and lays out the image grid by the same rule as ImageMessageProvider. Taps come
 * back through this package's listener classes to bindAvatar, onRetry and previewImage, which all
 * forward to the ChatMessageListener. Long presses on any part go to notifyItemLongClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

@ItemProviderTag(viewType = 108, layout = R.layout.item_receive_message)
public class ReceiveMessageProvider extends BaseMessageProvider {

    private int itemWidth;
    private ChatMessageListener actionHandler;
    private ChatAdapter.ChatActionListener eventListener;

    public ReceiveMessageProvider(int itemWidth,
                                  ChatAdapter.ChatActionListener eventListener,
                                  ChatMessageListener actionHandler) {
        this.itemWidth = itemWidth;
        this.eventListener = eventListener;
        this.actionHandler = actionHandler;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage item, int position) {
        super.convert(holder, item, position);
        LinearLayout rootContainer = (LinearLayout) holder.getView(R.id.ll_content);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content); //文本展示
        GridView gvPreviews = (GridView) holder.getView(R.id.gv_image_preview); //缩略图展示
        PopupMenu.trackTouchPosition(rootContainer);
        PopupMenu.trackTouchPosition(tvContent);
        PopupMenu.trackTouchPosition(gvPreviews);
        // Every view that can be tapped or long-pressed stores the message under the
        // R.layout.activity_main key; bindAvatar later reads it back from the clicked voice frame.
        rootContainer.setTag(R.layout.activity_main, item);
        tvContent.setTag(R.layout.activity_main, item);
        gvPreviews.setTag(R.layout.activity_main, item);

        View rlVoiceBox = holder.getView(R.id.rl_voice_box);
        View fmVoice = holder.getView(R.id.fm_voice);
        ImageView voiceIcon = (ImageView) holder.getView(R.id.iv_voice_play);
        View viewStatus = holder.getView(R.id.view_status);
        PopupMenu.trackTouchPosition(rootContainer);
        PopupMenu.trackTouchPosition(rlVoiceBox);
        rlVoiceBox.setTag(R.layout.activity_main, item);

        //处理语音消息
        Audio audio = item.getAudio();
        // Audio wiring applies only when there is an Audio with a non-empty id. The status view's
        // tag holds the adapter position rather than the message, for onRetry.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            holder.setText(R.id.tv_record_seconds, VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));
            fmVoice.setTag(R.layout.activity_main, item);
            fmVoice.setOnClickListener(new AudioAvatarClickListener(this, voiceIcon));
            viewStatus.setTag(R.layout.activity_main, position);
            viewStatus.setOnClickListener(new AudioPlayClickListener2(this, viewStatus));
        } else {
            fmVoice.setTag(R.layout.activity_main, null);
            fmVoice.setOnClickListener(null);
            viewStatus.setTag(R.layout.activity_main, null);
            viewStatus.setOnClickListener(null);
        }
        // Runs for every row, audio or not, so the icon state is decided for each bound message
        // id.
        actionHandler.updatePlayState(voiceIcon, item.getId());
        bindText(item, tvContent);
        List<Image> images = item.getImages();
        int imageCount = images.size();
        // Same sizing rule as ImageMessageProvider: 1 image gives one column of itemWidth, 0 or 2
        // give two columns of itemWidth*2 plus one 5dp gap, and 3 or more give three columns with
        // two gaps.
        if (imageCount >= 3) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            gvPreviews.setLayoutParams(params);
            gvPreviews.setNumColumns(3);
        } else {
            if (imageCount / 3 + imageCount % 3 == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                gvPreviews.setLayoutParams(params);
                gvPreviews.setNumColumns(1);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                gvPreviews.setLayoutParams(params);
                gvPreviews.setNumColumns(2);
            }
        }

        gvPreviews.setAdapter(new ImagePreviewAdapter(mContext, images, itemWidth));
        gvPreviews.setOnItemClickListener(new MessageGridItemClickListener(this, item));

        // Each long-press handler passes the pressed view itself, except the grid handler, which
        // passes the whole grid instead of the tapped cell.
        rootContainer.setOnLongClickListener(v -> {
            notifyItemLongClick(v, eventListener);
            return true;
        });
        tvContent.setOnLongClickListener(v -> {
            notifyItemLongClick(v, eventListener);
            return true;
        });
        rlVoiceBox.setOnLongClickListener(v -> {
            notifyItemLongClick(v, eventListener);
            return true;
        });
        gvPreviews.setOnItemLongClickListener((parent, view, position1, id) -> {
            notifyItemLongClick(gvPreviews, eventListener);
            return true;
        });
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }

    /**
     * Runs for a tap on the voice frame. The message comes from the clicked view's tag, not from
     * convert's arguments, so it matches whatever item last bound that recycled view.
     */
    final void bindAvatar(ImageView voiceIcon, View view1) {
        PrivateChatMessage item = (PrivateChatMessage) view1.getTag(R.layout.activity_main);
        actionHandler.toggleAudio(item, voiceIcon);
    }

    /**
     * Starts playback at the adapter position stored on the status view: the tag is the Integer
     * set in convert and is unboxed here.
     */
    final void onRetry(View v, View view) {
        int position = (Integer) v.getTag(R.layout.activity_main);
        actionHandler.playAudioAt(position);
    }

    /**
     * Looks up the tapped Image through the grid's adapter by position and hands it, with the
     * message, to the ChatMessageListener.
     */
    final void previewImage(PrivateChatMessage item, AdapterView parent, View view, int position, long id) {
        Image image = (Image) parent.getAdapter().getItem(position);
        actionHandler.previewImage(item, image);
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage item, int layoutPosition) {
        return true;
    }
}
