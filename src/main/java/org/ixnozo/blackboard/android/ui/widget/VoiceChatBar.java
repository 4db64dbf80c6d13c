/*
 * Chat input bar that combines a text field, an emoji and image panel, a voice button, an image
 * picker with a preview, a quick-reply toggle and a common-words list. initView inflates the
 * layout once and wires the buttons to onClick, which dispatches on view id; send, voice and image
 * actions go out through SendListener, VoiceListener and ActionListener, and the first two carry
 * the opaque target. The faceShown flag and the visibility of quickReviewText act as shared state
 * that several methods read and reset. Panel and keyboard changes are posted animDelayMillis after
 * the keyboard call that comes before them. A draft keyed by draftId is loaded by setDraftId,
 * saved by saveDraft and removed after a successful send.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.module.view.ToastHelper;
import com.talroro.imageloader.ImageLoader;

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
 * 聊天工具栏  具有表情  附加功能  录音功能
 */
public class VoiceChatBar extends FrameLayout implements View.OnClickListener, ChatInputView {
    // 当前是否弹出表情盘(刚好根据图标特性，当前显示，则图标变为键盘)
    private boolean faceShown = false;
    private Context context;
    private ImageView voiceButton;//语音
    private ImageView emojiButton;//表情
    private View imageButton;//图片
    private View sendButton;//发送
    private EditText editText;
    private AddFaceBottomView faceBottomView;//表情和图片
    /**
     * Each of the three listeners may be null; onClick checks before calling any of them.
     */
    private SendListener sendListener;
    private VoiceListener voiceListener;
    private ActionListener actionListener;
    /**
     * Key for CommentDraft. setDraftId sets it and clearDraft nulls it, so after a send saveDraft
     * stores nothing until a new id is set.
     */
    private String draftId;
    /**
     * Opaque value passed back unchanged to SendListener and VoiceListener; this class never reads
     * it.
     */
    private Object target;
    private ImageView albumImageView;
    /**
     * The picked image; while it is non-null, a send goes through even with empty text.
     */
    private AlbumImage albumImage;
    private View quickReviewLayout;// 快捷回复布局
    private TextView quickReviewText;
    private ImageView keyboardIcon;
    private View quickReviewRow;// 快捷回复的 更多点
    // 面板切换延迟
    private long animDelayMillis = 200;
    /**
     * True only while sendText's performClick runs, so SendListener sees voiceText as true only
     * for voice-to-text sends.
     */
    private boolean voiceSent = false;
    private View addCommonWordsLayout;// 常用语的layout
    private RecyclerView commonWordsList;
    private View emptyView;

    public VoiceChatBar(Context context) {
        super(context);
        initView(context);
    }

    public VoiceChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated with a null root, so its own layout_ attributes are not applied;
        // the addView call at the end gives it this FrameLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_voice_chat, null); 
        
        voiceButton = (ImageView) view.findViewById(R.id.iv_open_voice_input);
        emojiButton = (ImageView) view.findViewById(R.id.iv_chat_emoji);
        emojiButton.setOnClickListener(this);
        
        imageButton = view.findViewById(R.id.iv_chat_image);
        imageButton.setOnClickListener(this);
        albumImageView = (ImageView) view.findViewById(R.id.iv_chat_image_show);
        albumImageView.setOnClickListener(this);
        // 这里有表情和图片
        faceBottomView = (AddFaceBottomView) view.findViewById(R.id.add_face_view);
        editText = (EditText) view.findViewById(R.id.et_sendmessage);
        
        quickReviewLayout = view.findViewById(R.id.quickReviewFl);// 快捷回复 点击布局
        quickReviewText = (TextView) view.findViewById(R.id.quickReviewTv);//快捷回复 文字区域
        keyboardIcon = (ImageView) view.findViewById(R.id.keyboardIv);// 键盘图标
        quickReviewRow = view.findViewById(R.id.quickReviewRl);// 更多点
        addCommonWordsLayout = view.findViewById(R.id.addCommonWordsFl);// 常用语的布局
        commonWordsList = (RecyclerView) view.findViewById(R.id.addCommonWordsRv);//常用语的列表
        emptyView = view.findViewById(R.id.emptyListTv);// 当前无内容的view布局
        
        // A tap on the text field closes the face panel and returns the bar to its default state
        // through resetPanels.
        editText.setOnClickListener(new VoiceChatBarClickListener(this));
        /**
         * 内容输入监听
         */
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change reapplies the line limit through QuickReviewHelper; a null
                // sequence is skipped.
                if (s != null) {
                    String str = s.toString();
                    // 控制输入内容的行数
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
        faceBottomView.setInputContent(editText);

        sendButton = view.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);// 语音
        quickReviewLayout.setOnClickListener(this);
        addView(view);
    }

    /**
     * The view argument is unused. Clearing faceShown here keeps it in step with resetInputState
     * hiding the panel, so the next emoji tap opens the panel again instead of toggling it to
     * closed.
     */
    final void resetPanels(View view) {
        faceShown = false;
        resetInputState();
    }

    /**
     * 切换表情列表的显示
     */
    private void toggleFacePanel() {
        // faceShown is flipped first, so the branch follows the new state. Showing hides the
        // keyboard at once and swaps the more-dots row for the panel animDelayMillis later; hiding
        // takes effect at once.
        faceShown = !faceShown;
        if (faceShown) {
            ContentUtils.hideKeyboard(context);
            // 显示表情列表
            faceBottomView.postDelayed(() -> {
                quickReviewRow.setVisibility(View.GONE);
                faceBottomView.setVisibility(View.VISIBLE);
            }, animDelayMillis);
        } else {
            //隐藏表情列表
            faceBottomView.setVisibility(View.GONE);
        }
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * hideFacePanel is used rather than toggleFacePanel, so a panel that is already closed stays
     * closed.
     */
    public void clearInput() {
        editText.setText("");
        albumImageView.setVisibility(GONE);
        hideFacePanel();
    }

    /**
     * This toggles only when the panel is open, so it can never open the panel.
     */
    public void hideFacePanel() {
        if (faceShown) {
            toggleFacePanel();
        }
    }

    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * The hint goes through QuickReviewHelper.shortenTitle first; like setHint, this does nothing
     * while editText is null.
     */
    public void setHintToMaxText(String maxText) {
        if (editText != null) {
            editText.setHint(QuickReviewHelper.shortenTitle(maxText));
        }
    }

    /**
     * Focuses the bar at once, then after animDelayMillis focuses the text field and calls
     * ContentUtils.toggleSoftInput2.
     */
    public void requestInputFocus() {
        requestFocus();
        if (editText != null) {
            editText.postDelayed(() -> {
                editText.requestFocus();
                ContentUtils.toggleSoftInput2(context);
            }, animDelayMillis);
        }
    }

    /**
     * Despite its name this hides the keyboard; its caller runs it when the page pauses.
     */
    public void showKeyboard() {
        // The hide is posted to editText's message queue, so it runs after the current event has
        // finished.
        if (editText != null) {
            editText.post(() -> {
                ContentUtils.hideKeyboard(context);
            });
        }

    }

    public void setOnSendClick(SendListener listener) {
        sendListener = listener;
    }

    public void setOnVoiceListener(VoiceListener listener) {
        voiceListener = listener;
    }

    public void setOnActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        // Dispatches on view id; an id with no case falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.tv_send://发送
                // 空内容发送，直接去掉
                if (editText.getText() == null) {
                    break;
                }

                // Without a SendListener the tap is dropped, and the text, the draft and the
                // panels stay as they are.
                if (sendListener == null) {
                    break;
                }
                String text = editText.getText().toString().trim();

                // A send needs either trimmed text or a picked image: "  " with no image shows the
                // toast, while "" with an image is sent as empty text.
                if (TextUtils.isEmpty(text) && albumImage == null) {
                    ToastHelper.show(R.string.common_msg_null_tips);
                    break;
                }
                
                // The field is cleared before onSend is called, so the listener gets the text only
                // from its argument.
                editText.setText("");
                // 执行发送事件
                sendListener.onSend(sendButton, text, target, voiceSent);
                // Removing the draft also nulls draftId, so a later saveDraft stores nothing.
                clearDraft();
                // 发送完成后，自动切换为快捷回复
                hideQuickReview();
                faceBottomView.setVisibility(View.GONE);
                faceShown = false;
                // Resetting voiceSent here ends a voice-to-text send; sendText resets it again for
                // the paths that break early.
                voiceSent = false;
                break;
            case R.id.iv_chat_emoji://表情
                toggleFacePanel();
                break;
            case R.id.iv_open_voice_input://语言
                if (voiceListener != null) {
                    voiceListener.onVoiceClick(voiceButton, target);
                }
                break;
            case R.id.iv_chat_image://图片
                 {
                    ActionListener listener = actionListener;
                    if (listener != null) {
                        listener.onSelectImage();
                    }
                }
                break;
            case R.id.iv_chat_image_show:
                if (actionListener != null) {
                    actionListener.onViewImage();
                }
                break;
            case R.id.quickReviewFl:// 点击整体，因为图标需要特殊
                // The visibility of quickReviewText is the toggle state: visible means expanded,
                // so a tap collapses it, and otherwise it expands. setQuickReview replaces this
                // listener, and after that this case no longer runs.
                if(quickReviewText.getVisibility() == View.VISIBLE){
                    collapseQuickReview();
                }else {
                    expandQuickReview();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 收起快捷回复
     */
    private void collapseQuickReview(){
        // Shows the keyboard icon and the keyboard at once, then after animDelayMillis hides the
        // face panel and shows the more-dots row.
        quickReviewText.setVisibility(View.GONE);
        keyboardIcon.setVisibility(View.VISIBLE);
        ContentUtils.showKeyboard(editText);
        quickReviewRow.postDelayed(()->{
            // 隐藏表情列表，显示更多点
            faceBottomView.setVisibility(View.GONE);
            quickReviewRow.setVisibility(View.VISIBLE);
        },animDelayMillis);

    }

    @Override
    public void focusEditText() {
        // Clears focus first, then shows the keyboard for editText after animDelayMillis.
        editText.clearFocus();
        editText.postDelayed(() -> {
            ContentUtils.showKeyboard(editText);
        },animDelayMillis);
    }

    /**
     * The two visibility calls here match what resetInputState sets; that method also hides the
     * face panel and the more-dots row before the delayed toggleSoftInput2 runs.
     */
    private void expandQuickReview(){
        quickReviewText.setVisibility(View.VISIBLE);
        keyboardIcon.setVisibility(View.GONE);
        // 还原到默认状态
        resetInputState();
        //延时弹出键盘
        quickReviewRow.postDelayed(()->{
            ContentUtils.toggleSoftInput2(editText.getContext());
        },animDelayMillis);
    }
    /**
     * 默认状态是快捷回复状态
     */
    public void resetInputState() {
        // faceShown is not changed here; resetPanels clears it alongside this call.
        faceBottomView.setVisibility(View.GONE);
        quickReviewRow.setVisibility(View.GONE);
        quickReviewText.setVisibility(View.VISIBLE);
        keyboardIcon.setVisibility(View.GONE);
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
        // The draft is loaded right after the id is stored, so setting an id fills the field from
        // that id's draft.
        loadDraft();
    }

    private void loadDraft() {
        // The field is overwritten only when a stored draft exists and its content is non-empty;
        // otherwise the current text stays.
        if (!TextUtils.isEmpty(draftId) && CommentDraft.get(draftId) != null &&
                !TextUtils.isEmpty(CommentDraft.get(draftId).getContent())) {
            if (editText != null) {
                editText.setText(CommentDraft.get(draftId).getContent());
            }
        }
    }

    public void saveDraft() {
        // With no id nothing is stored. Empty text removes the draft instead of saving an empty
        // one, and that also nulls draftId.
        if (draftId != null) {
            if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                CommentDraft.save(draftId, editText.getText().toString());
            } else {
                clearDraft();
            }
        }
    }

    private void clearDraft() {
        if (!TextUtils.isEmpty(draftId)) {
            CommentDraft.remove(draftId);
            draftId = null;
        }
    }

    /**
     * 获取焦点
     */
    public void setEditFocused() {
        if (editText != null)
            editText.requestFocus();
    }

    @Override
    public void setQuickReviewVisibility(int visibility) {
        quickReviewLayout.setVisibility(visibility);
    }

    /**
     * Replaces the onClick toggle on quickReviewLayout with a listener that only reports the click
     * and runs action when it is non-null.
     */
    public void setQuickReview(int visibility, String text, Runnable action) {
        quickReviewLayout.setVisibility(visibility);
        quickReviewText.setText(text);
        quickReviewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                if (action != null) {
                    action.run();
                }
            }
        });

    }

    @Override
    public void setAddCommonWordsListener(OnClickListener onClickListener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (addCommonWordsLayout != null && onClickListener != null) {
            addCommonWordsLayout.setOnClickListener(onClickListener);
        }
    }

    @Override
    public RecyclerView getAddCommonWordsView() {
        return commonWordsList;
    }

    /**
     * 是否显示 空白view
     *
     * @param visibility true 显示空白view
     */
    @Override
    public void setAddCommonWordsEmptyView(boolean visibility) {
        // The empty view and the list get opposite visibilities; each one is skipped if the layout
        // did not provide it.
        if (emptyView != null) {
            emptyView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (commonWordsList != null) {
            commonWordsList.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setEditTextContent(String content) {
        editText.setText(content);
        // Moves the cursor to the end of the text, so "hello" places it at index 5.
        if (StringUtils.isNotEmpty(content)) {
            editText.setSelection(content.length());
        }

    }

    /**
     * 设置面板切换的延迟时间
     *
     * @param animDelayMillis 延迟毫秒数
     */
    public void setAnimDelayMillis(long animDelayMillis) {
        this.animDelayMillis = animDelayMillis;
    }

    @Override
    public void sendText(String content) {
        /**
         * 语音转文字是填充状态，需要将状态转化为键盘状态
         */
        hideQuickReview();
        // performClick runs onClick synchronously, so voiceSent is true exactly while the send
        // path reads it; the reset afterwards covers sends that break early.
        setEditTextContent(content);
        voiceSent = true;
        sendButton.performClick();
        voiceSent = false;
    }

    /**
     * 隐藏所有布局
     */
    @Override
    public void hideQuickReview() {
        // Restores the quick-reply look, with the text visible and the icon and the dots hidden,
        // then hides the keyboard; the face panel is left as it is.
        editText.clearFocus();
        quickReviewRow.setVisibility(View.GONE);
        keyboardIcon.setVisibility(View.GONE);
        quickReviewText.setVisibility(View.VISIBLE);
        ContentUtils.hideKeyboard(context);

    }

    /**
     * 发送内容点击接口
     *
     */
    public interface SendListener {
        /**
         * 选择发送时执行
         *
         * @param v         发送按钮
         * @param text      增加内容
         * @param voiceText 是否由语音转文字发送
         */
        void onSend(View v, String text, Object target, boolean voiceText);
    }

    public interface VoiceListener {
        void onVoiceClick(View v, Object target);
    }

    public interface ActionListener {
        /**
         * 选择图片时执行
         */
        void onSelectImage();

        /**
         * 查看图片时 执行
         */
        void onViewImage();
    }

    /**
     * A null image hides the preview. A non-null image shows the preview and also allows a send
     * with empty text.
     */
    public void setAlbumImage(AlbumImage albumImage) {
        this.albumImage = albumImage;
        updateAlbumImage();
    }

    private void updateAlbumImage() {
        if (albumImage != null) {
            albumImageView.setVisibility(VISIBLE);
            ImageLoader.getInstance().loadWithPlaceholder(context, "file://" + albumImage.getPath(), R.drawable.img_party_logo, albumImageView);
        } else {
            albumImageView.setVisibility(GONE);
        }
    }
}
