/*
 * Runs a paper-slip conversation screen with one receiver, taken from the launching intent.
 * initContent wires everything in a fixed order: the receiver and the pull-to-refresh list with
 * its adapter come first, then the title bar, then the chat tool bar with its text, picture, emoji
 * and recording panels. Pages of history arrive through an event-bus observer registered in
 * initContent and removed in onDestroyHook, and appendMessages merges new items into the
 * `messages` list the adapter was built with. Picked images are kept in selectedImages alongside
 * thumbnail views in imagesListLayout, and audio playback picks entries from audioPlayers and
 * drives an AudioDialog.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.event.entity.HistoryEvent;
import org.ixnozo.blackboard.android.model.AudioPlayer;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.adapter.MessageAdapter;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.dialog.AudioDialog;
import org.ixnozo.blackboard.android.ui.dialog.AudioDialogListener;
import org.ixnozo.blackboard.android.ui.dialog.SmsDialog;
import org.ixnozo.blackboard.android.ui.view.AddFaceBottomView;
import org.ixnozo.blackboard.android.ui.view.AddPicBottomView;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.android.ui.view.PullDownListView;
import org.ixnozo.blackboard.android.ui.view.ReplyListListener;
import org.ixnozo.blackboard.android.ui.view.SlipMenu;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.ChatToolView;
import org.ixnozo.blackboard.android.util.AnimationHolder;
import org.ixnozo.blackboard.android.util.DateUtils;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.Direction;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;
import org.ixnozo.blackboard.protocol.request.SendPaperSlipRequest;

/**
 * Implements ReplyListListener so that slipList, given `this` in initPullList, calls onRefresh and
 * onLoadMore; the helper listener classes all receive this activity and reach its package-private
 * fields.
 */
public class SlipActivity extends BaseActivity2
implements ReplyListListener {
    
    /**
     * Display width in pixels, read once in initContent; playAudio uses it to stretch the audio
     * dialog across the screen.
     */
    private int screenWidth = 0;
    private AddPicBottomView picBottomView;
    EditText messageEdit;
    TextView workingHoursView;

    int pageCount = 0;

    /**
     * Paths returned by the album screen under result code 1001; they are also sent back to that
     * screen as "dataList" when it is reopened.
     */
    ArrayList<String> albumPaths = new ArrayList<String>();
    /**
     * Files chosen as attachments. showPicPicker and updatePicPanel stop offering the picker at 9
     * files. Each add or remove here is paired with an add or remove at the same index in
     * imagesListLayout.
     */
    List<File> selectedImages = new ArrayList<File>();
    int picCount = 0;
    private FrameLayout picItemLayout;
    
    File photoFile;
    /**
     * Which bottom panel is open: 0 none, 1 pictures, 2 emoji, 3 recording. switchBottomPanel sets
     * it and onKeyDown reads it.
     */
    private int bottomTab = 0;

    LinearLayout imagesListLayout;

    private TitleView titleView = null;
    private SlipMenu slipMenu=null;

    private HorizontalScrollView imageListScroll;
    private RelativeLayout chatImageLayout;
    private RelativeLayout chatAudioLayout;
    private RelativeLayout chatEmojiLayout;
    private ImageView chatImageView;
    private ImageView chatEmojiView;
    private ImageView chatAudioView;
    

    LinearLayout showRecordLayout;
    TextView audioDurationView;

    // 展示模式一
    private final int modeFirst = 1;
    // 展示模式二
    private final int modeSecond = 2;

    /**
     * Value 3 maps to TRANSCRIPT_MODE_ALWAYS_SCROLL in setTranscriptMode; appendMessages applies
     * it after adding outgoing slips.
     */
    int transcriptMode =  3;
    int transcriptModeTop = 1;
    UserView receiverView;
    // 发送的中间消息
    int outgoingMessagesType = 11;
    // 接受的中间消息
    int incomingMessagesType = 9;

    private Button sendButton;
    private AddFaceBottomView faceBottomView;
    AddRecordBottomView recordBottomView;
    /**
     * Index into audioPlayers for the clip in the dialog; -1 means none chosen yet, and
     * findAudioPlayer only searches while it is -1.
     */
    int currentAudioIndex = -1;
    AudioPlayer currentAudio = null;
    
    /**
     * Rebuilt from scratch by collectAudioPlayers, one entry per message that carries an audio id.
     */
    protected List<AudioPlayer> audioPlayers = new ArrayList<AudioPlayer>();
    boolean audioPaused = false;
    
    MediaPlayer mediaPlayer = null;
    InputMethodManager inputMethodManager;
    AudioDialog audioDialog = null;
    
    private AddRecordBottomView recordView = null;
    
    /**
     * onPause removes pending messages with what value 2 from this handler before stopping
     * playback.
     */
    Handler handler = new SlipHandler(this);
    
    CountDownLatch latch = new CountDownLatch( 1);
    
    /**
     * Created in initPullList with the same `messages` list, so appendMessages only has to add to
     * that list and notify.
     */
    MessageAdapter adapter;
    
    int scrollOffset = 0;
    
    PullDownListView slipList;
    org.ixnozo.blackboard.android.record.RecordManager audioManager;
    // 整体布局
    ChatToolView chatToolView;
    
    int pageState = 0;
    
    
    public SlipActivity(){}
    
    Integer selectedIndex = -1;
    
    List<MessageView> messages;
    
    HistoryRequest historyRequest;
    long timestamp;
    boolean historyLoaded;
    
    int playbackPosition = 0;
    
    int retryCount = 0;
    
    boolean isRefreshing = false;
    
    int loadCount = 0;
    
    
    
    /**
     * 同步播放进度到音频对话框
     */
    final void syncAudioProgress() {
        if (audioDialog != null && mediaPlayer != null) {
            audioDialog.setProgress(mediaPlayer.getCurrentPosition());
            audioDialog.setDuration(mediaPlayer.getDuration());
        }

    }
    
    private void readScreenWidth() {
        Display displaya = this.getWindowManager().getDefaultDisplay();
        screenWidth = displaya.getWidth();
    }

    private void bindListLongClick() {
        slipList.setOnItemLongClickListener(new ItemLongClickListener(this));
    }
    
    /**
     * Must run after setContentView. Most views are looked up inside chatToolView, while the three
     * bottom panels are looked up on the activity layout, because switchBottomPanel toggles them
     * independently of the tool bar.
     */
    private void initChatViews() {
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        chatToolView = (ChatToolView) findViewById(R.id.rl_chat_tool);
        messageEdit = (EditText) chatToolView.findViewById(R.id.et_message);
        sendButton = (Button) chatToolView.findViewById(R.id.btn_chat_send);
        showRecordLayout = (LinearLayout) chatToolView
                .findViewById(R.id.layout_showRecord);
        recordBottomView = (AddRecordBottomView) findViewById(R.id.add_record_view);
        picBottomView = (AddPicBottomView) findViewById(R.id.add_pic_view);
        faceBottomView = (AddFaceBottomView) findViewById(R.id.add_face_bottom_view);
        audioDurationView = (TextView) chatToolView
                .findViewById(R.id.TV_audioDuration);
         messageEdit.setHint("");
        
        imagesListLayout = (LinearLayout) chatToolView
                .findViewById(R.id.layout_imagesList);
        imageListScroll = (HorizontalScrollView) chatToolView
                .findViewById(R.id.hs_imagelist);
        
        messageEdit.setOnTouchListener(new EditTouchListener(this));
        chatImageLayout = (RelativeLayout) chatToolView
                .findViewById(R.id.rl_chat_image);
        chatImageView = (ImageView) chatToolView
                .findViewById(R.id.iv_chat_image);
        chatImageLayout.setOnClickListener(new ChatImageClickListener(this));
        chatEmojiLayout = (RelativeLayout) chatToolView
                .findViewById(R.id.rl_chat_emoji);
        chatEmojiView = (ImageView) chatToolView
                .findViewById(R.id.iv_chat_emoji);
        chatEmojiLayout.setOnClickListener(new ChatEmojiClickListener(this));
        chatAudioLayout = (RelativeLayout) chatToolView
                .findViewById(R.id.rl_chat_audio);
        chatAudioView = (ImageView) chatToolView
                .findViewById(R.id.iv_chat_audio);
        chatAudioLayout.setOnClickListener(new ChatAudioClickListener(this));
        imagesListLayout.setOnTouchListener(new ImagesTouchListener(this));
        imagesListLayout.setOnClickListener(new ImagesClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));

    }

    private void initRecordCallback() {
        recordBottomView
                .setRecordFileCallBack(new RecordFileCallback(this));
    }

    
    /**
     * Receives history pages; the subscription lasts from initContent until onDestroyHook.
     */
    protected org.ixnozo.blackboard.android.event.Observer<HistoryEvent> historyListener = new HistoryObserver(this);
    

    
    /**
     * 填充音频对话框
     */
    final void fillAudioDialog() {
        // 填充消息头部信息
        if (currentAudio != null) {
            audioDialog.setAudioName(currentAudio.getAudioName());
            // 发布时间转换
            audioDialog.setPublishedText(getResources()
                    .getString(R.string.published_in)
                    + DateUtils.getTimeDiff(
                            currentAudio.getPublishedTime(),
                            System.currentTimeMillis()));
            // duration
            audioDialog.setDurationText(DateUtils.formatDuration(Long
                    .valueOf(currentAudio.getDuration()*1000)));
            audioDialog.setDuration(currentAudio.getDuration()*1000);
        }
    }

    /**
     * choose Photo from SDcard
     */
    final void showPicPicker() {
        hideKeyboard();
        if (selectedImages.size() < 9) {
            switchBottomPanel(1);
            picBottomView.setTakeLayoutVisible(true);
        } else {
            Toast.makeText(this.context, R.string.msg_pic_max,
                    Toast.LENGTH_SHORT).show();
            picBottomView.setVisibility(View.GONE);
            picBottomView.setTakeLayoutVisible(false);
            
        }
        picBottomView.setPickBtnClickListener(new PicPickListener(this));
        picBottomView.setTakeBtnClickListener(new PicTakeListener(this));
    }

    /**
     * choost photo from SDcard
     */
    final void openAlbum() {
        switchBottomPanel(0);

        Intent intent = new Intent(this, AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("dataList", albumPaths);
        if (selectedImages != null) {
            bundle.putInt("imagenum", selectedImages.size());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * show emoji ui
     */
    final void showEmojiPanel() {
        hideKeyboard();
        switchBottomPanel(2);
        faceBottomView.setInputContent(messageEdit);
    }
    
    final void hideKeyboard() {
        hideSoftInput(messageEdit);
    }

    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightBtnImage(R.drawable.ic_user);
        titleView.getRightBtn().setOnClickListener(new RightBtnListener(this));
        titleView.setLeftLayoutOnClicker(new LeftBtnListener(this));
    }

    /**
     * The receiver comes from the "receiver" extra. For the TEACHER role a ReceiverTask is started
     * with the receiver id. The list is built here because later setup steps in initContent use
     * slipList.
     */
    private void initReceiver() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            receiverView = (UserView) bundle.getSerializable("receiver");
        }
        if ("TEACHER".equals( receiverView.getRole().name())) {
            
            executeTask(new ReceiverTask(this, receiverView.getId()));
        }
        
        initPullList();
        workingHoursView = (TextView) findViewById(R.id.tv_teacher_working_hours);
    }

    private Html.ImageGetter createImageGetter() {
        return new SlipImageGetter(this);
    }

    /**
     * 初始化列表
     */
    private void initPullList() {
        audioManager = new org.ixnozo.blackboard.android.record.handler.ChatTaskHandler(this);
        slipList = (PullDownListView) findViewById(R.id.list_slip);
        slipList.setPullLoadEnable(false);
        slipList.setPullRefreshEnable(true);
        // 设置监听事件
        slipList.setListViewListener(this);
        slipList.initView();
        slipList.setOnScrollListener(new ListScrollListener(this));
        messages = new ArrayList<MessageView>();
        

        adapter = new MessageAdapter(SlipActivity.this,
                messages, createImageGetter(), getSession().getUser());

        recordView = adapter.getRecordView();

        slipList.setAdapter(adapter);
        adapter.setClickListener(new AdapterClickListener(this));
        adapter.setLongClickListener(new AdapterLongListener(this));
        adapter.setPlayListener(new AdapterPlayListener(this));

    }
    
    /**
     * Three cases by count: 0 shows a hint toast, 9 shows the limit toast and hides the panel, and
     * any other count, e.g. 3, keeps the panel and its camera option visible.
     */
    void updatePicPanel() {
        final int num = selectedImages.size();
        if (num == 0) {
            Toast.makeText(context, R.string.msg_add_pic_num,
                    Toast.LENGTH_SHORT).show();
        } else if (num == 9) {
            Toast.makeText(context, R.string.msg_pic_max,
                    Toast.LENGTH_SHORT).show();
            picBottomView.setVisibility(View.GONE);
        } else {
            picBottomView.setVisibility(View.VISIBLE);
            picBottomView.setTakeLayoutVisible(true);

        }
    }
    
    /**
     * 获取当前音频数组
     */
    final void collectAudioPlayers() {
        if (audioPlayers.size() > 0) {
            audioPlayers.clear();
        }
        for (int i = 0; i < messages.size(); i++) {
            final MessageView message = messages.get(i);
            if (message.getAudio() != null
                    && message.getAudio().getId() != null) {
                AudioPlayer audioPlayer = new AudioPlayer();
                audioPlayer.setId(message.getAudio().getId());
                audioPlayer.setDuration(message.getAudio()
                        .getDuration());
                audioPlayer.setAudioName(message.getSender().getDisplayName());
                // 发布时间
                audioPlayer.setPublishedTime(message.getCreateTime());
                audioPlayer.setOption(i);
                audioPlayers.add(audioPlayer);
            }

        }

    }

    /**
     * 结束刷新并更新刷新时间
     *
     */
    void initRefresh() {
        if (slipList != null) {
            slipList.stopRefresh();;
            slipList.stopLoadMore();
            slipList.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
        }
    }

    @Override
    protected void onBitmapResult(int requestCode, Bitmap bitmap) {}

    /**
     * The receiver id is set only when a receiver is known. canSend accepts text, picked images or
     * a photo file; otherwise a toast is shown and nothing is sent. On success the panels close
     * before SendSlipTask runs.
     */
    final void sendSlip() {
        SendPaperSlipRequest sendPaperSlipRequest = new SendPaperSlipRequest();

        if (receiverView != null) {
            sendPaperSlipRequest.setReceiver(receiverView.getId());
        }
        sendPaperSlipRequest.setContent(getInputText(messageEdit));
        if (!canSend(sendPaperSlipRequest)) {
            Toast.makeText(context, getResources().getString(R.string.slip_sendingcontent), Toast.LENGTH_SHORT).show();
        }else{
            switchBottomPanel(0);
            executeTask( new SendSlipTask(this, sendPaperSlipRequest));
        }
        
    }
    
    /**
     * Handles a single returned file. getMinLines exists only from API 16, hence the version
     * check; the edit box grows to at least 3 lines so it leaves room above the thumbnail strip.
     */
    @Override
    protected void onFileResult(int requestCode, File result) { 
 
        if (result != null) {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                // This raises the minimum to 3 when it is below 3.
                if (messageEdit.getMinLines() < 3) {
                    messageEdit.setMinLines(3);
                }
            }            
            selectedImages.add(result);
            imagesListLayout.addView(createPicItem( result));

            updatePicPanel();
            imageListScroll.setVisibility(View.VISIBLE);
            imagesListLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Each thumbnail is a square one eighth of the screen width, e.g. 1080 / 2 / 4 = 135 px. The
     * bitmap is filled in later by PicThumbTask, so the returned view starts empty.
     */
    private FrameLayout createPicItem(final File path) {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        picItemLayout = (FrameLayout) inflater.inflate(
                R.layout.pic_choose_item, null);
        final ImageView imageview = (ImageView) picItemLayout
                .findViewById(R.id.image_view);

        ViewGroup.LayoutParams params = imageview
                .getLayoutParams();

        params.width =  DialogUtils
                .getScreenWidth(context)/ 2 / 4;
        params.height = params.width;
        picWidth = params.width;
        imageview.setLayoutParams(params);
        new PicThumbTask(this, path, imageview).execute(); 
        return picItemLayout;
    }

    /**
     * Side length of the most recently created thumbnail.
     */
    int picWidth;
    

    /**
     * Keeps the screen on while this screen is open. The order matters: initReceiver creates
     * slipList before bindListLongClick uses it, and initChatViews finds the bottom panels before
     * initRecordCallback attaches to recordBottomView.
     */
    @Override
    protected void initContent() {
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.slip_activity);
        getEventBus().register(historyListener);
        readScreenWidth();
        this.initReceiver();
        this.bindListLongClick();
        this.initTitleBar();
        initChatViews();
        initRecordCallback();
    }

    /**
     * 取消订阅
     */
    @Override
    protected void onDestroyHook() {
        getEventBus().unregister(historyListener);
    };

    /**
     * Result code 102 returns positions under "delete_counts"; each position is removed from
     * selectedImages and from imagesListLayout at the same index so the two stay aligned, then the
     * panel is updated. Result code 1001 replaces albumPaths and appends every returned path as
     * both a file and a thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<Integer> counts = data
                            .getIntegerArrayListExtra("delete_counts");
                    int total = counts.size();
                    for (int k = 0; k < total; k++) {
                        Integer integer = counts.get(k);
                        selectedImages.remove(selectedImages.get(integer));
                        imagesListLayout.removeViewAt(integer);

                    }
                    updatePicPanel();
                }
            }
        }

        if (resultCode == 1001) {
            if (data != null) {
                albumPaths = data.getStringArrayListExtra("albumlist");

                int total = albumPaths.size();
                for (int i = 0; i < total; i++) {

                    File path =  new File (albumPaths.get(i));

                    
                    selectedImages.add(path);
                    imageListScroll.setVisibility(View.VISIBLE);
                    imagesListLayout.setVisibility(View.VISIBLE);
                    imagesListLayout.addView(createPicItem(path));

                }

            }
        }
    }
    

    /**
     * Only the content and attachments are checked; the receiver id is not.
     */
    private boolean canSend( SendPaperSlipRequest request ){
        return (StringUtils.isNotEmpty(request.getContent())
                || !getPickedImages().isEmpty()
                || photoFile != null);
        
    }
    
    

    /**
     * Clears the saved remark name so it does not carry over to the next conversation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceHelper.getInstance(context).clearRemarkName();
        
    }

    /**
     * Back with no panel open finishes the screen; with a panel open it only closes the panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomTab == 0) {
                finish();
            } else {
                switchBottomPanel(0);
            }
        }
        return false;
    }

    /**
     * Only acts when audioManager exists: it closes the audio dialog, drops pending what-2
     * messages and stops playback so nothing keeps playing in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioManager != null) {
            if (audioDialog != null && audioDialog.isShowing()) {
                audioDialog.dismiss();
            }
            handler.removeMessages(2);
            audioManager.stop();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The title shows the saved remark name when there is one, otherwise the receiver's own
     * display name. Then every notification id collected in AnimationHolder is cancelled and the
     * list is emptied.
     */
    @Override
    protected void onResume() {
        super.onResume();

    if(receiverView != null&&PreferenceHelper.getInstance(context).getRemarkName() == null){
        receiverView.setDisplayName(receiverView.getDisplayName());
    }else if (PreferenceHelper.getInstance(context).getRemarkName() != null) {
        receiverView.setDisplayName(PreferenceHelper.getInstance(context).getRemarkName());
    } else {
        receiverView.setDisplayName(getResources().getString(R.string.note));
    }
    titleView.setMiddleText(receiverView.getDisplayName());

        if (notificationManager != null) {
            if (AnimationHolder.notificationIds.size() > 0) {
                for (int i = 0; i < AnimationHolder.notificationIds.size(); i++) {
                    notificationManager.cancel( AnimationHolder.notificationIds.get(i));
                }
                AnimationHolder.notificationIds.clear();
            }
        }
    }

    /**
     * 1 gives NORMAL, 2 gives DISABLED and 3 gives ALWAYS_SCROLL; any other value leaves the
     * list's mode as it was.
     */
    final void setTranscriptMode(int mode) {
        switch (mode) {
        case modeFirst:
            slipList.setTranscriptMode(android.widget.AbsListView.TRANSCRIPT_MODE_NORMAL);
            break;

        case modeSecond:
            slipList.setTranscriptMode(android.widget.AbsListView.TRANSCRIPT_MODE_DISABLED);
            break;
        case 3:
            slipList.setTranscriptMode(android.widget.AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            break;
        }
    }

    /**
     * Stops any current playback, then builds a new dialog on each call. The clip is resolved
     * through findAudioPlayer and played by appending its id to a fixed base address. The window
     * size is set after show(), filling the screen width at the bottom. The static callback is
     * reset to this activity on every call.
     */
    void playAudio(int option) {
        if(audioManager != null){
            audioManager.stop();
            mediaPlayer =null;
        }
        
        if(mediaPlayer!= null){
            mediaPlayer = null;
        }
        if(recordView != null ){
            recordView.clearAnimations();
        }
        
        audioDialog = new AudioDialog(context,
                R.style.generalDialogStyle);

        audioDialog.setOnKeyListener(new DialogKeyListener(this));
        audioDialog.setAudioDialogListener(audioDialogListener);

        audioDialog.setProgress(0);

        currentAudio = findAudioPlayer(option);
        if (currentAudio != null && StringUtils.isNotEmpty(currentAudio.getId())) {
            audioManager.play("http://files.media.example/" + currentAudio.getId(), -1);            
        }

        updateDialogButtons(audioDialog, currentAudioIndex);
        fillAudioDialog();

        audioDialog.setDismissListener(new DialogDismissListener(this));

        Window window = audioDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);

        audioDialog.show();

        android.view.WindowManager.LayoutParams params = window.getAttributes();

        params.x = 0;
        params.y = 0;
        params.width = (int) (screenWidth * 1.0);
        window.setAttributes(params);

        org.ixnozo.blackboard.android.record.handler.ChatTaskHandler.init(context);
        org.ixnozo.blackboard.android.record.handler.ChatTaskHandler
                .setCallback(new AudioCallbackListener(this));
        
    }

    /**
     * 追加ｍｅｓｓａｇｅ
     * @param messageType
     * @param messageContents
     */
    void appendMessages(int messageType, List<MessageView> messageContents) {
        if (messageType == incomingMessagesType) {
            if (messages != null && messageContents != null) {
                if (messageContents != null) {
                    for (int i = 0; i < messageContents.size(); i++) {
                        if (org.ixnozo.blackboard.android.util.ImageLoader.isNewMessage(messages, messageContents.get(i))) {
                            messages.add(messageContents.get(i));
                        }
                    }
                }

            }
        }
        if (messageType == outgoingMessagesType) {

            if (messages != null && messageContents != null) {
                List<MessageView> sendingSlips = new ArrayList<MessageView>();
                for (int i = 0; i < messageContents.size(); i++) {
                    if (Direction.OUTGOING == messageContents.get(i).getDirection()) {
                        sendingSlips.add((MessageView) messageContents.get(i));
                    }
                }
                if (sendingSlips != null) {
                    for (int i = 0; i < sendingSlips.size(); i++) {
                        if (org.ixnozo.blackboard.android.util.ImageLoader.isNewMessage( messages, sendingSlips.get(i))) {
                            messages.add(sendingSlips.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    setTranscriptMode(transcriptMode);

                }
            }
        }

    }

    /**
     * Listener object handed to every AudioDialog that playAudio creates.
     */
    private AudioDialogListener audioDialogListener = new AudioDialogCallback(this);

    /**
     * Asks for history before the stored timestamp for this receiver and marks a refresh in
     * progress. initRefresh runs straight after the task is queued, so the header closes before
     * the result arrives.
     */
    @Override
    public void onRefresh() {
        HistoryRequest historyRequest = new HistoryRequest();
        
        historyRequest.setTimestamp(timestamp);
        historyRequest.setPaperSlipId(receiverView.getId());
        isRefreshing = true;
        executeTask(new HistoryRequestTask(this, historyRequest,1));
        initRefresh();
        
    }

    /**
     * Builds the same request as onRefresh but does not set isRefreshing; initPullList keeps
     * load-more disabled.
     */
    @Override
    public void onLoadMore() {
        HistoryRequest historyRequest = new HistoryRequest();
        historyRequest.setTimestamp(timestamp);
        historyRequest.setPaperSlipId(receiverView.getId());
        executeTask(new HistoryRequestTask(this, historyRequest,1));
        
    }
    @Override
    protected boolean isCropEnabled() {
        return false;
    }
    

    /**
     * While currentAudioIndex is -1 it searches linearly for the matching option and caches its
     * index, e.g. options [1, 3] with option 3 give index 1. Once an index is cached, that entry
     * is returned whatever option is passed.
     */
    private AudioPlayer findAudioPlayer(int option) {
        if (currentAudioIndex == -1) {
            for (int i = 0; i < audioPlayers.size(); i++) {
                if (audioPlayers.get(i).getOption() == option) {
                    currentAudioIndex = i;
                    return audioPlayers.get(i);
                }
            }
        } else {
            return audioPlayers.get(currentAudioIndex);
        }
        return null;
    }
    

    /**
     * Previous is hidden at index 0 and next at the last index. With two players and index 1, next
     * is hidden and previous is shown; with -1 both are shown unless the list is empty.
     */
    private void updateDialogButtons(AudioDialog dialog, int currentIndex) {
        dialog.getPreviousButton()
                .setVisibility(
                        (currentIndex == 0) ? View.GONE : View.VISIBLE);
        dialog.getNextButton()
                .setVisibility(
                        (currentIndex == audioPlayers.size() - 1) ? View.GONE
                                : View.VISIBLE);
    }

    /**
     * Opens a bottom sheet for notifying the receiver of `entity`, at full width and 0.9 opacity;
     * SmsDialogListener receives the message, its option and the dialog so it can act on the
     * choice and close the dialog.
     */
    void showSmsDialog(final MessageView entity,
            final Integer option) {
        final SmsDialog smsdialog = new SmsDialog(context, R.style.generalDialogStyle);
        smsdialog.setTitle(R.string.dialog_prompt);
        smsdialog.setReceiverName(entity.getReceiver().getDisplayName());
        final Display display = getWindowManager().getDefaultDisplay();
        final Window window = smsdialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle);
        window.setGravity(Gravity.BOTTOM);
        smsdialog.setVoiceButtonText(R.string.xiaodingdang_notification);
        smsdialog.setSmsButtonText(R.string.sms_notification);
        smsdialog.setCancelButtonText(R.string.member_remove_cancel);
        smsdialog.setOnOptionClickListener(new SmsDialogListener(this, entity, option, smsdialog));
        smsdialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = (int) (display.getWidth() * 1.0);
        layoutParams.alpha = 0.9f;
        window.setAttributes(layoutParams);
    }
    /**
     * Sets exactly one channel: voice when noticeVoice is true, otherwise SMS. The mobile list
     * always holds a single entry, the receiver's number.
     */
    BatchNoticeVoiceOrMessageRequest buildBatchNotice(MessageView entity,
            boolean noticeVoice) {
        BatchNoticeVoiceOrMessageRequest request = new BatchNoticeVoiceOrMessageRequest();
        request.setMessageId(entity.getId());
        if (noticeVoice) {
            request.setNoticeVoice(noticeVoice);
        } else {
            request.setSms(true);
        }
        ArrayList<String> mobiles = new ArrayList<String>();
        String mobile = entity.getReceiver().getMobile();
        mobiles.add(mobile);
        request.setMobiles( mobiles);
        return request;
    }

    
    /**
     * 切换底部面板
     * 
     * @param tab
     */
    void switchBottomPanel(final int tab) {
        this.bottomTab = tab;
        picBottomView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        faceBottomView.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        recordBottomView.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        chatImageView
                .setBackgroundResource((tab == 1) ? R.drawable.btn_image_press
                        : R.drawable.btn_image_normal);
        chatEmojiView
                .setBackgroundResource((tab == 2) ? R.drawable.btn_face_press
                        : R.drawable.btn_face_normal);
        chatAudioView
                .setBackgroundResource((tab == 3) ? R.drawable.btn_voice_press
                        : R.drawable.btn_voice_normal);
    }

    /**
     * Returns the live list rather than a copy; canSend reads it to decide whether images are
     * attached.
     */
    public List<File> getPickedImages() {
        return this.selectedImages;
    }

}
