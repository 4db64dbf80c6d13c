/*
 * A chat input bar that combines a text field, an emoji panel, an optional attached image, a
 * common-words (quick reply) panel and a send button, all inflated from one layout into this
 * FrameLayout. Every click goes through onClick, which either switches panels or calls out to the
 * two listener interfaces. The send branch checks that there is text or an image, passes the
 * trimmed text and the target to OnSendClickListener, and then clears the field, the stored draft
 * and the panels. faceVisible mirrors the emoji panel's visibility, and fromCommonWords marks a
 * send started by sendText; the send branch clears fromCommonWords whatever its outcome. Drafts
 * are keyed by draftId: setDraftId restores one, and saveDraft writes it or removes it.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.module.view.ToastHelper;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.draft.CommentDraft;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.listener.ChatInputView;
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView;
import org.ixnozo.blackboard.android.support.helper.QuickReviewHelper;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 带表情的聊天对话框。
 */
public class TextChatBar extends FrameLayout implements View.OnClickListener, ChatInputView {

    private Context context;

    //表情按钮
    private ImageView emojiButton;

    //选择图片按钮
    private View imageButton;
    private View sendButton;

    /**
     * Opaque value handed back unchanged as the extra argument of OnSendClickListener.onSend.
     */
    private Object target;
    /**
     * Key used with CommentDraft. restoreDraft and clearDraft skip a null or empty id, while
     * saveDraft skips only a null one.
     */
    private String draftId;
    private AddFaceBottomView faceView;
    private EditText editText;
    private ImageView keyboardIv;
    private View quickReviewPanel;
    private View quickReviewContainer;
    private TextView quickReviewText;
    private View addCommonWordsContainer;
    private RecyclerView commonWordsList;
    private View commonWordsEmptyView;
    private ImageView imagePreview;
    /**
     * Image attached to the next message; while it is set, the send button also accepts empty
     * text.
     */
    private AlbumImage albumImage;

    private boolean faceVisible = false;
    /**
     * Delay in milliseconds for the steps posted by showCommonWordsPanel, showQuickReviewBar and
     * focusEditText.
     */
    private long animDelay = 200L;
    /**
     * Set only by sendText just before it triggers the send button, and passed to onSend so the
     * listener can tell a quick reply from typed text.
     */
    private boolean fromCommonWords = false;

    private OnSendClickListener sendListener;
    private ImageActionListener actionListener;

    public TextChatBar(Context context) {
        super(context);
        initView(context);
    }

    public TextChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated without a parent, so layout_ attributes on its root are ignored, and
     * addView gives it FrameLayout's default match-parent params.
     */
    private void initView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_text_chat, null);

        emojiButton = (ImageView) rootView.findViewById(R.id.iv_chat_emoji);
        emojiButton.setOnClickListener(this);

        imageButton = rootView.findViewById(R.id.iv_chat_image);
        imageButton.setOnClickListener(this);

        imagePreview = (ImageView) rootView.findViewById(R.id.chatImageIv);
        imagePreview.setOnClickListener(this);

        faceView = (AddFaceBottomView) rootView.findViewById(R.id.face_view);

        editText = (EditText) rootView.findViewById(R.id.message);
        quickReviewContainer = rootView.findViewById(R.id.quickReviewFl);
        quickReviewText = (TextView) rootView.findViewById(R.id.quickReviewTv);
        keyboardIv = (ImageView) rootView.findViewById(R.id.keyboardIv);
        quickReviewPanel = rootView.findViewById(R.id.quickReviewRl);

        addCommonWordsContainer = rootView.findViewById(R.id.addCommonWordsFl);
        commonWordsList = rootView.findViewById(R.id.commonWordsRv);
        commonWordsEmptyView = rootView.findViewById(R.id.addCommonWordsLl);

        editText.setOnClickListener(new TextChatBarClickListener(this));
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change passes the whole current text, together with the field itself, to
                // QuickReviewHelper.applyLineLimit.
                if (s != null) {
                    String str = s.toString();
                    QuickReviewHelper.applyLineLimit(editText, str);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        faceView.setInputContent(editText);

        sendButton = rootView.findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        quickReviewContainer.setOnClickListener(this);
        addView(rootView);
    }

    /**
     * Clears faceVisible before hiding the panels, so the flag matches the emoji panel that
     * resetInputPanels hides.
     */
    final void resetEmojiPanel(View getEmoji) {
        faceVisible = false;
        resetInputPanels();
    }

    /**
     * Returns the first child of the Activity's content frame. If context is not an Activity, the
     * cast fails, the exception is logged and null is returned.
     */
    private View getParentRootView() {
        View rootView = null;
        try {
            rootView = ((ViewGroup) ((Activity) context).getWindow().getDecorView()
                    .findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return rootView;
    }

    /**
     * faceVisible is the only record of the panel's state. Code that hides faceView directly, such
     * as resetInputPanels, leaves the flag stale unless it also clears it.
     */
    private void toggleFacePanel() {
        faceVisible = !faceVisible;
        faceView.setVisibility(faceVisible ? VISIBLE : GONE);
        if (faceVisible) {
            ContentUtils.hideKeyboard(context);
        }
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Empties the field. hideFacePanel toggles only when faceVisible is set, so an already closed
     * emoji panel is not reopened.
     */
    public void clearInput() {
        editText.setText("");
        hideFacePanel();
    }

    public void hideFacePanel() {
        if (faceVisible) toggleFacePanel();
    }

    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * Focuses the bar at once, then after 300 ms focuses the text field and toggles the soft
     * keyboard through ContentUtils.
     */
    public void focusInput() {
        this.requestFocus();
        if (editText != null) {
            editText.postDelayed(() -> {
                editText.requestFocus();
                ContentUtils.toggleSoftInput2(context);
            }, 300);
        }
    }

    /**
     * Posted to editText's message queue, so the keyboard is hidden after the work already queued
     * for that view.
     */
    public void hideKeyboard() {
        if (editText != null) {
            editText.post(() -> {
                ContentUtils.hideKeyboard(context);
            });
        }
    }

    public void setOnSendClick(OnSendClickListener listener) {
        this.sendListener = listener;
    }

    public void setOnActionListener(ImageActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to EventDispatcher before the switch on the id.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_chat_emoji:
                toggleFacePanel();
                break;
            case R.id.send:
                if (sendListener != null) {
                    // Text counts as empty when it is null or only whitespace. An attached image
                    // alone is enough to send, and the message is then an empty string.
                    boolean empty = editText.getText() == null
                            || TextUtils.isEmpty(editText.getText().toString().trim());
                    // 图片和文字同时为空时不能发送
                    if (empty && albumImage == null) {
                        ToastHelper.show(R.string.common_msg_null_tips);
                        fromCommonWords = false;
                        return;
                    }
                    // The trimmed text is sent, so "  hi " arrives as "hi". Afterwards the field,
                    // the draft, the common-words panel and the emoji panel are all cleared.
                    sendListener.onSend(sendButton, editText.getText().toString().trim(),
                            this.target, fromCommonWords);
                    editText.setText("");
                    clearDraft();
                    hideQuickReview();
                    faceView.setVisibility(GONE);
                    faceVisible = false;
                }
                // Reset even when there is no listener, so the flag never carries over to a later
                // manual send. The empty-input return above resets it as well.
                fromCommonWords = false;
                break;
            case R.id.iv_chat_image:
                if (actionListener != null) {
                    actionListener.onSelectImage();
                }
                break;
            case R.id.chatImageIv:
                if (actionListener != null) {
                    actionListener.onRemoveImage();
                }
                break;
            case R.id.quickReviewFl:
                // The quick-reply button toggles. While its text label shows, a tap opens the
                // common-words panel; while the keyboard icon shows instead, a tap returns to the
                // label and the keyboard.
                if (quickReviewText.getVisibility() == VISIBLE) {
                    showCommonWordsPanel();
                } else {
                    showQuickReviewBar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the label for the keyboard icon and raises the keyboard, then after animDelay hides
     * the emoji panel and shows the common-words panel.
     */
    private void showCommonWordsPanel() {
        quickReviewText.setVisibility(GONE);
        keyboardIv.setVisibility(VISIBLE);
        ContentUtils.showKeyboard(editText);
        quickReviewPanel.postDelayed(() -> {
            faceView.setVisibility(GONE);
            quickReviewPanel.setVisibility(VISIBLE);
        }, animDelay);
    }

    /**
     * Restores the label and hides the emoji and common-words panels at once, then after animDelay
     * toggles the soft keyboard back.
     */
    private void showQuickReviewBar() {
        quickReviewText.setVisibility(VISIBLE);
        keyboardIv.setVisibility(GONE);
        resetInputPanels();
        quickReviewPanel.postDelayed(() -> {
            ContentUtils.toggleSoftInput2(editText.getContext());
        }, animDelay);
    }

    /**
     * 恢复草稿的内容
     */
    public void setDraftId(String id) {
        // The draft is restored as soon as the id is set, so a saved non-empty draft replaces
        // whatever the field holds. A missing or empty draft leaves the field as it is.
        this.draftId = id;
        restoreDraft();
    }

    public void setHintToMaxText(String hint) {
        if (editText != null) {
            // The hint is passed through QuickReviewHelper.shortenTitle before it is shown.
            editText.setHint(QuickReviewHelper.shortenTitle(hint));
        }
    }

    private void restoreDraft() {
        if (!TextUtils.isEmpty(draftId)) {
            if (CommentDraft.get(draftId) != null) {
                if (!TextUtils.isEmpty(CommentDraft.get(draftId).getContent())) {
                    if (editText != null) {
                        editText.setText(CommentDraft.get(draftId).getContent());
                    }
                }
            }
        }
    }

    /**
     * Non-empty text is saved under draftId, while empty text deletes any draft already stored
     * under it.
     */
    public void saveDraft() {
        if (draftId != null) {
            if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                CommentDraft.save(draftId, editText.getText().toString());
            } else {
                CommentDraft.remove(draftId);
            }
        }
    }

    /**
     * Runs after each successful send and removes the draft stored under a non-empty draftId.
     */
    private void clearDraft() {
        if (!TextUtils.isEmpty(draftId)) {
            CommentDraft.remove(draftId);
        }
    }

    public void setEditFocused() {
        if (editText != null) {
            editText.requestFocus();
            // performClick runs the field's TextChatBarClickListener as though the user had tapped
            // the field.
            editText.performClick();
        }
    }

    @Override
    public void setEditTextContent(String content) {
        editText.setText(content);
        // Moves the cursor to the end of the new text; null or empty content skips setSelection.
        if (StringUtils.isNotEmpty(content)) {
            editText.setSelection(content.length());
        }
    }

    @Override
    public void setQuickReviewVisibility(int visibility) {
        quickReviewContainer.setVisibility(visibility);
    }

    @Override
    public void setAddCommonWordsListener(OnClickListener listener) {
        // A null listener is ignored, so this method cannot clear a listener that is already set.
        if (addCommonWordsContainer != null && listener != null) {
            addCommonWordsContainer.setOnClickListener(listener);
        }
    }

    @Override
    public RecyclerView getAddCommonWordsView() {
        return commonWordsList;
    }

    /**
     * 展示添加常用语按钮
     *
     * @param empty 是否为空
     */
    @Override
    public void setAddCommonWordsEmptyView(boolean empty) {
        // Shows either the add-words prompt or the list, never both.
        if (commonWordsEmptyView != null) {
            commonWordsEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
        if (commonWordsList != null) {
            commonWordsList.setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void sendText(String content) {
        hideQuickReview();
        setEditTextContent(content);
        fromCommonWords = true;
        sendButton.performClick();
    }

    @Override
    public void focusEditText() {
        // Drops focus from the field and hides the keyboard after animDelay.
        editText.clearFocus();
        editText.postDelayed(() -> {
            ContentUtils.hideKeyboard(context);
        }, animDelay);
    }

    public void resetInputPanels() {
        faceView.setVisibility(GONE);
        quickReviewPanel.setVisibility(GONE);
        quickReviewText.setVisibility(VISIBLE);
        keyboardIv.setVisibility(GONE);
    }

    @Override
    public void hideQuickReview() {
        // Unlike resetInputPanels, this leaves the emoji panel and faceVisible alone, and it also
        // drops focus and hides the keyboard.
        editText.clearFocus();
        quickReviewPanel.setVisibility(GONE);
        keyboardIv.setVisibility(GONE);
        quickReviewText.setVisibility(VISIBLE);
        ContentUtils.hideKeyboard(context);
    }

    public void setAlbumImage(AlbumImage image) {
        albumImage = image;
        refreshImagePreview();
    }

    private void refreshImagePreview() {
        if (albumImage != null) {
            imagePreview.setVisibility(VISIBLE);
            ImageLoader.getInstance().loadWithPlaceholder(context,
                    "file://" + albumImage.getPath(), R.drawable.img_party_logo,
                    imagePreview);
        } else {
            imagePreview.setVisibility(GONE);
        }
    }

    public void setChatImageEnable(boolean enable) {
        imageButton.setVisibility(enable ? VISIBLE : GONE);
    }

    public interface OnSendClickListener {

        /**
         * sendBtn is the send view and msg the trimmed text, which may be empty when an image is
         * attached. extra is the current target, and fromCommonWords tells whether sendText
         * started the send.
         */
        void onSend(View sendBtn, String msg, Object extra, boolean fromCommonWords);

    }

    /**
     * onSelectImage fires from the image button and onRemoveImage from a tap on the preview.
     * Neither one changes albumImage, so the preview changes only when setAlbumImage is called.
     */
    public interface ImageActionListener {

        void onSelectImage();

        void onRemoveImage();
    }

}
