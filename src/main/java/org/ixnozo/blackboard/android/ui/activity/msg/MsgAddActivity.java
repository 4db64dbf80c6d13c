/*
 * Lets the user compose a notice: pick recipients, type a title and content, attach images, audio
 * or emoji, choose a delivery time, and publish it. initContent builds the views in a fixed order
 * and restores any saved draft, then applies classroom and forward data from the launching intent,
 * so a forwarded message's text replaces restored draft text. Chosen recipients, album pictures
 * and deleted pictures come back through onActivityResult, which is keyed on the result code.
 * setPanelMode keeps at most one bottom panel open. Leaving with back either saves the draft in
 * preferences or clears it.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter2;
import org.ixnozo.blackboard.android.ui.model.DataForReEdit;
import org.ixnozo.blackboard.android.ui.model.Extra;
import org.ixnozo.blackboard.android.ui.model.MessageDraft;
import org.ixnozo.blackboard.android.ui.view.AddFaceBottomView;
import org.ixnozo.blackboard.android.ui.view.AddPicBottomView;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.android.ui.view.MyGridView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView;
import org.ixnozo.blackboard.android.util.ContentFormatter;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

public class MsgAddActivity extends BaseActivity2 {
	
	private ImageButton addImageButton;
	File photoFile;
	private ScrollView bodyScrollView;
	/**
	 * imageFiles, imagePaths and imageUris all grow when a picture is added; imagePaths also feeds
	 * the grid adapter and is sent to the album so it can show what is already picked.
	 */
	List<File> imageFiles;
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Replaced by the forwarded message's image list in initForwardMode.
	 */
	List<Image> images = new ArrayList<Image>();
	MyGridView imageGrid;
	TitleView titleView;
	EditText addressEdit;
	private ImageView addImageView;
	EditText contentEdit;
	EditText titleEdit;
	int pendingCount = 0;
	/**
	 * Starts empty; sendMessage converts whatever it holds with StringUtils.parseTime.
	 */
	String deliveryTime = "";
	PublicTimerSelectorView timerSelectorView;
	
	int panelMode = 0;//0:隐藏,1:图片,2:音频,3:表情,4:定时
	InputMethodManager inputMethodManager;
	
	private ImageButton faceButton;
	private ImageButton audioButton;
	public ImageGridAdapter2 imageAdapter;
	private Classroom classroom;
	AddRecordBottomView recordBottomView;
	LinearLayout audioLayout;
	AddFaceBottomView faceBottomView;
	AddPicBottomView picBottomView;
	/**
	 * Recipient ids, possibly null until a member slip, a classroom extra or the chooser's result
	 * sets them; both go to the chooser and into the publish request.
	 */
	private List<String> classIds;
	private List<String> userIds;
	ProgressDialog loadingDialog;
	
	/**
	 * 班级成员
	 */
	private UserView memberSlip = null;
	/**
	 * Holds the title and content written into the draft; loadDraft may swap it for the stored
	 * copy.
	 */
	private DataForReEdit reEditData = null;
	private ArrayList<String> imageUris = new ArrayList<String>();
	/**
	 * Replaced by a forwarded message's audio only when that audio has a non-empty id.
	 */
	Audio audio = new Audio();
	private Timer timer;
	private ArrayList<String> userNames;

	/**
	 * 空间相册回调图片
	 */
	private static final int ALBUM_CALL_BACK = 1001;

	/**
	 * 从地址返回至编辑界面的请求码
	 */
	private static final int RESULT_SELECTED = 100;
	
	/**
	 * Request code for the address chooser; onActivityResult recognises its answer by the result
	 * code RESULT_SELECTED, not by this value.
	 */
	private static final int START_CHOOSE_ADDRESS = 200;
	
	/**
	 * 添加图片列表中图片被删除
	 */
	private static final int IMAGE_DELETED = 102;

	private LinearLayout root_ll;

	private LinearLayout packuplayout;

	ImageView packup_iv;

	/**
	 * Serialized into preferences under "notice" by saveDraft and read back from the same key by
	 * loadDraft.
	 */
	MessageDraft draft;
	private MessageView message;
	/**
	 * Its tasks are cancelled in onPause.
	 */
	ChatTaskHandler draftManager;

	String classAction = "";
	
	Handler handler = new MsgAddHandler(this);

	/**
	 * Wires the cancel and save buttons of the timer panel, which is the panel shown when
	 * panelMode is 4.
	 */
	private void initTimerSelector() {
		timerSelectorView = (PublicTimerSelectorView) findViewById(R.id.ll_timer);
		timerSelectorView.setViewType(1);
		timerSelectorView.getTvCancel().setOnClickListener(new TimerCancelListener(this));
		timerSelectorView.getTvSave().setOnClickListener(new TimerSaveListener(this));
	}

	private void initEditTouchListeners() {
		titleEdit.setOnTouchListener(new TitleTouchListener(this));
		contentEdit.setOnTouchListener(new ContentTouchListener(this));
	}
	
	/**
	 * The face panel is handed contentEdit as its input target, not the title edit.
	 */
	private void initFaceView() {
		faceBottomView = (AddFaceBottomView) findViewById(R.id.add_face_bottom_view);
		faceBottomView.setInputContent(contentEdit);
		faceButton = (ImageButton) findViewById(R.id.btn_add_face);
		faceButton.setOnClickListener(new FaceButtonListener(this));
	}

	private void initAudioView() {
		audioLayout = (LinearLayout) findViewById(R.id.layout_showRecord);
		recordBottomView = (AddRecordBottomView) findViewById(R.id.add_record_view);
		audioButton = (ImageButton) findViewById(R.id.btn_add_audio);
		audioDurationView = (TextView) findViewById(R.id.TV_audioDuration);
		audioImageView = (ImageView) findViewById(R.id.iv_audioImage);
		audioButton.setOnClickListener(new AudioButtonListener(this));
		recordBottomView.setRecordFileCallBack(new RecordFileCallback(this));
	}

	/**
	 * Show the duration and icon of a recorded or forwarded clip inside audioLayout.
	 */
	TextView audioDurationView;
	ImageView audioImageView;

	private void initAddressListeners() {
		addressEdit.setOnClickListener(new AddressClickListener(this));
		addImageView.setOnClickListener(new AddImageViewClickListener(this));
	}

	/**
	 * Closes any open panel, then passes the current selection so the chooser starts from it. The
	 * casts hold because these lists are either built here as ArrayList or read with
	 * getStringArrayListExtra; null lists go through as null extras.
	 */
	final void openAddressChooser() {
		setPanelMode(0);
		Intent intent = new Intent(context, MsgAddressChooseActivity.class);
		intent.putStringArrayListExtra("extra_class_id", (ArrayList<String>) classIds);
		intent.putStringArrayListExtra("extra_user_id", (ArrayList<String>) userIds);
		intent.putStringArrayListExtra("extra_user_name", userNames);
		startActivityForResult(intent, START_CHOOSE_ADDRESS);
	}

	private void initPicView() {
		imageFiles = new ArrayList<File>();
		picBottomView = (AddPicBottomView) findViewById(R.id.add_pic_view);
		addImageButton = (ImageButton) findViewById(R.id.btn_add_image);
		addImageButton.setOnClickListener(new AddImageButtonListener(this));
		picBottomView.setPickBtnClickListener(new PickPicListener(this));
		picBottomView.setTakeBtnClickListener(new TakePicListener(this));
		imageGrid.setOnItemClickListener(new ImageGridItemClickListener(this));
	}

	/**
	 * Sends the current count and paths. Request code 0 is never checked; the album's answer is
	 * recognised by ALBUM_CALL_BACK as the result code.
	 */
	final void openAlbum() {
		setPanelMode(0);
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		if(imageFiles != null) {
			bundle.putInt("imagenum", imageFiles.size());
		}
		bundle.putStringArrayList("dataList", imagePaths);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	final void showContentInput() {
		showSoftInput(contentEdit);
	}

	/**
	 * Also fetches the input method service used to show and hide the keyboard.
	 */
	private void initTitleBar() {
		root_ll = (LinearLayout) findViewById(R.id.ll_root);
		bodyScrollView = (ScrollView) findViewById(R.id.sv_msg_body);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.send_notification));
		titleView.setLeftBtnImage(R.drawable.btn_back);
		titleView.setRightButton(getResources().getString(R.string.slip_sendout), R.drawable.time);
		root_ll.setOnClickListener(new RootClickListener(this));
		titleView.setLeftLayoutOnClicker(new LeftLayoutClickListener(this));
		titleView.getRightBtn().setOnClickListener(new RightButtonClickListener(this));
		titleView.getRightTextBtn().setOnClickListener(new RightTextClickListener(this));
	}

	boolean forwarding = false;

	/**
	 * Runs last in initContent. Recipients are read from the same extra keys that the chooser uses
	 * for its result.
	 */
	private void initForwardMode() {
		forwarding = getIntent().getBooleanExtra("extra_is_forward", false);
		if (forwarding) {
			setPanelMode(0);
			titleView.setMiddleText("转发晓通知");
			loadSelectionFromIntent(getIntent());
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				message = (MessageView) bundle.getSerializable("message");
				if( message != null) {
					String msgTitle = message.getTitle();
					if( StringUtils.isNotEmpty(msgTitle) ) {
						titleEdit.setText(msgTitle);
						// Puts the cursor after the title text.
						titleEdit.setSelection(titleEdit.getText().length());
					}else {
						titleEdit.setText("");
					}
					contentEdit.setText(ContentFormatter.getInstance().format(context, message.getContent()));
					images = message.getImages();
					if (images != null && images.size() > 0) {
						// ProgressDialog.show with indeterminate and cancelable set to true, so
						// back can dismiss it while ImageLoadTask fetches the images on a worker
						// thread.
						loadingDialog = ProgressDialog.show(this, "", "数据加载中…",true,true);
						new Thread(new ImageLoadTask(this)).start();
					}
					// Without a non-empty audio id the default empty Audio stays in place.
					if(message.getAudio()!=null && StringUtils.isNotEmpty(message.getAudio().getId())){
						audio = message.getAudio();
						audioLayout.setVisibility(View.VISIBLE);
						audioDurationView.setText(StringUtils.formatDuration(audio.getDuration()));
						audioLayout.setOnClickListener(new AudioClickListener(this));
					}
					if(message.getAttachements()!=null){
						if(message.getAttachements().size()>0){
						}
					}else if(message.getExtras()!=null && message.getExtras().get(Extra.LINK_KEY)!=null){
					}
					if (message.getAttachements() != null && message.getExtras()!=null 
							&& message.getExtras().get(Extra.LINK_KEY)!=null
							&& message.getAttachements().size() >0) {
					}
				}
			}
		}
	}
	

	/**
	 * Builds the request from the current recipients, both texts and the parsed delivery time;
	 * only a forward copies the original message's extras. SendMessageTask carries it out through
	 * executeTask.
	 */
	final void sendMessage() {
		PublishMessageRequest request = new PublishMessageRequest();
		request.setClassrooms(classIds);
		request.setReceivers(userIds);
		request.setTitle(getInputText(titleEdit));
		request.setContent(getInputText(contentEdit));
		request.setDeliveryTime(StringUtils.parseTime(deliveryTime));
		if (forwarding && message != null) {
			request.setExtras(message.getExtras());
		}
		executeTask(new SendMessageTask(this, request));
	}

	/**
	 * A classroom extra replaces classIds with that single id, even when initViews already set an
	 * empty list for a member slip. A classaction value of "classaction" hides addImageView.
	 */
	private void initClassroomFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			classroom = (Classroom) bundle.getSerializable("classroom");
			classAction = bundle.getString("classaction");
			if (StringUtils.isNotEmpty(classAction) && classAction.equals("classaction")) {
				addImageView.setVisibility(View.GONE);
			}
			if (classroom != null) {
				classIds = new ArrayList<String>();
				classIds.add(classroom.getId());
				addressEdit.setText(classroom.getName());
			}
		}
	}

	/**
	 * No images shows a hint. Exactly nine shows the limit message and hides the picture panel.
	 * Any other count shows the panel with its take layout.
	 */
	final void updatePicState() {
		int count = imageFiles.size();
		if (count == 0) {
			Toast.makeText(context, R.string.msg_add_pic_num, Toast.LENGTH_SHORT).show();
		} else if (count == 9) {
			Toast.makeText(context, R.string.msg_pic_max, Toast.LENGTH_SHORT).show();
			picBottomView.setVisibility(View.GONE);
		} else {
			picBottomView.setVisibility(View.VISIBLE);
			picBottomView.setTakeLayoutVisible(true);
		}
	}

	/**
	 * The draft is saved under "notice" only for a non-forward with a non-blank title or content;
	 * a non-forward with both blank clears the stored draft, and a forward leaves it untouched.
	 */
	final void saveDraft() {
		String titleStr = getInputText(titleEdit);
		String contentStr = getInputText(contentEdit);
		if (!forwarding && ( StringUtils.isNotBlank(titleStr) || StringUtils.isNotBlank(contentStr) )) {
			reEditData.setTitle(titleStr);
			reEditData.setContent(contentStr);
			draft.setDateForReEdit(reEditData);
			PreferenceHelper.getInstance(context).putString("notice", StringUtils.serialize(draft));
		} else if (!forwarding) {
			PreferenceHelper.getInstance(context).putString("notice", null);
		}
	}

	/**
	 * Shows only the panel that matches mode and marks its button pressed; the timer (4) has no
	 * button image. The pack-up icon shows whenever a panel is open. Any value outside 1 to 4
	 * closes all panels, as 0 does.
	 */
	void setPanelMode(int mode) {
		panelMode = mode;
		picBottomView.setVisibility(panelMode == 1 ? View.VISIBLE : View.GONE);
		recordBottomView.setVisibility(panelMode == 2 ? View.VISIBLE : View.GONE);
		faceBottomView.setVisibility(panelMode == 3 ? View.VISIBLE : View.GONE);
		timerSelectorView.setVisibility(panelMode == 4 ? View.VISIBLE : View.GONE);
		addImageButton.setImageResource(panelMode == 1 ? R.drawable.btn_image_press : R.drawable.btn_image_normal);
		audioButton.setImageResource(panelMode == 2 ? R.drawable.btn_voice_press : R.drawable.btn_voice_normal);
		faceButton.setImageResource(panelMode == 3 ? R.drawable.btn_face_press : R.drawable.btn_face_normal);
		packup_iv.setVisibility(panelMode == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces classIds, userIds and userNames with the intent's lists, which may be null; the
	 * address text changes only when names are present.
	 */
	private void loadSelectionFromIntent(Intent intent) {
		classIds = intent.getStringArrayListExtra("extra_class_id");
		userIds = intent.getStringArrayListExtra("extra_user_id");
		userNames = intent.getStringArrayListExtra("extra_user_name");
		String receivers="";
		if( userNames != null){
			// at most the first four names are listed, followed by the total count
			for (int i = 0; i < userNames.size(); i++) {
				receivers+=userNames.get(i);
				// With six names the text is "a,b,c,d(6)". With two it is "a,b(2)", because the
				// comma is left off after the fourth name and after the last name.
				if(i!=3 && i!=userNames.size()-1){
					receivers+=",";
				}
				if(i==3){
					break;
				}
			}
			addressEdit.setText(receivers+"("+userNames.size()+")");
		}
	}

	/**
	 * Content is run through ContentFormatter, the same formatting applied to forwarded content.
	 */
	private void restoreReEditData(DataForReEdit reEditData) {
		titleEdit.setText(reEditData.getTitle());
		contentEdit.setText(ContentFormatter.getInstance().format(context, reEditData.getContent()));
	}

	/**
	 * Content that starts with the backspace control character counts as not normal.
	 */
	private boolean isNormalText(String content) {
		return !content.startsWith("\b");
	}

	/**
	 * With nothing stored, the fresh draft and empty reEditData from initContent stay. A stored
	 * draft without re-edit data still replaces draft but keeps the empty reEditData.
	 */
	private void loadDraft() {
		String draftJson = PreferenceHelper.getInstance(context).getString("notice");
		if (!TextUtils.isEmpty(draftJson)) {
			draft = (MessageDraft) StringUtils.deserialize(draftJson);
			if (draft.getDateForReEdit() != null) {
				reEditData = draft.getDateForReEdit();
				restoreReEditData(reEditData);
			}
		}
	}

	/**
	 * Must run before the other init steps, which use these views. TYPE_NULL keeps the keyboard
	 * off the address field, which only code fills. A class member slip preselects that one user
	 * and an empty class list.
	 */
	private void initViews() {
		addImageView = (ImageView) findViewById(R.id.iv_add);
		addressEdit = (EditText) findViewById(R.id.edit_address);
		addressEdit.setInputType(InputType.TYPE_NULL);
		titleEdit = (EditText) findViewById(R.id.edit_title);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		showSoftInput(contentEdit);
		packup_iv = (ImageView) findViewById(R.id.iv_packup);
		packuplayout = (LinearLayout) findViewById(R.id.ll_packup);
		packuplayout.setOnClickListener(new PackupClickListener(this));

		memberSlip = (UserView) getIntent().getSerializableExtra("classmemberslip");
		if (memberSlip != null) {
			addressEdit.setText(memberSlip.getDisplayName());
			userIds = new ArrayList<String>();
			classIds = new ArrayList<String>();
			userIds.add(memberSlip.getId());
		}

		imageGrid = (MyGridView) findViewById(R.id.gv_image);
		// Each change to imagePaths below is followed by notifyDataSetChanged on this adapter.
		imageAdapter = new ImageGridAdapter2(context, imagePaths, 0);
		imageGrid.setAdapter(imageAdapter);
	}

	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {}

	/**
	 * Receives a picked or taken file and adds it to the three image lists. setPanelMode(0) runs
	 * after updatePicState, so the picture panel ends hidden whatever updatePicState chose; only
	 * its toast remains.
	 */
	@Override
	protected void onFileResult(int requestCode, File file) {
		if (file != null) {
			contentEdit.setMinLines(2);
			imageFiles.add(file);
			imagePaths.add(file.getPath());
			imageUris.add("file://" + file.getAbsolutePath());
			imageGrid.setVisibility(View.VISIBLE);
			imageAdapter.notifyDataSetChanged();
			updatePicState();
			bodyScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			setPanelMode(0);
		}
	}

	/**
	 * The order matters. loadDraft needs the edits from initViews. initForwardMode calls
	 * setPanelMode, which touches the views from initPicView through initTimerSelector and
	 * packup_iv from initViews.
	 */
	@Override
	protected void initContent() {
		setContentView(R.layout.msg_add_activity);
		draft = new MessageDraft();
		reEditData = new DataForReEdit();
		draftManager = new ChatTaskHandler(this);
		initViews();
		initAddressListeners();
		loadDraft();
		initTitleBar();
		initPicView();
		initAudioView();
		initFaceView();
		initTimerSelector();
		initEditTouchListeners();
		initClassroomFromIntent();
		initForwardMode();
	}

	@Override
	protected void loadData() {}

	@Override
	protected void refreshData() {}

	/**
	 * Cancels the timer if one was set.
	 */
	@Override
	protected void onDestroyHook() {
		if( timer != null ){
			timer.cancel();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_SELECTED && data != null && data.getExtras() != null) {
			loadSelectionFromIntent(data);
			contentEdit.requestFocus();
		}

		if (resultCode == IMAGE_DELETED) {
			if (data != null && data.getExtras() != null) {
				// Removes the entry at each listed index from both imageFiles and imagePaths. Each
				// index is read against the lists as left by earlier removals in this loop.
				ArrayList<Integer> deleteCounts = data.getIntegerArrayListExtra("delete_counts");
				for (int i = 0; i <  deleteCounts.size(); ++i) {
					int index = deleteCounts.get(i);
					File file = imageFiles.get(index);
					imageFiles.remove(file);
					imagePaths.remove(imagePaths.get(index));
				}
				imageAdapter.notifyDataSetChanged();
				updatePicState();
			}
		}
		/**
		 * 相册回调
		 */
		if (resultCode == ALBUM_CALL_BACK && data != null) {
			// Appends the album's paths, then rebuilds imageFiles from every path. For example,
			// two existing paths plus three returned ones give five files, and imageUris gains
			// five entries.
			ArrayList<String> lst = data.getStringArrayListExtra("albumlist");
			imagePaths.addAll(lst);
			bodyScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			if (imageFiles != null) {
				imageFiles.clear();
			}
			for (int i = 0; i < imagePaths.size(); i++) {
				File f = new File(imagePaths.get(i));
				imageFiles.add(f);
				imageUris.add("file://"+f.getAbsolutePath());
			}
			imageGrid.setVisibility(View.VISIBLE);
			imageAdapter.notifyDataSetChanged();
			updatePicState();
			setPanelMode(0);
			contentEdit.setMinLines(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (faceBottomView.getVisibility() == View.VISIBLE || picBottomView.getVisibility() == View.VISIBLE
					|| recordBottomView.getVisibility() == View.VISIBLE
					|| timerSelectorView.getVisibility() == View.VISIBLE) {
				setPanelMode(0);
				return true;
			} else {
				saveDraft();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (draftManager != null) {
			draftManager.cancelTasks();
		}
	}

	@Override
	protected boolean isCropEnabled() {
		return false;
	}

}
