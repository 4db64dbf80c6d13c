/*
 * Binds a received message that holds an image grid and, optionally, a voice clip. convert sizes
 * the grid to one, two or three columns from the image count and tags the content views with the
 * message. It also wires the play, delete, preview and long-press listeners, which call back into
 * playAudio, removeItem and onGridItemClick; those methods hand the work to the
 * ChatMessageListener. Long presses on the content area, grid items and audio bar all reach the
 * ChatActionListener through notifyItemLongClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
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

/**
 * <pre>
 *     desc   : 接收一组图
 * </pre>
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 107, layout = R.layout.item_receive_voice_image)
public class ReceiveImagesProvider extends BaseMessageProvider {

    /**
     * Width of one grid cell in pixels. It is used for the grid's total width and for the
     * ImagePreviewAdapter cells.
     */
    private int itemWidth;
    /**
     * convert calls this on every bind, so it must not be null.
     */
    private ChatMessageListener messageHandler;
    /**
     * May be null, in which case notifyItemLongClick ignores long presses.
     */
    private ChatAdapter.ChatActionListener listener;

    public ReceiveImagesProvider(int itemWidth, ChatAdapter.ChatActionListener listener, ChatMessageListener handler) {
        this.itemWidth = itemWidth;
        this.listener = listener;
        this.messageHandler = handler;
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);
        LinearLayout linearLayout = helper.getView(R.id.ll_content);
        GridView gridView = helper.getView(R.id.cgv_image_preview);

        PopupMenu.trackTouchPosition(linearLayout);
        PopupMenu.trackTouchPosition(gridView);

        linearLayout.setTag(R.layout.activity_main, item);
        gridView.setTag(R.layout.activity_main, item);

        helper.getView(R.id.rl_audio);
        View llPlayAudio = helper.getView(R.id.ll_play_audio);
        ImageView ivAudioPlay = helper.getView(R.id.iv_audio_play);
        View btnDelete = helper.getView(R.id.btn_delete);
        PopupMenu.trackTouchPosition(llPlayAudio);

        Audio audio = item.getAudio();
        // Audio controls are wired only for an audio with a non-empty id. Otherwise the click
        // listeners and the delete tag are cleared, so a recycled row keeps no earlier handlers.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            //将录音时间加到item中显示
            helper.setText(R.id.tv_audio_duration, VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));
            llPlayAudio.setTag(R.layout.activity_main, item);
            llPlayAudio.setOnClickListener(new AudioPlayClickListener(this, ivAudioPlay));
            // The delete button carries the adapter position rather than the message; removeItem
            // reads it back as an int.
            btnDelete.setTag(R.layout.activity_main, position);
            btnDelete.setOnClickListener(new ItemRemoveClickListener(this, btnDelete));
        } else {
            llPlayAudio.setTag(R.layout.activity_main, item);
            llPlayAudio.setOnClickListener(null);
            btnDelete.setTag(R.layout.activity_main, null);
            btnDelete.setOnClickListener(null);
        }

        // Runs on every bind, so the play icon is refreshed from the handler for this message id
        // even after the row is recycled.
        messageHandler.updatePlayState(ivAudioPlay, item.getId());

        List<Image> images = item.getImages();
        int imageSize = images.size();
        // Three or more images use three cells plus two 5 dp gaps; the height -2 is WRAP_CONTENT.
        // Example: itemWidth 200 px with 5 dp equal to 10 px gives a width of 620 px.
        if (imageSize >= 3) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth * 3 + ContentUtils.dpToPx(5.0f) * 2, -2));
            gridView.setNumColumns(3);
        } else if (imageSize % 3 + imageSize / 3 == 1) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, -2));
            gridView.setNumColumns(1);
        } else {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth * 2 + ContentUtils.dpToPx(5.0f), -2));
            gridView.setNumColumns(2);
        }
        gridView.setAdapter(new ImagePreviewAdapter(mContext, images, this.itemWidth));
        PopupMenu.trackTouchPosition(gridView);
        linearLayout.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
        // The grid itself is passed rather than the clicked cell, because the message tag sits on
        // the grid.
        gridView.setOnItemLongClickListener((parent, view, position1, id) -> {
            notifyItemLongClick(gridView, listener);
            return true;
        });

        //图片预览
        gridView.setOnItemClickListener(new GridItemClickListener(this, item));

        llPlayAudio.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
    }

    /**
     * Reads the message tagged on the audio bar and lets the handler toggle its playback, passing
     * this row's play icon.
     */
    final void playAudio(ImageView ivAudioPlay, View v) {
        // 播放/暂停录音
        PrivateChatMessage chatMessage = (PrivateChatMessage) v.getTag(R.layout.activity_main);
        messageHandler.toggleAudio(chatMessage, ivAudioPlay);
    }

    /**
     * Takes the adapter position stored on the delete button in convert and passes it to the
     * handler's playAudioAt; the clicked view v is not used.
     */
    final void removeItem(View btnDelete, View v) {
        // 播放/暂停录音
        int position = (int) btnDelete.getTag(R.layout.activity_main);
        messageHandler.playAudioAt(position);
    }

    /**
     * Looks up the Image at the clicked position through the grid's adapter and asks the handler
     * to preview it together with the row's message.
     */
    final void onGridItemClick(PrivateChatMessage item, AdapterView<?> parent, View view, int position, long id) {
        Image image = (Image) parent.getAdapter().getItem(position);
        messageHandler.previewImage(item, image);
    }

    @Override
    public void onClick(BaseViewHolder helper, PrivateChatMessage item, int position) {
    }

    @Override
    public boolean onLongClick(BaseViewHolder holder, PrivateChatMessage item, int position) {
        return false;
    }
}
