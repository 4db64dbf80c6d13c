/*
 * Binds a left-side video row: after the inherited convert it shows the cover image and a
 * description, wires taps on the cover to playback and long presses on cover and description to
 * the shared long-click path, and may reveal the evaluation icon. Playback runs through
 * VideoClickListener into onVideoClick, which reads the row's message back from the tapped view's
 * tag. As in the other providers, the admin check uses the message given at construction rather
 * than the bound row.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.CenterScaleImageView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 100, layout = R.layout.item_dis_left_video)
public class VideoMessageProvider extends TextMessageItem {
    /**
     * Message checked by MessagePermissions.isClassroomAdmin for every row this provider binds.
     */
    private Message quotedMessage;


    public VideoMessageProvider(BiCallback<TopicMessage, CommentInfo> commentCallback, BiCallback<View, TopicMessage> longClickCallback, TopicCommentListener actionListener, BiCallback<Comment, Integer> replyCallback, Message quotedMessage) {
        super(commentCallback, longClickCallback, actionListener, replyCallback);
        this.quotedMessage = quotedMessage;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        CenterScaleImageView civPicture = (CenterScaleImageView) helper.getView(R.id.civ_picture);
        TextView tvVideoDesc = (TextView) helper.getView(R.id.tv_video_desc);

        PopupMenu.trackTouchPosition(tvVideoDesc);
        PopupMenu.trackTouchPosition(civPicture);

        // Both views carry the row's message, so the long-click path and onVideoClick can read it
        // from the tag.
        tvVideoDesc.setTag(R.layout.activity_main, item);
        civPicture.setTag(R.layout.activity_main, item);

        // The item must carry a video, since its description and cover are read without a null
        // check.
        final Video video = item.getVideo();

        String desc = video.getDesc();
        // An empty video description falls back to the message text; when both are empty the
        // description view is hidden.
        if (TextUtils.isEmpty(desc)) {
            desc = item.getContent();
        }

        if (!TextUtils.isEmpty(desc)) {
            tvVideoDesc.setVisibility(View.VISIBLE);
            ContentUtils.setTextWithLinks(this.mContext, desc, tvVideoDesc);
        } else {
            tvVideoDesc.setVisibility(View.GONE);
        }

        // ThumbImage
        ImageLoaderUtils.loadImage(mContext, video.getCoverUrl(), civPicture, R.drawable.img_cross_logo);
        // The listener holds only this provider; the message reaches onVideoClick through the
        // view's tag.
        civPicture.setOnClickListener(new VideoClickListener(this));
        tvVideoDesc.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        civPicture.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });

        boolean isAdmin = MessagePermissions.isClassroomAdmin(quotedMessage);
        boolean hasRightEvaluation = ClassroomUserFacade.getInstance().hasRankAccess(item.getClassroomId());

        // The icon is shown only when hasRankAccess holds for this row's classroom id and the
        // constructor message passes the admin check.
        if (hasRightEvaluation) {
            View evaluationView = helper.getView(R.id.iv_evaluation);

            if (isAdmin) {
                evaluationView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plays only when the view has a message tag and the context is an Activity; the context is
     * then cast to FragmentActivity for the player.
     */
    final void onVideoClick(View v) {
        if (v.getTag(R.layout.activity_main) != null) {
            final TopicMessage item = (TopicMessage) v.getTag(R.layout.activity_main);
            if (mContext instanceof Activity) {
                VideoPlayer2.getInstance().play((FragmentActivity) mContext, item.getVideo());
            }
        }
    }


}
