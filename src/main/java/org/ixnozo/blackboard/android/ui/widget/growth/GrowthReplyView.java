/*
 * Displays a vertical list of comment rows that does not scroll itself, with text rows, audio rows
 * and optional header rows. setData converts raw items through the presenter given to
 * setReplyModel, fills the list the adapter shares, and refreshes. CommentAdapter binds each row:
 * a tap opens a reply dialog, a long press opens an action menu, and an audio tap starts playback.
 * Copy, delete, play and more-button clicks come back from small listener classes through
 * copyComment, deleteComment, playAudio and dispatchItemClick. The presenter's concrete type
 * decides which menu is shown and how a delete runs, and skin changes reset the colors and rebind
 * every row.
 */
package org.ixnozo.blackboard.android.ui.widget.growth;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.Logger2;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthActivity;
import com.ixravel.logic.model.punch.CommentData;
import com.ixravel.logic.model.punch.PunchResultComment;
import com.ixravel.logic.model.template.CommentTemplate;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ItemClickListener;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthDetailsActivity;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentPresenter;
import org.ixnozo.blackboard.android.features.growth.support.CommentSpanBuilder;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView;
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentOptionsDialog;
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultCommentAdapter;
import org.ixnozo.blackboard.android.features.message.weekly.comment.CommentMenuDialog;
import org.ixnozo.blackboard.android.features.message.weekly.comment.WeeklyCommentHelper;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.PlaybackHost;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder;
import org.ixnozo.blackboard.android.support.helper.FrameAnimationHelper;
import org.ixnozo.blackboard.android.ui.adapter.ItemAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ItemTypeResolver;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;
import org.ixnozo.blackboard.android.ui.dialog.DeleteOthersDialog;
import org.ixnozo.blackboard.android.ui.dialog.VoiceChatDialog;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.event.FullyLinearLayoutManager;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * RecyclerView that lists reply comments, optionally with a header comment first; it implements
 * the skin interface so applySkin() reapplies skin colors when the skin changes.
 */
public class GrowthReplyView extends RecyclerView implements skin.support.widget.SkinCompatSupportable {

    /**
     * Created lazily by getVoiceChatPopupWindow, then reused for every reply tap.
     */
    private VoiceChatDialog voiceChatPopup;
    /**
     * Holds the same list object as the comments field, so rows change only through in-place edits
     * followed by a notify call.
     */
    private ItemAdapter<Comment> adapter;
    private ArrayList<Comment> comments;
    /**
     * Receives clicks on an audio row's more-actions button through dispatchItemClick; while it is
     * null those clicks do nothing.
     */
    private ItemClickListener<Comment> itemClickListener;
    /**
     * Its concrete type picks the action menu and the delete path. setData calls it to convert raw
     * items, so it must be set before non-null data arrives.
     */
    private BaseGrowthPresenter replyModel;
    /**
     * Built on the first delete of another user's comment, then pointed at each later comment with
     * setComment.
     */
    private DeleteOthersDialog replyDialog;
    private Context context;

    /**
     * allowCopy, allowDelete and templateType are only handed to the voice chat dialog, and only
     * when that dialog is first created.
     */
    private boolean allowCopy;
    private boolean allowDelete;
    /**
     * When true, deleteComment removes the comment from the local list only, with no presenter
     * call.
     */
    private boolean template;
    private CommentTemplate.Type templateType;

    /**
     * HTML-style color strings passed to CommentSpanBuilder; applySkin replaces both from skin
     * colors at construction and on every skin change.
     */
    private String senderColor = "#222222";
    private String contentColor = "#888888";
    private int backgroundResId = 0;

    /**
     * When set, setData inserts it at index 0 after truncation, so it never counts against
     * headerSize.
     */
    private Comment headerComment;
    /**
     * Popup for long-press actions; it is nulled on dismiss, so the first long press after a
     * dismissal creates a new one.
     */
    private PopupMenu actionPopup;
    /**
     * Menu content last built by prepareActionMenu or by the copy-only fallback; showActionMenu
     * reads it.
     */
    private MenuProvider actionMenu;
    /**
     * One helper shared by every audio row; initView sets its frames once.
     */
    private FrameAnimationHelper animationHelper = new FrameAnimationHelper();

    /**
     * Layout of header rows (view type 1); bind calls the binder only for rows that use this
     * layout.
     */
    private int headerLayoutRes;
    private ItemBinder binder;

    /**
     * Lets the owner fill header rows, because CommentAdapter binds only the reply and audio
     * layouts itself.
     */
    public interface ItemBinder {
        void bind(ItemViewHolder holder);
    }

    /**
     * Code-only constructor: there are no attributes, so backgroundResId stays 0 and applySkin
     * keeps the background set in initView.
     */
    public GrowthReplyView(Context context) {
        super(context);
        initView(context);
    }

    public GrowthReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initView(context);
    }

    public GrowthReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initView(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Reads only the skin background attribute; 0 means none was set and applySkin() leaves the
        // background alone.
        TypedArray bg = context.obtainStyledAttributes(attrs, skin.support.R.styleable.SkinBackgroundHelper);
        try {
            if (bg.hasValue(0)) {
                backgroundResId = bg.getResourceId(0, 0);
            }
        } finally {
            bg.recycle();
        }
    }

    /**
     * Runs once per construction. It sets the skin background color, the layout, the adapter and
     * the voice animation frames.
     */
    private void initView(Context context) {
        this.context = context;

        // Initial background from the skin's comment color; applySkin replaces it with the XML
        // skin drawable when one was given.
        setBackgroundColor(SkinResources.getInstance().getColor2(R.color.growth_comment_bg_color));

        // A fixed size and no nested scrolling suit a list that measures its full content (see
        // onMeasure) and leaves scrolling to its parent.
        setHasFixedSize(true);
        setNestedScrollingEnabled(false);

        // vertical, not reversed
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(context, 1, false);
        setLayoutManager(layoutManager);

        // The adapter keeps this list object. setData and deleteComment edit it in place, because
        // a new list would not reach the adapter.
        comments = new ArrayList<>();
        adapter = new CommentAdapter(context, comments);
        setAdapter(adapter.toRecyclerAdapter());

        // Applies the skin colors at creation; it must run after the adapter is set, because applySkin()
        // notifies the adapter.
        applySkin();

        // The frames must be loaded before any audio row starts playback through animationHelper.
        initAnimation(animationHelper);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the RxBus subscriptions keyed to this view once it leaves the window.
        RxBusUtils.removeSubjects(this);
    }

    /**
     * Affects only rows bound later; no refresh is triggered here, and applySkin overwrites this
     * and contentColor on each skin change.
     */
    public void setSenderColor(String senderColor) {
        this.senderColor = senderColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public void setReplyModel(BaseGrowthPresenter replyModel) {
        this.replyModel = replyModel;
    }

    /**
     * In template mode, deleteComment removes a comment by id from the local list only.
     */
    public void setTemplate(boolean template) {
        this.template = template;
    }

    /**
     * templateType is read only when the dialog is built, so a later change does not reach an
     * existing dialog.
     */
    public VoiceChatDialog getVoiceChatPopupWindow() {
        if (voiceChatPopup == null) {
            voiceChatPopup = new VoiceChatDialog(getContext());
            if (templateType != null) {
                voiceChatPopup.initHelper(allowCopy, allowDelete, templateType);
            }
        }
        return voiceChatPopup;
    }

    /**
     * Set comment data for reply list, and show all comments.
     */
    public void setData(List comments) {
        // Leaves the stored sourceId unchanged.
        setData(comments, -1, -1);
    }

    /**
     * Set comment data for reply list, and show all comments with source id.
     */
    public void setData(long sourceId, List comments) {
        // Stored as given, even when zero or negative; the delegate call passes 0L, so this value
        // is not overwritten.
        this.sourceId = sourceId;

        setData(comments, -1, -1);
    }

    /**
     * Set comment data for reply list.
     * When headerSize > 0, at most headerSize comments are shown; replySize is not used.
     */
    public void setData(List comments, int headerSize, int replySize) {
        // 0L keeps the stored sourceId, because the four-argument form stores only positive ids.
        setData(0L, comments, headerSize, replySize);
    }

    /**
     * Same as setData(comments, headerSize, replySize); the source id is only updated when positive.
     */
    public void setData(long sourceId, List comments, int headerSize, int replySize) {
        if (sourceId > 0) this.sourceId = sourceId;

        // The list is cleared first, so null input leaves the view empty after the refresh.
        this.comments.clear();
        if (comments == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Requires replyModel. Every item is converted before truncation, even when only a few are
        // shown.
        List<Comment> sources = replyModel.convertComments(comments);
        // The limit is checked against the raw list size. For example, headerSize 3 with 5 items
        // keeps sources 0 to 2, while 3 or fewer items are kept in full.
        if (headerSize > 0 && comments.size() > headerSize) {
            for (int i = 0; i < headerSize; i++) this.comments.add(sources.get(i));
        } else {
            this.comments.addAll(sources);
        }

        // Added after truncation, so with headerSize 3 and a header the list holds 4 rows.
        if (headerComment != null) {
            this.comments.add(0, headerComment);
        }

        // Exactly one row on the details screen switches the list to the page background color;
        // every other case keeps the current background.
        if (this.comments != null && this.comments.size() == 1 && context instanceof GrowthDetailsActivity) {
            setBackgroundColor(SkinResources.getInstance().getColor2(R.color.growth_bg_color));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shared long-press handler. The comment stored under the R.layout.activity_main tag key opens
     * the action menu, and returning true consumes the press so the tap handler does not also run.
     */
    private OnLongClickListener longClickListener = v -> {
        Object tag = v.getTag(R.layout.activity_main);
        if (tag != null) showActions((Comment) tag, v);
        return true;
    };

    /**
     * Chooses one of three layouts per comment. The header check comes first, so a header that has
     * audio still uses headerLayoutRes.
     */
    class CommentAdapter extends ItemAdapter<Comment> {

        public CommentAdapter(Context context, List<Comment> data) {
            super(context, data, new ItemTypeResolver<Comment>() {
                @Override
                public int getViewType(int position, Comment item) {
                    // View types: 1 is a header, 2 is audio, 0 is a plain text reply.
                    if (item.isHeader()) return 1;
                    else if (item.getAudio() != null) return 2;
                    else return 0;
                }

                @Override
                public int getLayoutRes(int viewType) {
                    if (viewType == 1) return headerLayoutRes;
                    else if (viewType == 2) return R.layout.item_growth_audio_view;
                    else return R.layout.item_growth_reply_view;
                }
            });
        }

        @Override
        public void bind(ItemViewHolder holder, Comment item) {
            // Branches on the holder's layout resource, which the resolver derived from the view
            // type.
            int layoutRes = holder.getLayoutRes();
            // Built from the current senderColor and contentColor on every bind, so a skin change
            // shows after a notify.
            Spanned span = CommentSpanBuilder.buildComment(context, item, senderColor, contentColor);
            if (layoutRes == R.layout.item_growth_reply_view) {
                TextView message = (TextView) holder.getView(R.id.message);
                message.setText(span);

                // The tap and long-press handlers read the comment back from this tag key.
                message.setTag(R.layout.activity_main, item);
                PopupMenu.trackTouchPosition(message);
                message.setOnLongClickListener(longClickListener);
                message.setOnClickListener(clickListener);

                // The avatar is loaded only when the comment has an author.
                if (item.getAuthor() != null) {
                    ImageLoaderUtils.loadAvatar(GrowthReplyView.this.getContext(), item.getAuthor().getAvatar(),
                            (ImageView) holder.getView(R.id.avatar));
                }
            } else if (layoutRes == R.layout.item_growth_audio_view) {
                if (item.getAuthor() != null) {
                    ImageLoaderUtils.loadAvatar(GrowthReplyView.this.getContext(), item.getAuthor().getAvatar(),
                            (ImageView) holder.getView(R.id.avatar));
                }

                // Shows the display name if it is not empty, otherwise the real name; with no
                // author the name stays empty.
                String realname = "";
                User author = item.getAuthor();
                if (author != null) {
                    if (!TextUtils.isEmpty(author.getDisplayName())) {
                        realname = author.getDisplayName();
                    } else {
                        realname = author.getRealname();
                    }

                    // Names longer than 12 characters are cut: a 15-character name shows its first
                    // 12 characters followed by "...".
                    int len = 12;
                    if (realname != null && realname.length() > len) {
                        realname = realname.substring(0, len) + "...";
                    }
                }

                TextView nameView = (TextView) holder.getView(R.id.name);
                nameView.setText(realname);

                TextView contentView = (TextView) holder.getView(R.id.message);

                View playview = holder.getView(R.id.play_view);
                // The play view carries the comment for the shared tap and long-press handlers, as
                // the text row does.
                playview.setTag(R.layout.activity_main, item);
                PopupMenu.trackTouchPosition(playview);
                contentView.setText(span);
                playview.setOnClickListener(clickListener);
                playview.setOnLongClickListener(longClickListener);

                // build audio.
                View container = holder.getView(R.id.audio_container);
                View asset = holder.getView(R.id.audio_asset);
                TextView duration = (TextView) holder.getView(R.id.audio_duration);
                ImageView voice = (ImageView) holder.getView(R.id.audio_voice);
                View actionMore = holder.getView(R.id.action_more);
                // The holder's position is read now and fixed into the more-button listener.
                bindAudio(item, GrowthReplyView.this.getContext(), container, asset, duration, voice, actionMore, holder.getPosition());
            } else {
                // Header rows are filled only by the external binder; without a binder they keep
                // their layout's defaults.
                if (layoutRes == headerLayoutRes && binder != null) {
                    binder.bind(holder);
                }
            }
        }
    }

    /**
     * A tap opens the reply dialog addressed to the comment's author. Taps on comments with no
     * author, or on the current user's own comments, are ignored.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EventDispatcher.onViewClick(v);

            Object tag = v.getTag(R.layout.activity_main);
            if (tag == null) return;

            Comment item = (Comment) tag;
            if (item.getAuthor() == null) return;
            if (item.getAuthor().getId().equals(Myself.get().getUserId())) return;

            // Uses the lazy getter, so the popup is created on the first click if needed.
            VoiceChatDialog pw = getVoiceChatPopupWindow();
            pw.setTarget(item);
            // If the dialog is already showing, only its target changes; the draft id and hint are
            // set only when it opens.
            if (!pw.isShowing()) {
                pw.setDraftId(item.getId());
                // The hint names the author by display name when it is not blank, otherwise by
                // real name.
                pw.setHint(getContext().getString(R.string.reply_to, StringHelper.isNotBlank(item.getAuthor().getDisplayName()) ? item.getAuthor().getDisplayName() : item.getAuthor().getRealname()));
                pw.show();
            }
        }
    };

    /**
     * Highlights the pressed view and shows the menu that matches the presenter type; the dismiss
     * listener set in showActionMenu clears the highlight. Comments with no author get no menu.
     */
    private void showActions(Comment comment, View v) {
        User author = comment.getAuthor();
        if (author == null) return;
        v.setBackgroundColor(Color.parseColor("#EFE7D2"));

        // Reused while it exists; the dismiss listener nulls it, so the next long press builds a
        // new popup.
        if (actionPopup == null) actionPopup = new PopupMenu(context);

        if (replyModel instanceof GrowthCommentPresenter) {
            // For other users' comments, checkEnabled decides: its return value acts at once, and
            // its callback may act later. Own comments always get Copy and Delete.
            if (!author.getId().equals(Myself.get().getUserId())) {
                boolean enabled = replyModel.checkEnabled((boolean enable) -> {
                    // Drops a late answer when the popup is gone or already showing, so the
                    // callback and the immediate path never both show it.
                    if (actionPopup == null || actionPopup.isShowing()) return;
                    if (enable) {
                        prepareActionMenu(comment);
                    } else {
                        // Without permission, only Copy is offered.
                        actionMenu = new MenuProvider() {
                            @Override
                            public List<MenuItem> getItems() {
                                List<MenuItem> menuItems = new ArrayList<>();
                                menuItems.add(createCopyItem(comment));
                                return menuItems;
                            }
                        };
                    }
                    showActionMenu(v, actionMenu);
                });
                // An immediate true shows Copy and Delete right away; otherwise the menu waits for
                // the callback.
                if (enabled) {
                    prepareActionMenu(comment);
                    showActionMenu(v, actionMenu);
                }
            } else {
                prepareActionMenu(comment);
                showActionMenu(v, actionMenu);
            }
        } else if (replyModel instanceof WeeklyCommentHelper) {
            // Weekly comments use their own menu dialog with the stored sourceId; here the comment
            // id must parse as a long.
            CommentMenuDialog dlg = new CommentMenuDialog(sourceId, replyModel.isEnabled());
            dlg.setHelper(replyModel);
            dlg.setModel(new GrowthActivity.Comment(
                    Long.parseLong(comment.getId()),
                    comment.getContent(),
                    comment.getAuthor(),
                    comment.getTarget()
            ));
            showActionMenu(v, dlg);
        } else if (replyModel instanceof PunchResultCommentAdapter) {
            // Punch-result comments use an options dialog that keeps the id as a string.
            CommentOptionsDialog dlg = new CommentOptionsDialog(replyModel.isEnabled());
            dlg.setPresenter(replyModel);
            dlg.setModel(new CommentData(
                    new PunchResultComment(
                            comment.getId(),
                            comment.getContent()
                    ),
                    comment.getAuthor(),
                    comment.getTarget()
            ));
            showActionMenu(v, dlg);
        }
    }

    /**
     * Builds the full menu, Copy then Delete, into actionMenu for the next showActionMenu call.
     */
    private void prepareActionMenu(Comment comment) {
        actionMenu = new MenuProvider() {
            @Override
            public List<MenuItem> getItems() {
                List<MenuItem> menuItems = new ArrayList<>();
                menuItems.add(createCopyItem(comment));
                menuItems.add(createDeleteItem(comment));
                return menuItems;
            }
        };
    }

    /**
     * Id of the item these comments belong to, set through setData; used by the weekly menu and
     * the weekly delete.
     */
    private long sourceId;

    /**
     * Needs a non-null actionPopup, which showActions ensures. On dismiss, the row's background is
     * reset and the popup is dropped.
     */
    private void showActionMenu(View v, MenuProvider provider) {
        actionPopup.setProvider(provider);
        actionPopup.setOnDismissListener(() -> {
            v.setBackgroundResource(0);
            actionPopup = null;
        });
        actionPopup.showFromProvider(v);
    }

    /**
     * Clicking the Delete entry reaches deleteComment through DeleteClickListener.
     */
    private MenuProvider.MenuItem createDeleteItem(Comment comment) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.delete);
        item.setListener(new DeleteClickListener(GrowthReplyView.this, comment));
        return item;
    }

    /**
     * Chooses among three delete paths: template mode edits the local list, the user's own
     * comments go to the presenter, and other users' comments open a dialog.
     */
    final void deleteComment(Comment comment, View view) {
        if (template) {
            // Removes only the first comment whose id matches, then stops; if nothing matches, the
            // list stays unchanged.
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getId().equals(comment.getId())) {
                    comments.remove(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            return;
        }

        // Own comments are recognised by the author id matching the current user's id.
        if (comment != null && comment.getAuthor() != null
                && comment.getAuthor().getId().equals(Myself.get().getUserId())) {
            try {
                // Only these two presenter types delete directly; with any other type an own
                // comment is left untouched here.
                if (replyModel instanceof GrowthCommentPresenter) {
                    replyModel.deleteComment(comment.getId());
                } else if (replyModel instanceof WeeklyCommentHelper) {
                    // Weekly deletion calls updateProgress with the parsed comment id and the
                    // stored sourceId; a non-numeric id is logged and nothing is sent.
                    replyModel.updateProgress(Long.parseLong(comment.getId()), sourceId);
                }
            } catch (NumberFormatException e) {
                Logger2.logStackTrace(e);
            }
        } else {
            // Built with the first comment it receives, then reused; setComment below points it at
            // the current comment.
            if (replyDialog == null) {
                boolean isGrowth = replyModel instanceof GrowthCommentPresenter;
                replyDialog = new DeleteOthersDialog(context, comment, replyModel, 1);
            }
            replyDialog.setComment(comment);
            replyDialog.show();
        }
    }

    /**
     * Clicking the Copy entry reaches copyComment through CopyClickListener.
     */
    private MenuProvider.MenuItem createCopyItem(Comment comment) {
        MenuProvider.MenuItem item = new MenuProvider.MenuItem();
        item.setResId(R.string.msg_copy);
        item.setListener(new CopyClickListener(GrowthReplyView.this, comment));
        return item;
    }

    /**
     * Empty content shows a nothing-to-copy toast instead of copying.
     */
    final void copyComment(Comment comment, View view) {
        if (StringHelper.isEmpty(comment.getContent())) {
            ToastHelper.ToastUtils.show(R.string.message_copy_none);
        } else {
            ClipboardUtils.copyText(context, comment.getContent());
            ToastHelper.ToastUtils.show(R.string.message_copy_successful);
        }
    }

    /**
     * Wires an audio row. The Audio goes on the asset for playAudio, a tap starts playback, and
     * the more button reports the row's position. The voice icon animates only if the player is
     * currently playing this comment.
     */
    private void bindAudio(Comment item, Context context, View container, View asset, TextView duration, ImageView voice, View actionMore, int position) {
        if (item.getAudio() != null) {
            Audio audio = item.getAudio();
            asset.setTag(R.layout.activity_main, audio);
            asset.setOnClickListener(new AudioClickListener(this, asset, context, item, voice));
            actionMore.setOnClickListener(new PositionClickListener(this, position, item));

            duration.setText(VoiceAnimHelper.formatDuration(audio.getDuration()));

            boolean play = false;
            AudioSourceHolder status = AudioPlayerManager.getInstance().getPlayingStatus();
            // Playback is detected by comparing the player's current source with the cache key
            // built from this comment's id.
            if (status != null && status.getSource() != null && status.getSource().equals(AudioHelper.buildCacheKey(context, item.getId()))) {
                play = true;
            }
            // The animation state is set on every bind, so a recycled row does not keep another
            // row's playing state.
            if (play) {
                VoiceAnimHelper.startAnimation(voice);
            } else {
                VoiceAnimHelper.stopAnimation(voice);
            }

            container.setVisibility(VISIBLE);
        } else {
            container.setVisibility(GONE);
        }
    }

    /**
     * Plays a comment's audio. The Audio comes from the asset's tag set in bindAudio, and the
     * player preloads it by comment id and audio id. Start and stop move the shared animation onto
     * or off the voice icon, and both post a NOTIFY_DATA_SET_CHANGED event on RxBus.
     */
    final void playAudio(View view, Context context, Comment item, ImageView voice, View container) {
        VoiceView vv = getVoiceView(container);
        // Returns without playing when the given view has nothing under the R.layout.activity_main
        // tag key.
        if (vv == null) return;

        Audio audio = (Audio) view.getTag(R.layout.activity_main);
        AudioPlayerManager.getInstance().preload(context, item.getId(), audio.getId(), new PlaybackHost(null) {
            @Override
            public void onStart() {
                animationHelper.attachTo(voice);
                // Posted on both start and stop, so subscribers see every change of playback
                // state.
                RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", (Object) "NOTIFY_DATA_SET_CHANGED");
            }

            @Override
            protected void onStop() {
                animationHelper.detachFrom(voice);
                RxBusUtils.postEvent("NOTIFY_DATA_SET_CHANGED", (Object) "NOTIFY_DATA_SET_CHANGED");
            }
        });
    }

    /**
     * Forwards more-button clicks; nothing happens without a listener.
     */
    final void dispatchItemClick(int position, Comment data, View view) {
        if (itemClickListener != null) itemClickListener.onItemClick(view, position, data);
    }

    /**
     * Reads the R.layout.activity_main tag of the given view and returns null when no tag is set.
     */
    public VoiceView getVoiceView(View view) {
        Object obj = view.getTag(R.layout.activity_main);
        if (obj == null) return null;
        else return (VoiceView) obj;
    }

    /**
     * Rebinds every row after reloading the skin values, because each row's span holds the colors
     * it was bound with.
     */
    @Override
    public void applySkin() {
        if (backgroundResId != 0) {
            setBackgroundDrawable(SkinResources.getInstance().getDrawable2(backgroundResId));
        }

        int color = SkinResources.getInstance().getColor2(R.color.growth_comment_user_text_color);
        // toHexString gives 8 digits for an opaque color, and substring(2) drops the alpha byte:
        // 0xFF222222 becomes "ff222222", then "#222222".
        senderColor = "#" + Integer.toHexString(color).substring(2);

        color = SkinResources.getInstance().getColor2(R.color.growth_comment_text_color);
        contentColor = "#" + Integer.toHexString(color).substring(2);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Replaces the parent's height limit with AT_MOST of Integer.MAX_VALUE >> 2 (536870911,
        // which fits the spec's size bits), so the list takes its full content height and a
        // scrolling parent does the scrolling.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private void initAnimation(FrameAnimationHelper helper) {
        List<Drawable> drawables = VoiceAnimHelper.getVoiceFrames();

        // The last frame becomes the resting image: with 4 frames it is index 3.
        helper.setFrames(drawables.get(Math.max(0, drawables.size() - 1)), drawables);
    }
}
