/*
 * Builds the Spanned text shown for one comment row: an HTML header of author name, an optional
 * reply marker and target name, and a colon, followed by the comment text with faces converted
 * and, when the comment has images, a clickable photo icon and label. buildCommentText supplies a
 * ClickableSpan that opens the image pager for that comment's images, while buildCommentSpan
 * assembles the pieces and accepts any span. formatHtml is a separate helper for converting a
 * single HTML string.
 */
package org.ixnozo.blackboard.android.features.message.topic.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.common.module.skin.SkinResources;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 评论列表内容格式化工具
 *
 */
public class CommentTextBuilder {

    private Context context;

    public CommentTextBuilder(Context context) {
        this.context = context;
    }

    /**
     * Converts face markup and HTML through FaceUtils and wraps the result in a
     * SpannableStringBuilder via SpanUtils.
     */
    public Spanned formatHtml(String nameText) {
        Spanned nameSpanned = FaceUtils.toSpannedHtml(nameText);
        return new SpanUtils().append(nameSpanned).build();
    }

    public Spanned buildCommentText(Comment comment) {

        // The span holds the list reference read here and opens the pager at index 0 with
        // R.drawable.img_party_logo.
        final List<Image> images = comment.getImages();
        ClickableSpan imageSpan =
                new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        EventDispatcher.onViewClick(widget);
                        ImagePagerActivity.startAtWithOptions(context, images, 0,
                                R.drawable.img_party_logo);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                        ds.setUnderlineText(false);
                    }
                };

        return buildCommentSpan(comment, imageSpan);
    }

    public Spanned buildCommentSpan(Comment comment, ClickableSpan imageSpan) {

        // Skin colors are inserted into the font tags as integer strings; textColor is used for
        // names and the colon, textColor1 for the reply word.
        String textColor = "" + SkinResources.getInstance().getColor(R.color.com_title_color);
        String textColor1 = "" + SkinResources.getInstance().getColor(R.color.com_button_neighbor_color);

        String user1 = "";
        String reply = "";
        String user2 = "";

        User author = comment.getAuthor();
        if (author != null) {
            String nickName = author.getDisplayName();
            // The author name is shortened with ellipsizeByWidth at 12; a missing author leaves an
            // empty name, but the header still ends with the colon.
            nickName = StringHelper.ellipsizeByWidth(nickName, 12);
            user1 = nickName;
        }

        User target = comment.getTarget();
        if (target != null) {
            String nickName = target.getDisplayName();
            // Falls back to the real name when the display name is blank.
            if (StringHelper.isNotBlank(nickName)) {
                nickName = target.getDisplayName();
            } else {
                nickName = target.getRealname();
            }
            nickName = StringHelper.ellipsizeByWidth(nickName, 12);
            user2 = nickName;
        }

        user1 = "<html>" + "<font color=" + textColor + ">" + user1 + "</font>";
        // The reply part appears only when the target name is non-empty, so a target with both
        // names blank prints no reply marker.
        if (!TextUtils.isEmpty(user2)) {
            reply = "<font color=" + textColor1 + ">" + context.getString(R.string.reply) + "</font>"
                    + "<font color=" + textColor + ">" + user2 + "</font>";
        }

        // user2 is reused here as the closing segment, after its target name has already gone into
        // reply.
        user2 = "<font color = " + textColor + ">:&nbsp;" + "</font>" + "</html>";

        String html = user1;
        if (!TextUtils.isEmpty(reply)) {
            html += reply;
        }
        html += user2;

        // Example: author "Ann" replying to "Bob" gives Ann, the reply string, Bob, then ": " as
        // one spanned header.
        Spanned headerSpanned = FaceUtils.toSpannedHtml(html);

        String content = comment.getContent();
        List<Image> images = comment.getImages();

        SpannableStringBuilder scContent = null;
        // Blank content is skipped, so an image-only comment shows the header followed directly by
        // the photo link.
        if (StringHelper.isNotBlank(content)) {
            scContent = new SpanUtils().append(FaceUtils.toSpanned(content)).build();
        }

        SpannableStringBuilder scImages = null;
        if (images != null && !images.isEmpty()) {
            Drawable picDrawable =
                    SkinResources.getInstance().getDrawable(R.drawable.icon_16px_photo_comment);
            String imageReview = context.getString(R.string.image_review);

            scImages = new SpanUtils()
                    .append("  ")
                    .appendImage(picDrawable, 2)
                    .append(" ")
                    .append(imageReview)
                    .setClickSpan(imageSpan)
                    .build();

        }

        // Pieces are appended onto this header builder in the order header, content, images, and
        // the builder itself is returned.
        SpannableStringBuilder scHeader = new SpanUtils().append(headerSpanned).build();

        if (scContent != null) {
            scHeader.append(scContent);
        }
        if (scImages != null) {
            scHeader.append(scImages);
        }

        return scHeader;
    }
}
