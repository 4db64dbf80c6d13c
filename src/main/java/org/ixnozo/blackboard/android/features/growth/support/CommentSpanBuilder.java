/*
 * Builds the styled text for a comment or reply. The text has an HTML header with the author's
 * name on its own line and, when there is a reply target, a reply label, the target's name and a
 * colon. The comment body follows, then an optional tappable image marker. buildComment and
 * buildCommentWithSpan unpack a Comment and pass its parts on, buildReply adds a default click
 * span that opens an image pager, and buildReplyWithSpan assembles every piece. colorHex1 colors
 * names and colorHex2 colors the label and colon, each written straight into a font tag.
 */
package org.ixnozo.blackboard.android.features.growth.support;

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
import com.ixravel.logic.model.Audio;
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
 * 生成回复的评论Span
 */
public final class CommentSpanBuilder {
    private CommentSpanBuilder() {
    }

    public static Spanned buildComment(Context context, Comment c, String nameColor, String textColor) {

        // The comment's target is the user replied to and its author is the speaker, so the header
        // reads author, then reply label and target.
        return buildReply(context, c.getTarget(), c.getAuthor(), c.getImages(), c.getAudio(), c.getContent(),
                          nameColor, textColor);
    }

    public static Spanned buildCommentWithSpan(Context context, Comment c, String nameColor, String textColor,
            ClickableSpan span) {

        // The caller's span replaces the default pager-opening span and is used only on the image
        // marker.
        return buildReplyWithSpan(context, c.getTarget(), c.getAuthor(), c.getImages(), c.getAudio(), c.getContent(),
                                  nameColor, textColor, span);
    }

    public static Spanned buildReply(final Context context, final User to, final User from,
            final List<Image> images, Audio audio, String content, String colorHex1, String colorHex2) {

        // A new span per call captures this call's context and images, so a tap opens the pager on
        // this comment's own images, starting at index 0.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // This does not call super, so the span takes the skin color and draws no
                // underline instead of the default link style.
                ds.setColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                EventDispatcher.onViewClick(widget);
                ImagePagerActivity.startAtWithOptions(context, images, 0, R.drawable.img_party_logo);
            }
        };

        return buildReplyWithSpan(context, to, from, images, audio, content, colorHex1, colorHex2, clickableSpan);
    }

    public static Spanned buildReplyWithSpan(Context context, User to, User from, List<Image> images, Audio audio,
            String content, String colorHex1, String colorHex2, ClickableSpan clickableSpan) {
        StringBuilder sb = new StringBuilder();

        String resp, fromName;
        if (to != null) {
            if (!TextUtils.isEmpty(to.getDisplayName())) {
                resp = to.getDisplayName();
            } else {
                resp = to.getRealname();
            }
            // Names longer than 12 characters keep their first 12 plus "...", so a 15-character
            // name shows 12 characters and the ellipsis. A null name becomes empty, which also
            // drops the reply segment below.
            if (resp != null && resp.length() > 12)
                resp = resp.substring(0, 12) + "...";
            else if (resp == null)
                resp = "";
        } else {
            resp = "";
        }
        // When audio is present the author name stays empty, so the header holds only the line
        // break.
        if (audio == null && from != null) {
            if (!TextUtils.isEmpty(from.getDisplayName())) {
                fromName = from.getDisplayName();
            } else {
                fromName = from.getRealname();
            }
            if (fromName != null && fromName.length() > 12)
                fromName = fromName.substring(0, 12) + "...";
            else if (fromName == null)
                fromName = "";
        } else {
            fromName = "";
        }

        // The <br> is written even when fromName is empty, so the reply segment or body always
        // starts on the second line.
        sb.append("<html><font color=").append(colorHex1).append(">").append(fromName).append("</font>").append("<br>");

        if (!TextUtils.isEmpty(resp)) {
            sb.append("<font color=").append(colorHex2).append(">").append(context.getString(R.string.reply))
              .append("</font>").append("<font color=").append(colorHex1).append(">").append(resp)
              .append("</font><font color = ").append(colorHex2).append(">").append(":&nbsp;").append("</font>");
        }

        sb.append("</html>");

        Spanned faceSpan = FaceUtils.toSpannedHtml(sb.toString());
        SpannableStringBuilder s = null;
        // isContentEmpty is true when content is not blank, and only then is a body span built
        // from the content through FaceUtils.
        boolean isContentEmpty = StringHelper.isNotBlank(content);
        if (isContentEmpty) {
            s = new SpanUtils().append(FaceUtils.toSpanned(content)).create();
        }

        SpannableStringBuilder sImageSpan = null;
        // The marker is two spaces, an icon, a space and a label. It is the only segment built
        // with the click span, so the header and body are not tappable.
        if (images != null && !images.isEmpty()) {
            Drawable imgDrawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_photo_comment);
            sImageSpan = new SpanUtils().append("  ").appendImage(imgDrawable, 2).append(" ")
                                        .append(context.getString(R.string.image_review)).setClickSpan(clickableSpan)
                                        .create();
        }

        // Segments join in a fixed order: header, then body if any, then image marker if any. The
        // mutable builder itself is returned.
        SpannableStringBuilder spanBuilder = new SpanUtils().append(faceSpan).create();

        Spanned targetSpan = null;

        if (s != null) {
            spanBuilder.append(s);
        }

        if (sImageSpan != null) {
            spanBuilder.append(sImageSpan);
        }

        targetSpan = spanBuilder;
        return targetSpan;
    }

}
