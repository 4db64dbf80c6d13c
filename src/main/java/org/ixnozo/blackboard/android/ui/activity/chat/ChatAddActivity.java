/*
 * Builds the compose screen for a new discussion topic: title, content, recipients, images,
 * recorded audio, end time and open state, which is then published through a PublishTask.
 * initContent lays out the views and attaches listener objects that each take this activity and
 * drive it through its package-visible fields and methods. It then restores any saved draft,
 * applies a classroom passed in, and finally overlays a forwarded topic. setMode decides which
 * bottom panel is visible, and results from the address chooser and album arrive in
 * onActivityResult, keyed on result code.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter2;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.activity.msg.MsgAddressChooseActivity;
import org.ixnozo.blackboard.android.ui.model.DataForReEdit;
import org.ixnozo.blackboard.android.ui.model.MessageDraft;
import org.ixnozo.blackboard.android.ui.view.AddFaceBottomView;
import org.ixnozo.blackboard.android.ui.view.AddPicBottomView;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.android.ui.view.MyGridView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView;
import org.ixnozo.blackboard.android.util.ContentFormatter;
import org.ixnozo.blackboard.android.util.DateUtils;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.TopicView;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

/**
 * <ul>
 *   <li>新增晓讨论：
 *     <ul>
 *       <li>写标题</li>
 *       <li>写摘要</li>
 *       <li>选择范围</li>
 *       <li>增加图片</li>
 *       <li>自定义时间</li>
 *       <li>调整开放状态</li>
 *       <li>发送</li>
 *       <li>工具条：图片、语音、表情</li>
 *     </ul>
 *   </li>
 * </ul>
 */

public class ChatAddActivity extends BaseActivity2 {

  public ImageGridAdapter2 imageAdapter;
  /**
   * Paths of the attached images, kept in the same order as imageFiles; the grid adapter is built
   * over this list and refreshed after each change to it.
   */
  ArrayList<String> imagePaths = new ArrayList<String>();
  /**
   * 待发送的需要上传的图片
   * List of image file
   */
  List<File> imageFiles = new ArrayList<File>();
  String draftText = "";
  int imageCount = 0;


  private List<String> classIds;
  private List<String> userIds;
  private ArrayList<String> userNames;

  private Classroom classroom;
  private TopicView topic = null;

  boolean isOpen = true;
  /**
   * Either CLOSE_MODE_FORBID (close/delete panel hidden) or CLOSE_MODE_DELETE (panel shown); set
   * only through setCloseOrDelete and read by the back-key handler.
   */
  private int closeMode = 0;
  boolean isForward = false;
  boolean hasAudio = false;

  long deliveryTime;
  /**
   * Zero means no end time; the end-time label is then left empty.
   */
  long expireTime = 0;

  MessageDraft draft;
  private DataForReEdit reEditData = null;
  List<Image> images = new ArrayList<Image>();
  Audio audio = new Audio();

  private EditText inputEdit;

  TitleView titleView;
  private ImageButton addImageButton;
  private ImageButton addFaceButton;
  private ImageButton addAudioButton;

  private ImageView addIcon;
  String classAction = "";

  TextView audioDurationText;
  MyGridView imageGridView;
  EditText contactEdit;
  LinearLayout recordLayout;


  private AddPicBottomView picBottomView;
  AddRecordBottomView recordBottomView;
  private AddFaceBottomView faceBottomView;

  private RelativeLayout contactLayout;
  private RelativeLayout closeChatLayout;
  private RelativeLayout deleteChatLayout;
  LinearLayout operationLayout;
  private LinearLayout packupLayout;
  ImageView packupIcon;
  RelativeLayout bottomLineLayout;
  private ScrollView bodyScroll;

  private RelativeLayout openLayout;
  private RelativeLayout endTimeLayout;
  TextView endTimeText;
  RelativeLayout closeOrDeleteLayout;

  ProgressDialog loadingDialog;
  public static final int MODE_ADDING = 0;
  public static final int MODE_SETUP_CHAT_IMAGE = 1;
  public static final int MODE_SETUP_CHAT_AUDIO = 2;
  public static final int MODE_SETUP_CHAT_FACE = 3;
  public static final int MODE_SETUP_CHAT_START_TIME = 4;
  public static final int MODE_SETUP_CHAT_END_TIME = 5;
  /**
   * One of the MODE_* constants; change it only through setMode so the panels and button images
   * stay in step with it.
   */
  int pageMode = MODE_ADDING;

  final static int CLOSE_MODE_FORBID = 0;
  final static int CLOSE_MODE_DELETE = 1;

  ImageView openIcon;

  ImageView audioImage;

  PublicTimerSelectorView startTimer;
  PublicTimerSelectorView endTimer;
  EditText titleEdit;
  EditText contentEdit;
  File photoFile;


  ChatTaskHandler draftSaver;

  boolean isLoading;

  /**
   * Built with this activity so the handler can reach its fields from background work.
   */
  Handler handler = new ChatAddHandler(this);

  @Override
  protected boolean isCropEnabled() {
    return false;
  }

  private void loadForwardTopic () {
    final Intent intent = this.getIntent();
    // Nothing below runs unless "extra_is_forward" is true, so a normal compose ignores any
    // "topic" extra.
    isForward = intent.getBooleanExtra("extra_is_forward", false);
    if (isForward) { // forward message
      setMode(MODE_ADDING);
      titleView.setMiddleText("转发晓讨论");
      topic = (TopicView) intent.getExtras().getSerializable("topic");
      if (topic != null) {
        expireTime = topic.getExpireTime();
        // An expire time of 0 clears the label instead of formatting a time.
        endTimeText.setText(expireTime == 0 ? "" : DateUtils.formatTime(expireTime, ""));
        isOpen = topic.isOpen();
        // The switch image follows the forwarded topic's open state, blue when open and gray when
        // closed.
        if (isOpen) {
          openIcon.setBackgroundResource(R.drawable.btn_switchcur_blue);
        } else {
          openIcon.setBackgroundResource(R.drawable.btn_switchcur_gray);
        }

        // Runs after loadDraft in initContent, so a forwarded title replaces any draft title.
        titleEdit.setText(topic.getTitle());
        if (StringUtils.isNotEmpty(topic.getContent())) {
          contentEdit.setText(ContentFormatter.getInstance().formatContent(context, topic.getContent()));
        }
        final List<Image> images = topic.getImages();
        // Image loading runs on its own thread behind a cancelable progress dialog; the dialog is
        // kept in loadingDialog so it can be dismissed when loading ends.
        if (images != null && images.size() > 0) {
          loadingDialog = ProgressDialog.show(ChatAddActivity.this, "",
              "数据加载中…", true, true);
          new Thread(new ForwardImageLoadTask(this, images)).start();

        }
        // Audio is attached only when the topic has an audio object whose id is not blank;
        // otherwise the record row keeps its layout default.
        if (null != topic.getAudio() && StringUtils.isNotBlank(topic.getAudio().getId())) {
          recordLayout.setVisibility(View.VISIBLE);
          audio = topic.getAudio();
          audioDurationText.setText(StringUtils.formatDuration(audio.getDuration()));
          contentEdit.setMinLines(2);
          recordLayout.setOnClickListener(new RecordLayoutClickListener(this));
        }
      }
    }
  }

  /**
   * The current class ids, user ids and names go to the chooser; its reply comes back in
   * onActivityResult with result code 100.
   */
  final void openAddressChooser() {
    setMode(0);
    final Intent intent = new Intent(context, MsgAddressChooseActivity.class);
    // The casts hold when classIds and userIds were set here or by handleContactResult, both of
    // which store ArrayLists; a list of another type would throw.
    intent.putStringArrayListExtra("extra_class_id", (ArrayList<String>) classIds);
    intent.putStringArrayListExtra("extra_user_id", (ArrayList<String>) userIds);
    intent.putStringArrayListExtra("extra_user_name", userNames);
    startActivityForResult(intent, 200);
  }
  /**
   * Must run after bindViews, because every view used here is null until then.
   */
  private void bindListeners() {
    contactLayout.setOnClickListener(new ContactLayoutClickListener(this));

    contactEdit.setOnClickListener(new ContactEditClickListener(this));

    startTimer.getTvCancel().setOnClickListener(new StartTimerCancelListener(this));

    startTimer.getTvSave().setOnClickListener(new StartTimerSaveListener(this));

    endTimer.getTvCancel().setOnClickListener(new EndTimerCancelListener(this));

    endTimer.getTvSave().setOnClickListener(new EndTimerSaveListener(this));
    titleEdit.setOnTouchListener(new TitleTouchListener(this));
    contentEdit.setOnTouchListener(new ContentTouchListener(this));
    //绑定监听器
    addImageButton.setOnClickListener(clickListener);
    addFaceButton.setOnClickListener(clickListener);
    addAudioButton.setOnClickListener(clickListener);

    imageGridView.setOnItemClickListener(new ImageItemClickListener(this));

    closeChatLayout.setOnClickListener(new CloseChatClickListener(this));
    deleteChatLayout.setOnClickListener(new DeleteChatClickListener(this));

    openLayout.setOnClickListener(new OpenSwitchClickListener(this));

    endTimeLayout.setOnClickListener(new EndTimeClickListener(this));

    packupLayout.setOnClickListener(new PackupClickListener(this));
  }
  /**
   * Hides the soft keyboard for both edit fields before a bottom panel opens.
   */
  final void hideKeyboards() {
    hideSoftInput(contentEdit);
    hideSoftInput(inputEdit);
  }

  final void showRecordMode() {
    hideKeyboards();
    setMode(MODE_SETUP_CHAT_AUDIO);
    // The callback is set again each time record mode opens, replacing any earlier one.
    recordBottomView.setRecordFileCallBack(new RecordFileCallback(this));

  }
  private View.OnClickListener clickListener = new BottomButtonClickListener(this);
  /**
   * Reads the optional "classroom" and "classaction" extras; with no extras bundle nothing
   * changes.
   */
  private void loadClassroomExtras() {
    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      classroom = (Classroom) bundle.getSerializable("classroom");


      classAction = bundle.getString("classaction");
      if (StringUtils.isNotBlank(classAction)) {
        // Only the exact value "classaction" hides the add icon; any other non-blank value leaves
        // it shown.
        if ("classaction".equals(classAction)) {
          addIcon.setVisibility(View.GONE);
        }
      }

      if (classroom != null) {
        // A passed classroom makes the recipients that single class, e.g. a class "3A" gives
        // classIds of one id and shows "3A" in the contact field.
        classIds = new ArrayList<String>();
        classIds.add(classroom.getId());
        contactEdit.setText(classroom.getName());
      }
    }
  }

  final void showImageMode() {
    hideKeyboards();
    setMode(MODE_SETUP_CHAT_IMAGE);
    // Eight images is the limit: below eight the take-photo row is offered, otherwise a toast is
    // shown and the picker panel hidden.
    if (imageFiles != null && imageFiles.size() < 8) {
      picBottomView.setTakeLayoutVisible(true);
    } else {
      Toast.makeText(context, R.string.msg_pic_max, Toast.LENGTH_SHORT).show();
      picBottomView.setVisibility(View.GONE);
      picBottomView.setTakeLayoutVisible(false);

    }

    // Listeners are set every time the panel opens, so the latest ones replace earlier ones.
    picBottomView.setPickBtnClickListener(new PickPhotoClickListener(this));
    picBottomView.setTakeBtnClickListener(new TakePhotoClickListener(this));
  }

  /**
   * Sends the current image count and paths so the album knows what is already attached; its
   * selection comes back with result code 1001.
   */
  final void openAlbum() {
    setMode(0);
    Intent intent = new Intent(this, AlbumActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    Bundle bundle = new Bundle();
    if (imageFiles != null) {
      bundle.putInt("imagenum", imageFiles.size());
    }
    bundle.putStringArrayList("dataList", imagePaths);
    intent.putExtras(bundle);
    startActivityForResult(intent, 0);
  }
  private void initTitleBar() {
    titleView = (TitleView) findViewById(R.id.title_view);
    titleView.setMiddleText(this.getResources().getString(R.string.chat_add));
    titleView.setLeftBtnImage(R.drawable.btn_back);
    titleView.setRightButton(this.getResources().getString(R.string.slip_sendout), R.drawable.time);
    titleView.setLeftLayoutOnClicker(new TitleBackClickListener(this));
    titleView.getRightBtn().setOnClickListener(new TitleRightClickListener(this));

    titleView.getRightTextBtn().setOnClickListener(new TitleRightTextClickListener(this));
  }
  /**
   * Builds the request from the chosen classes, receivers and delivery time, then runs it through
   * executeTask.
   */
  final void publish() {



    PublishMessageRequest request = new PublishMessageRequest();
    request.setClassrooms(classIds);
    request.setReceivers(userIds);
    request.setDeliveryTime(deliveryTime);
    executeTask(new PublishTask(this, request));

  }

  /**
   * Hands contentEdit to the face panel so chosen faces go into the content field.
   */
  final void showFaceMode() {
    setMode(MODE_SETUP_CHAT_FACE);
    hideKeyboards();
    faceBottomView.setInputContent(contentEdit);
  }

  /**
   * Brings the grid and picker in line with the image count: 0 hides the grid, exactly 8 hides the
   * picker, and any other count shows it with the take-photo row.
   */
  final void updateImageState() {
    int size = imageFiles.size();
    if (size == 0) {
      imageGridView.setVisibility(View.GONE);
      Toast.makeText(context, R.string.msg_add_pic_num, Toast.LENGTH_SHORT).show();
    } else if (size == 8) {
      Toast.makeText(context, R.string.msg_pic_max, Toast.LENGTH_SHORT).show();
      picBottomView.setVisibility(View.GONE);
    } else {
      picBottomView.setVisibility(View.VISIBLE);
      picBottomView.setTakeLayoutVisible(true);
    }
  }
  @Override
  protected void initContent() {
    // The screen is kept on for as long as this window is shown.
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.chat_add_activity);

    // The first-run mask appears only on the first visit; the flag is cleared right after, so
    // later visits skip it.
    if (PreferenceHelper.getInstance(this).isFirstIn()) {
      findViewById(R.id.rl_mask_firstin).setVisibility(View.VISIBLE);
      findViewById(R.id.tv_closeMask).setOnClickListener(new CloseMaskClickListener(this));
    } else {
      findViewById(R.id.rl_mask_firstin).setVisibility(View.GONE);
    }

    PreferenceHelper.getInstance(this).setFirstIn(false);
    this.draft = new MessageDraft();
    this.reEditData = new DataForReEdit();
    this.draftSaver = new ChatTaskHandler(this);

    // Order matters: the title bar and views must exist before listeners are bound, and the draft
    // must load before the classroom and forward extras so that they take precedence.
    initTitleBar();
    bindViews(); // find all views
    bindListeners(); // bind view with listeners
    loadDraft();
    loadClassroomExtras();
    loadForwardTopic();


  }

  @Override
  protected void onFileResult(int requestCode, File photoFile) {
    if (null != photoFile) {
      imageFiles.add(photoFile);
      imagePaths.add(photoFile.getPath());
      imageGridView.setVisibility(View.VISIBLE);
      imageAdapter.notifyDataSetChanged();
      updateImageState();
      bodyScroll.fullScroll(ScrollView.FOCUS_DOWN);
      setMode(MODE_ADDING);
      contentEdit.setMinLines(2);
    }
  }

  @Override
  protected void onBitmapResult(int requestCode, Bitmap extra) {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 地址选择器
    if (resultCode == 100 && data != null && data.getExtras() != null) {
      handleContactResult(data);
    }
    if (resultCode == 102 && data != null && data.getExtras() != null) {

      ArrayList<Integer> removeData = data
          .getIntegerArrayListExtra("delete_counts");
      for (int i = 0; i < removeData.size(); i++) {
        // Each listed index is removed from both lists, which keeps imageFiles and imagePaths
        // aligned.
        imageFiles.remove(imageFiles.get(removeData.get(i)));
        imagePaths.remove(imagePaths.get(removeData.get(i)));
      }

      imageAdapter.notifyDataSetChanged();
      updateImageState();
    }
    if (resultCode == 1001 && data != null) {
      // Album paths are appended to imagePaths, then imageFiles is rebuilt from every path, so the
      // two lists again match one to one.
      imagePaths.addAll(data.getStringArrayListExtra("albumlist"));
      if (imageFiles != null) {
        imageFiles.clear();
      }
      for (int i = 0; i < imagePaths.size(); i++) {
        File file = new File(imagePaths.get(i));
        imageFiles.add(file);
      }

      imageGridView.setVisibility(View.VISIBLE);
      imageAdapter.notifyDataSetChanged();
      bodyScroll.fullScroll(ScrollView.FOCUS_DOWN);
      updateImageState();
      setMode(MODE_ADDING);
      contentEdit.setMinLines(2);

    }
  }

  private void handleContactResult(Intent data) {
    // The chooser's lists replace the current recipients outright, including with null when an
    // extra is absent.
    classIds = data.getStringArrayListExtra("extra_class_id");
    userIds = data.getStringArrayListExtra("extra_user_id");
    userNames = data.getStringArrayListExtra("extra_user_name");
    if (userNames != null) {
      String name = "";
      // Lists at most the first four names but shows the full count. For example, six names give
      // "a,b,c,d(6)": no separator follows the fourth name, where the loop stops.
      for (int i = 0; i < userNames.size(); i++) {
        name += userNames.get(i);
        if (i != userNames.size() - 1 && i != 3) {
          name += ",";
        }
        if (i == 3) {
          break;
        }
      }
      contactEdit.setText(name + "("
          + userNames.size() + ")");
    }
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back in a panel mode only returns to MODE_ADDING. In MODE_ADDING, the first press shows the
    // close/delete panel, and a second press saves the draft and finishes.
    boolean handled = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (pageMode != MODE_ADDING) {
        setMode(MODE_ADDING);
      } else {
        if (closeMode == CLOSE_MODE_DELETE) {
          saveDraft();
          finish();
        } else {
          setMode(MODE_ADDING);
          setCloseOrDelete(false);
        }
        handled = true;
      }
    }
    return handled;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the draft saver's work whenever the screen leaves the foreground.
    if (null != draftSaver) {
      draftSaver.stop();
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume hides the close/delete panel, so the back-key sequence starts again.
    setCloseOrDelete(true);
  }

  final void saveDraft() {
    String title = getInputText(titleEdit);
    String content = getInputText(contentEdit);
    // A draft is stored only for a new topic with a non-empty title or content; in every other
    // case "topic" is set to null, clearing the stored draft.
    if (!isForward // draft is meaningless when forward
        && (StringUtils.isNotEmpty(title) || StringUtils.isNotEmpty(content))) {

      reEditData.setTitle(title);
      reEditData.setContent(content);

      draft.setDateForReEdit(reEditData);
      PreferenceHelper.getInstance(context).putString("topic", StringUtils.serialize(draft));
    } else {
      PreferenceHelper.getInstance(context).putString("topic", null);
    }
  }

  /**
   * Each panel is visible only in its own mode, so at most one shows. MODE_ADDING hides them all,
   * shows the bottom line, and hides the operation bar and pack-up icon.
   */
  void setMode(int mode) {
    pageMode = mode;

    picBottomView.setVisibility(mode == MODE_SETUP_CHAT_IMAGE ? View.VISIBLE : View.GONE);
    recordBottomView.setVisibility(mode == MODE_SETUP_CHAT_AUDIO ? View.VISIBLE : View.GONE);
    faceBottomView.setVisibility(mode == MODE_SETUP_CHAT_FACE ? View.VISIBLE : View.GONE);

    startTimer.setVisibility(mode == MODE_SETUP_CHAT_START_TIME ? View.VISIBLE : View.GONE);
    endTimer.setVisibility(mode == MODE_SETUP_CHAT_END_TIME ? View.VISIBLE : View.GONE);

    addImageButton.setBackgroundResource(mode == MODE_SETUP_CHAT_IMAGE ? R.drawable.btn_image_press : R.drawable.btn_image_normal);
    addAudioButton.setBackgroundResource(mode == MODE_SETUP_CHAT_AUDIO ? R.drawable.btn_voice_press : R.drawable.btn_voice_normal);
    addFaceButton.setBackgroundResource(mode == MODE_SETUP_CHAT_FACE ? R.drawable.btn_face_press : R.drawable.btn_face_normal);
    bottomLineLayout.setVisibility((mode == MODE_ADDING ? View.VISIBLE : View.GONE));
    operationLayout.setVisibility((mode == MODE_ADDING ? View.GONE : View.VISIBLE));
    packupIcon.setVisibility((mode == MODE_ADDING ? View.GONE : View.VISIBLE));

  }

  /**
   * true hides the close/delete panel (FORBID); false shows it and arms the back key to save and
   * finish (DELETE).
   */
  void setCloseOrDelete(boolean value) {
    if (value) {
      closeMode = CLOSE_MODE_FORBID;
      closeOrDeleteLayout.setVisibility(View.GONE);
    } else {
      closeMode = CLOSE_MODE_DELETE;
      closeOrDeleteLayout.setVisibility(View.VISIBLE);
    }
  }
  private void restoreDraft(DataForReEdit data) {
    // title
    titleEdit.setText(data.getTitle());
    // Moves the cursor to the end of a restored non-empty title.
    if (StringUtils.isNotEmpty(data.getTitle())) titleEdit.setSelection(data.getTitle().length());

    // content
    contentEdit.setText(ContentFormatter.getInstance().formatContent(context, data.getContent()));

  }
  private boolean isNotHidden(String url) {
    // Returns true unless the URL starts with the backspace character; a null url would throw.
    return !url.startsWith("\b");
  }
  private void loadDraft() {
    // Reads the same "topic" key that saveDraft writes; an empty or missing value leaves the fresh
    // draft created in initContent.
    String text = PreferenceHelper.getInstance(context).getString("topic");

    if (!TextUtils.isEmpty(text)) { // load draft
      this.draft = (MessageDraft) StringUtils.deserialize(text);

      // Only a draft carrying re-edit data changes reEditData and the fields.
      if (this.draft.getDateForReEdit() != null ) {
        this.reEditData = this.draft.getDateForReEdit();
        restoreDraft(this.reEditData);
      }

    }
  }

  private void bindViews() {
    this.contactLayout = (RelativeLayout) this.findViewById(R.id.rl_contact);
    this.addIcon = (ImageView) this.findViewById(R.id.iv_add);
    this.endTimeText = (TextView) this.findViewById(R.id.tv_chat_end_time);
    this.startTimer = (PublicTimerSelectorView) this.findViewById(R.id.timer);
    // Both timer pickers use view type 1.
    startTimer.setViewType(1);
    this.endTimer = (PublicTimerSelectorView) this.findViewById(R.id.end_timer);
    this.endTimer.setViewType(1);
    this.openIcon = (ImageView) this.findViewById(R.id.iv_openIcon);
    this.contentEdit = (EditText) this.findViewById(R.id.et_content);

    //添加按钮
    this.addImageButton = (ImageButton) this.findViewById(R.id.btn_add_image);
    this.addFaceButton = (ImageButton) this.findViewById(R.id.btn_add_face);
    this.addAudioButton = (ImageButton) this.findViewById(R.id.btn_add_audio);

    //关闭
    this.closeChatLayout = (RelativeLayout) this.findViewById(R.id.rl_close_chat);
    //删除
    this.deleteChatLayout = (RelativeLayout) this.findViewById(R.id.rl_delete_chat);
    this.openLayout = (RelativeLayout) this.findViewById(R.id.rl_open);
    this.endTimeLayout = (RelativeLayout) this.findViewById(R.id.rl_endTime);
    this.closeOrDeleteLayout = (RelativeLayout) this.findViewById(R.id.rl_control_closeordelete);
    this.bodyScroll = (ScrollView) this.findViewById(R.id.sv_msg_body);

    //属性选择
    this.recordBottomView = (AddRecordBottomView) findViewById(R.id.add_record_view);
    this.faceBottomView = (AddFaceBottomView) findViewById(R.id.add_face_bottom_view);
    this.picBottomView = (AddPicBottomView) findViewById(R.id.add_pic_view);
    this.operationLayout = (LinearLayout) findViewById(R.id.ll_operation);


    this.titleEdit = (EditText) findViewById(R.id.et_title);
    this.closeChatLayout.setVisibility(View.GONE);

    // records view show
    this.recordLayout = (LinearLayout) findViewById(R.id.layout_showRecord);
    this.audioDurationText = (TextView) findViewById(R.id.TV_audioDuration);
    this.audioImage = (ImageView) findViewById(R.id.iv_audioImage);

    this.contactEdit = (EditText) findViewById(R.id.et_contact);
    // The contact field cannot take focus, so recipients are changed through its click listener
    // instead of typing.
    this.contactEdit.setFocusable(false);

    this.titleEdit.requestFocus();
    this.imageGridView = (MyGridView) findViewById(R.id.gv_image);

    this.imageAdapter = new ImageGridAdapter2(context, imagePaths, 0);

    this.imageGridView.setAdapter(imageAdapter);

    this.packupIcon = (ImageView) findViewById(R.id.iv_packup);
    this.packupLayout = (LinearLayout) findViewById(R.id.ll_packup);

    this.bottomLineLayout = (RelativeLayout) findViewById(R.id.rl_bottomLine);
    // Starts in MODE_ADDING with every bottom panel hidden; this needs all the panels and buttons
    // found above.
    setMode(MODE_ADDING);
  }

}
