/*
 * Shared binding and interaction logic for private-chat message rows. convert fills in the avatar
 * and timestamp and, for the user's own messages, the shielded-group notice; subclasses call it
 * first and then bind their own views. Text goes through bindText, which truncates the content and
 * passes it to buildLinkText; that method turns each occurrence of the message's highlight-link
 * title into a clickable span. Views carry their message as a tag under R.layout.activity_main,
 * and notifyItemLongClick and showTextContextMenu read it back from there.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.LinkUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

class BaseMessageProvider extends com.chad.library.adapter.base.provider.BaseItemProvider<PrivateChatMessage, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        ImageView ivAvatar = helper.getView(R.id.iv_head);
        // Layouts without an avatar view skip this block, so the same convert serves row types
        // that lack one.
        if (ivAvatar != null) {
            // A missing sender or empty avatar URL falls back to the default people drawable,
            // which also replaces a stale image on a recycled view.
            if (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getAvatar())) {
                ImageLoaderUtils.loadAvatar(mContext, item.getSender().getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageDrawable(SkinResources.getInstance().getDrawable(R.drawable.img_people));
            }
            ivAvatar.setOnClickListener(new BubbleClickListener(this, item));
        }
        TextView tvTime = helper.getView(R.id.tv_time);
        if (tvTime != null) {
            tvTime.setText(DateUtils.formatDeadlineCutoff(item.getCreateTime()));
        }
        updateSendStatus(helper, item);
    }

    /**
     * The user's own messages open the user's own profile screen, other senders open the member
     * info screen, and a null sender does nothing.
     */
    final void openSenderProfile(PrivateChatMessage item, View view) {
        if (item.isFromMyself()) {
            Intent intent = new Intent(mContext, MeInfoActivity.class);
            mContext.startActivity(intent);
        } else if (item.getSender() != null) {
            SlipMemberInfoActivity.start(mContext, item.getSender(), 1);
        }
    }

    private void updateSendStatus(BaseViewHolder helper, PrivateChatMessage item) {
        // Only the user's own messages touch the shielded views; for other messages these views
        // are left as they are.
        if (null == item || !item.isFromMyself()) {
            return;
        }
        boolean shielded = item.getStatus() == PrivateChatMessage.Status.SHIELD_PRIVATE_CHAT;

        View shieldedGroup = helper.getView(R.id.notInSameClassFl);
        // Both views are null-checked because not every layout contains them.
        if (null != shieldedGroup) {
            shieldedGroup.setVisibility(shielded ? View.VISIBLE : View.GONE);
        }
        TextView shieldedTv = (TextView) helper.getView(R.id.notInSameClassTv);
        if (null != shieldedTv) {
            shieldedTv.setText(shielded ? shieldedTv.getResources().getString(R.string.private_chat_not_in_same_class) : "");
        }
    }

    /**
     * Turns a status label into empty text with a warning icon when the status is
     * SHIELD_PRIVATE_CHAT; any other status leaves the label unchanged.
     */
    protected void showShieldedTip(TextView tv, PrivateChatMessage item) {
        if (null != item && item.getStatus() == PrivateChatMessage.Status.SHIELD_PRIVATE_CHAT) {
            tv.setText("");
            ContentUtils.setLeftIcon(tv, R.drawable.icon_16px_warning);
        }
    }

    /**
     * Reads the message from the view's tag and passes its index in mData to onChildClick; indexOf
     * yields -1 if the item is no longer in the list.
     */
    void notifyItemLongClick(View v, ChatAdapter.ChatActionListener listener) {
        if (listener != null) {
            PrivateChatMessage item = (PrivateChatMessage) v.getTag(R.layout.activity_main);
            listener.onChildClick(mData.indexOf(item), item, v);
        }
    }

    /**
     * A link counts only when extras and the highlight link exist and both its title and URL are
     * non-empty.
     */
    boolean hasValidLink(PrivateChatMessage item) {
        return item != null && item.getExtras() != null && item.getExtras().getHeightLink() != null
                && StringUtils.isNotEmpty(item.getExtras().getHeightLink().getTitle())
                && StringUtils.isNotEmpty(item.getExtras().getHeightLink().getUrl());
    }

    /**
     * Splits s on the literal link title and rejoins the pieces, each converted by FaceUtils, with
     * the clickable link span between them. Example: s = "see DOC and DOC", title "DOC": split
     * gives ["see ", " and "]. The link goes after the first piece, and because s ends with the
     * title it also goes after the last, rendering "see [DOC] and [DOC]".
     */
    SpannableStringBuilder buildLinkText(PrivateChatMessage item, TextView tv, String s) {
        SpannableStringBuilder builder;
        if (hasValidLink(item)) {
            final Extras.ExtrasLink link = item.getExtras().getHeightLink();
            SpannableStringBuilder linkSpannable = new SpanUtils().append(link.getTitle())
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            EventDispatcher.onViewClick(widget);
                            ContentUtils.openUrl(BaseMessageProvider.this.mContext, link.getUrl());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                            ds.setUnderlineText(false);
                        }
                    }).create();

            // String.split drops trailing empty strings, so a title at the very end leaves no
            // piece after it; this flag puts the link back there.
            boolean endWithLink = s.endsWith(link.getTitle());
            // the title is literal text, not a regular expression
            String[] splitArray = s.split(Pattern.quote(link.getTitle()));
            // An empty array means s is only repeats of the title. For example, "DOCDOC" split on
            // "DOC" yields nothing.
            if (splitArray.length > 0) {
                SpanUtils builderTmp = new SpanUtils();
                int splitLength = splitArray.length;
                for (int i = 0; i < splitLength; i++) {
                    builderTmp.append(FaceUtils.toSpanned(splitArray[i]));
                    if (i < splitLength - 1) {
                        builderTmp.append(linkSpannable);
                    } else {
                        if (i == splitLength - 1 && endWithLink) {
                            builderTmp.append(linkSpannable);
                        }
                    }
                }
                builder = builderTmp.create();
            } else {
                // For such input s ends with the title, so a single link span is shown; "DOCDOC"
                // renders as one link.
                builder = endWithLink ? new SpanUtils().append(linkSpannable).create() :
                        new SpanUtils().append(FaceUtils.toSpanned(s)).append(linkSpannable).create();
            }
            // The ClickableSpan only receives taps with LinkMovementMethod set, and it is set only
            // when a link span was built.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            builder = new SpanUtils().append(FaceUtils.toSpanned(s)).create();
        }

        return builder;
    }

    /**
     * Requires non-null content. Text longer than 1000 characters is cut before spans are built,
     * so a 1500-character message shows characters 0 to 999.
     */
    void bindText(PrivateChatMessage item, TextView tv) {
        String content = item.getContent();
        int maxLength = 1000;
        if (content.length() > maxLength) {
            content = content.substring(0, maxLength);
        }
        SpannableStringBuilder builder = buildLinkText(item, tv, content);

        tv.setText(builder);
        tv.setOnClickListener(new ProviderClickListener(this));
    }

    @Override
    public void onClick(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }

    @Override
    public boolean onLongClick(BaseViewHolder holder, PrivateChatMessage item, int position) {
        return false;
    }

    /**
     * Does nothing when the tagged message has empty content. Otherwise the untruncated content
     * goes to LinkUtils.extractLinks, and the callback hands any links it finds to openLinks.
     */
    final void showTextContextMenu(View widget) {
        PrivateChatMessage item = (PrivateChatMessage) widget.getTag(R.layout.activity_main);
        if (StringUtils.isEmpty(item.getContent())) {
            return;
        }

        LinkUtils.extractLinks(item.getContent(), links -> {
            if (links == null || links.isEmpty()) {
                return;
            }
            // True only for a non-teacher in a conversation whose id is in AppConfig's group ids.
            boolean hasAdministrator = isBlockedConversation(item.getConversationId());
            LinkUtils.openLinks(mContext, links, hasAdministrator);
        });
    }

    private boolean isBlockedConversation(String conversationId) {
        List<String> groups = AppConfig.instance.groupIds();

        return !Myself.get().isTeacher() && groups.contains(conversationId);
    }
}
