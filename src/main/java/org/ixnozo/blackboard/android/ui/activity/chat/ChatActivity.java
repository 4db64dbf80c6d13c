/*
 * Shows a discussion topic as the header of a pull-down list of its messages, with a bottom tool
 * bar for composing text, picture and voice statements and a dialog for replying to a message.
 * initContent builds everything in a fixed order: layout and task handler, then the title bar
 * (which reads the intent extras and creates the ContentHelper), the list view and adapter, the
 * bottom panels and the record callback. Pulling the list down runs onRefresh, which queues a
 * history task, and mergeMessages inserts new messages into the list that the adapter shares. The
 * bottomMode field and switchBottom decide which bottom panel is shown. picFiles and the child
 * views of imagesLayout hold the pictures attached to the next statement, index for index.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.model.AudioPlayer;
import org.ixnozo.blackboard.android.model.ReplyAudioPlayer;
import org.ixnozo.blackboard.android.event.Observer;
import org.ixnozo.blackboard.android.task.event.TaskEvent;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.MemberActivity;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.ui.view.AddFaceBottomView;
import org.ixnozo.blackboard.android.ui.view.AddPicBottomView;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.android.ui.view.PullDownListView;
import org.ixnozo.blackboard.android.ui.view.ReplyDialog;
import org.ixnozo.blackboard.android.ui.view.ReplyListListener;
import org.ixnozo.blackboard.android.ui.view.TextAudioImageView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.ChatToolView;
import org.ixnozo.blackboard.android.util.AnimationHolder;
import org.ixnozo.blackboard.android.util.ContentHelper;
import org.ixnozo.blackboard.android.util.DateUtils;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.Direction;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.TopicView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;
import org.ixnozo.blackboard.protocol.request.PublishOpinionRequest;

/**
 * Chat Activity<br>
 * shows a topic with its statements and lets the user post statements and replies.
 */
public class ChatActivity extends BaseActivity2 implements ReplyListListener {
	/**
	 * Paths returned by the album screen under result code 1001; the whole list is replaced on
	 * each such result and sent back to the album as "dataList" on the next openAlbum.
	 */
	ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * Pictures attached to the pending statement; position i here matches child view i of
	 * imagesLayout, which is why both are added to together and removed from by the same index.
	 */
	List<File> picFiles = new ArrayList<File>();
	/**
	 * Created in initListView and shared by reference with chatAdapter, so merges change what the
	 * list shows once the adapter is notified; audio player options store indices into this list.
	 */
	List<MessageView> messages;
	
	InputMethodManager inputMethodManager;
	
	ImageView refreshButton;
	
	ChatToolView toolView;
	
	/**
	 * Created as a ChatTaskHandler in initContent before initTitleBar runs, because initTitleBar
	 * hands it to the ContentHelper constructor.
	 */
	RecordManager taskHandler;
	
	org.ixnozo.blackboard.android.ui.view.AddRecordBottomView recordView;
	/**
	 * Taken from the current reply dialog in showReplyRecord; its callback stores the recorded
	 * file in replyFile.
	 */
	private org.ixnozo.blackboard.android.ui.view.AddRecordBottomView replyRecordView;
	private org.ixnozo.blackboard.android.ui.view.AddRecordBottomView headerRecordView;
	private org.ixnozo.blackboard.android.ui.view.AddPicBottomView picView;
	private org.ixnozo.blackboard.android.ui.view.AddFaceBottomView faceView;
	boolean refreshing;
	
	EditText inputEditText;
	private HorizontalScrollView imageScroll;
	/**
	 * Rebuilt on every send-button click from the current input text.
	 */
	PublishOpinionRequest publishRequest;
	private RelativeLayout expireLayout;
	PullDownListView listView;
	ChatAdapter chatAdapter;
	private RelativeLayout rootLayout;
	TextAudioImageView topicView;
	HistoryRequest historyRequest;
	/**
	 * Read from the "topic" extra; isTopicAvailable, onRefresh and onResume dereference it without
	 * a null check, so the launching intent needs this extra.
	 */
	TopicView topic;
	CountDownLatch latch = new CountDownLatch(1);
	TextView typeView;
	TextView timeView;
	private int displayWidth;
	LinearLayout recordLayout;
	TextView audioDurationView;
	/**
	 * status and available come from the intent extras and from MemberActivity results, and
	 * onResume uses them to choose between the tool bar and the expired banner.
	 */
	String status;
	boolean available;
	private LinearLayout imagesLayout;
	private FrameLayout itemLayout;

	/**
	 * replyMessage is the message being answered and replyFile a voice recording for that reply;
	 * canSend treats a non-null replyFile as sendable content.
	 */
	ReplyDialog replyDialog ;
	MessageView replyMessage;
	File replyFile;

	ContentHelper contentHelper;
	MessageView targetMessage = null;

	long timestamp;
	int pendingIndex = 0;
	int currentItem = 0;
	int pageNum;
	int itemWidth;
    long createTime;
	int selectedIndex = -1;
	/**
	 * The values 3 and 1 match the cases of setScrollMode for always-scroll and normal transcript
	 * modes.
	 */
	int scrollAlwaysMode = 3;
	int scrollNormalMode = 1;
	/**
	 * Message type for which mergeMessages adds only outgoing messages and then scrolls to the
	 * end.
	 */
	int msgTypeOutgoing = 11;
	/**
	 * Serves both as the page size of history requests (set to 10 by onRefresh) and as the message
	 * type value compared in the first branch of mergeMessages.
	 */
	int requestSize = 9;
	/**
	 * Reply types passed to showReplyDialog; typeRecord wires up the dialog's record view,
	 * typeText opens the soft keyboard instead.
	 */
	int typeRecord = 2;
	int typeText =  1;
	int lastState = -1;
	int refreshCount = 0;
	
	private RelativeLayout imageLayout;
	private RelativeLayout audioLayout;
	private RelativeLayout emojiLayout;
	private ImageView imageIcon;
	private ImageView audioIcon;
	private ImageView emojiIcon;
	private Button sendButton;
	/**
	 * Counts how many times setSeeMoreVisible has shown the see-more link while it was still zero;
	 * it goes from 0 to 1 and no further.
	 */
	private int expandCount = 0;
	/**
	 * One entry per message with audio, rebuilt by refreshAudioPlayers; replyAudioPlayers holds
	 * one entry per commented message, rebuilt by refreshReplyAudioPlayers.
	 */
	List<AudioPlayer> audioPlayers = new ArrayList<AudioPlayer>();
	List<AudioPlayer> replyAudioPlayers = new ArrayList<AudioPlayer>();
	private String userName = null; 

	/**
	 * Refresh audioplayer list.
	 */
	final void refreshAudioPlayers() {
		// Rebuilds the list from scratch so that every player's option is the current index of its
		// message. Example: messages [text, audio, audio] give two players with options 1 and 2.
		if (audioPlayers.size() > 0) {
			audioPlayers.clear();
		}
		for (int i = 0; i < messages.size(); i++) {
			MessageView messageView = messages.get(i);
			// Messages without audio or with an audio lacking an id get no player, so player
			// positions and message indices differ.
			if (messageView.getAudio() != null && messageView.getAudio().getId() != null) {
				AudioPlayer audioPlayer = new AudioPlayer();
				audioPlayer.setId(messageView.getAudio().getId());
				audioPlayer.setDuration(messageView.getAudio().getDuration());
				audioPlayer.setAudioName(messageView.getSender().getDisplayName());
				audioPlayer.setPublishedTime(messageView.getCreateTime());
				audioPlayer.setOption(i);
				audioPlayers.add(audioPlayer);
			}
		}
	}

	/**
	 * Refresh reply audioplayer list.
	 */
	final void refreshReplyAudioPlayers() {
		if (replyAudioPlayers.size() > 0) {
			replyAudioPlayers.clear();
		}
		// A message with a non-empty comment list gets one outer player whose option is the
		// message index, holding one ReplyAudioPlayer per comment with audio, whose option is the
		// comment index j.
		for (int i = 0; i < messages.size(); i++) {
			AudioPlayer audioPlayer = new AudioPlayer();
			MessageView messageView = messages.get(i);
			// A message whose comments have no audio still gets an entry, with an empty inner
			// list.
			if (messageView.getComments() != null && !messageView.getComments().getItems().isEmpty()) {
				audioPlayer.setOption(i);
				List<ReplyAudioPlayer> replyAudioPlayerList = new ArrayList<ReplyAudioPlayer>();
				for (int j = 0; j < messageView.getComments().getItems().size(); j++) {
					if (messageView.getComments().getItems().get(j).getAudio() != null) {
						ReplyAudioPlayer replyAudioPlayer = new ReplyAudioPlayer();
						replyAudioPlayer.setAudioName(messageView.getComments().getItems().get(j).getAuthor().getDisplayName());
						replyAudioPlayer.setDuration(messageView.getComments().getItems().get(j).getAudio().getDuration());
						replyAudioPlayer.setId(messageView.getComments().getItems().get(j).getAudio().getId());
						replyAudioPlayer.setOption(j);
						replyAudioPlayerList.add(replyAudioPlayer);
					}
				}
				audioPlayer.setReplyAudioPlayerList(replyAudioPlayerList);
				replyAudioPlayers.add(audioPlayer);
			}
		}
	}
	
	/**
	 * Read the intent extras and init the title bar.
	 */
	  private void initTitleBar() {
		    // Without extras, topic stays null, createTime 0, available false and userName null.
		    Bundle bundle=this.getIntent().getExtras();   
		    if(bundle!=null){   
		    	topic=(TopicView)bundle.getSerializable("topic"); 
		    	targetMessage = (MessageView) bundle.getSerializable("message");
		    	createTime = bundle.getLong("createtime");
		    	available = bundle.getBoolean("getintochat");
		    	userName = bundle.getString("username");
		    }
	    	
	    	displayWidth = (int) (this.getWindowManager().getDefaultDisplay().getWidth() * 1.0);
	    	// The helper used for playback and picture loading later on is built here, so
	    	// initTitleBar must run before initListView and the click listeners that call
	    	// contentHelper.
	    	contentHelper = new ContentHelper(ChatActivity.this, taskHandler, recordView, displayWidth, userName, createTime);

	    	TitleView titleView = (TitleView) findViewById(R.id.title_view);
			titleView.setMiddleText(getResources().getString(R.string.chat));
			titleView.setLeftBtnImage(R.drawable.bg_back_selector);
			titleView.setRightBtnImage(R.drawable.chat_member_see);
			// Opens the member screen with request code 100, passing the topic and the current
			// status and availability; the key "avaliable" is spelled the same way
			// onActivityResult reads it back.
			titleView.getRightBtn().setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this,MemberActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putSerializable("topic", topic);
					bundle.putString("status", status);
					bundle.putBoolean("avaliable", available);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
			});
			titleView.setLeftLayoutOnClicker(new OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
			
			rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		}



	/**
	 * Init list view for displaying topic and all statements.
	 */
	private void initListView() {
		// Builds the topic header view, wires the list listeners and adapter callbacks, and
		// finally starts a pull refresh.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added as list header below, so list position 0 is the topic
		// header.
		View v = factory.inflate(R.layout.view_chat_topic, null);
		
		topicView = (TextAudioImageView) v.findViewById(R.id.word_audio_image_view);
		timeView = (TextView) v.findViewById(R.id.tv_topic_time);
		typeView = (TextView) v.findViewById(R.id.tv_topic_type);
		seeMoreLayout = (RelativeLayout) v.findViewById(R.id.rl_see_more_statements);
		// Tapping "see more" closes any bottom panel and makes the adapter show every statement.
		seeMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				  switchBottom(BOTTOM_NONE_OFF);
				setSeeMoreVisible(false);
			}

		});
		topicView.getRlAudioPlayer().setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				contentHelper.playTopicAudio(topic);
			}
		});
		// With no topic the header views keep their layout defaults.
		if(topic != null){
		topicView.setTitle(topic.getTitle());
		topicView.setContent(topic.getContent());
		topicView.setImage(topic.getImages());
	    topicView.setAudio(topic.getAudio());
	    // An expire time of 0 shows only the creation date; otherwise the text is "creation -
	    // expiry".
	    if(topic.getExpireTime() == 0){
	    	timeView.setText(DateUtils.formatDate(createTime));
	    }else{
		    timeView.setText(String.format("%s - %s", DateUtils.formatDate(createTime),
														DateUtils.formatDate(topic.getExpireTime())));
	    }
		// Shows one of two labels depending on whether the topic is open.
		typeView.setText(topic.isOpen() ? "开放式讨论" : "非开放式讨论");
		}
		this.listView = (PullDownListView) findViewById(R.id.lv_chat);
		rootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEditText.clearFocus();
			}

		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				if(isTopicAvailable()){
					inputEditText.clearFocus();
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A first visible index below 1 means the header is on screen, so playback of
				// message and reply audio stops.
				if(firstVisibleItem < 1){
					contentHelper.stopAudioPlayback();
					contentHelper.stopReplyAudioPlayback();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});
		messages = new ArrayList<MessageView>();
		chatAdapter = new ChatAdapter(this, messages);
		headerRecordView = chatAdapter.getRecordView();
		// The player list is rebuilt right before each play so that position i still matches the
		// current messages.
		chatAdapter.setOnMessagePlayClickListener(new OnMessagePlayButtonClickListener() {
			
			@Override
			public void onClick(View v,int i) {
				refreshAudioPlayers();
				contentHelper.playMessageAudio(i, messages.get(i),audioPlayers);
			}
		});
		
		chatAdapter.setOnStatementLongClickListener(new StatementLongClickListener(this));
		chatAdapter.setOnContentLongClickListener(new ContentLongClickListener(this));
		chatAdapter.setOnAudioLongClickListener(new AudioLongClickListener(this));
		
		// A tap on a statement's reply area makes it the reply target, drops any earlier recorded
		// reply file so it cannot be sent with the new reply, and opens a text reply dialog.
		chatAdapter.setOnReplyClickListener(new ItemLongClickListener(){

			@Override
			public boolean onItemBackgroundLongClick(int position) {
				replyMessage = chatAdapter.getItem(position);
				replyFile = null;
				showReplyDialog(typeText);
				return false;
			}
		});
		
		chatAdapter.setOnCommentLongClickListener(new CommentLongClickListener(this));
		
		listView.addHeaderView(v);
		listView.setAdapter(chatAdapter);
		chatAdapter.setOnRefreshDataListener(new refreshDateListener(){

			@Override
			public void OnRefreshDate(Message message) {
				// Any data refresh from the adapter rebuilds the player list so its indices stay
				// in line with messages.
				refreshAudioPlayers();
			}

		});
		// Only pull-to-refresh is enabled, which is why onLoadMore has no body; this activity is
		// the listener, so pulling calls onRefresh.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setListViewListener(this); 
		listView.startRefresh();
	}
	

	/**
	 * Check if this topic is available.
	 * @return true if the topic has no expire time or has not expired yet
	 */
	private boolean isTopicAvailable(){
		// An expire time of zero or less means the topic never expires. Example: expire 1000 with
		// current time 999 is available, with 1001 it is not.
		return topic.getExpireTime() <= 0 || System.currentTimeMillis() <= topic.getExpireTime();
	}

	/**
	 * Init reply views, like picture layout and audio layout for reply.
	 */
	private void initBottomViews(){
		// Depends on toolView, which initContent assigns before calling this; ends by showing
		// either the tool bar or the expired banner.
		this.expireLayout = (RelativeLayout) findViewById(R.id.rl_expire);
		imageLayout = (RelativeLayout)toolView.findViewById(R.id.rl_chat_image);
		audioLayout = (RelativeLayout)toolView.findViewById(R.id.rl_chat_audio);
		emojiLayout = (RelativeLayout)toolView.findViewById(R.id.rl_chat_emoji);
		imageIcon = (ImageView)toolView.findViewById(R.id.iv_chat_image);
		audioIcon = (ImageView)toolView.findViewById(R.id.iv_chat_audio);
		emojiIcon = (ImageView)toolView.findViewById(R.id.iv_chat_emoji);
		imagesLayout = (LinearLayout) toolView.findViewById(R.id.layout_imagesList);
		recordLayout = (LinearLayout) toolView.findViewById(R.id.layout_showRecord);
		recordView = (AddRecordBottomView) findViewById(R.id.add_record_view);
		picView = (AddPicBottomView) findViewById(R.id.add_pic_view);
		faceView = (AddFaceBottomView) findViewById(R.id.add_face_bottom_view);
		inputEditText = (EditText)toolView.findViewById(R.id.et_message);
		sendButton = (Button)toolView.findViewById(R.id.btn_chat_send);
		imageScroll = (HorizontalScrollView) toolView.findViewById(R.id.hs_imagelist);
		audioDurationView = (TextView) toolView.findViewById(R.id.TV_audioDuration);
		bindBottomListeners();
		if(!isTopicAvailable()){
			toolView.setVisibility(View.GONE);
			expireLayout.setVisibility(View.VISIBLE);
		}else{
			expireLayout.setVisibility(View.GONE);
			toolView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Bind click listeners for bottom buttons.
	 */
	private void bindBottomListeners(){
		// The shared clickListener dispatches on view id for these four views.
		imageLayout.setOnClickListener(clickListener);
		audioLayout.setOnClickListener(clickListener);
		emojiLayout.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		imagesLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the picture strip closes any open panel and the keyboard; returning
				// false lets the touch reach the strip's other handlers.
				if(bottomMode != BOTTOM_NONE_OFF){
					switchBottom(BOTTOM_NONE_OFF);
					hideInput();
				}
				return false;
			}

		});
		imagesLayout.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
			}
		});
		inputEditText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Closes an open panel when the input box is touched; returning false lets the
				 // EditText handle the touch and take focus.
				 if(bottomMode != BOTTOM_NONE_OFF){
					 switchBottom(BOTTOM_NONE_OFF);
				 }
				return false;
			}
		});
	}

	/**
	 * Bind the record call back.
	 */
	private void bindRecordCallback() {
		// Must run after initBottomViews, which is where recordView is assigned.
		recordView.setRecordFileCallBack(new VoiceRecordCallback(this));
	}
	
	/**
	 * Response to the face button click.
	 */
	final void showFace(){
		// The keyboard is hidden before the face panel opens, and the panel is pointed at the
		// input box so chosen faces go into it.
		hideInput();
		switchBottom(BOTTOM_FACE_ON);
		faceView.setInputContent(inputEditText);
		
	}
	int tabImage = 1;
	int tabFace = 2;
	int tabVoice = 3;
	
	/**
	 * hide input method.
	 */
	final void hideInput(){
		hideSoftInput(inputEditText);
	}
	
	protected long startTime = 0;
	   
	/**
	 * Show the picture panel for picking pictures from local directory or camera, but the total count is not more than 9.
	 */
	final void showPicPanel(){
		// Allows at most 9 pictures. Example: with 8 attached the panel opens with the take-photo
		// area shown; with 9 a toast appears and the panel is hidden.
		hideInput();
		if(picFiles.size() < 9){
			switchBottom(BOTTOM_PIC_ON);
			picView.setTakeLayoutVisible(true);
		}else{
			Toast.makeText(context, R.string.msg_pic_max, 0).show();
			picView.setVisibility(View.GONE);
			picView.setTakeLayoutVisible(false);
		}
		// Both buttons are rebound on every call, whichever branch ran above.
		picView.setPickBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum(); 
			}
		});
		picView.setTakeBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
			}
		});
	}
	/**
	 * Open the album activity for picking pictures.
	 */
	final void openAlbum() {
		// Closes the panel first, then sends the album the current picture count and the previous
		// path list; its result arrives in onActivityResult with result code 1001.
		switchBottom(BOTTOM_NONE_OFF);
		Intent intent = new Intent(ChatActivity.this, AlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		if(picFiles != null){
			bundle.putInt("imagenum", picFiles.size());
		}
		bundle.putStringArrayList("dataList", picPaths);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	

	private View.OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Each tool button stops message and reply playback, then toggles its panel: a second
			// tap on the button of the open panel closes it.
			switch(v.getId()){
				
				case R.id.rl_chat_image:
					contentHelper.stopAudioPlayback();
					contentHelper.stopReplyAudioPlayback();
					if(bottomMode == BOTTOM_PIC_ON){
						switchBottom(BOTTOM_NONE_OFF);
					}else{
						showPicPanel();
						inputEditText.clearFocus();
					}
					break;
				case R.id.rl_chat_audio:
					contentHelper.stopAudioPlayback();
					contentHelper.stopReplyAudioPlayback();
					if(bottomMode == BOTTOM_VOICE_ON){
						switchBottom(BOTTOM_NONE_OFF);
					}else{
						switchBottom(BOTTOM_VOICE_ON);
						hideInput();
					}
					break;
				case R.id.rl_chat_emoji:
					contentHelper.stopAudioPlayback();
					contentHelper.stopReplyAudioPlayback();
					if(bottomMode == BOTTOM_FACE_ON){
						switchBottom(BOTTOM_NONE_OFF);
					}else{
						showFace();
					}
					break;
				case R.id.btn_chat_send:
					publishRequest = new PublishOpinionRequest();
					publishRequest.setContent(inputEditText.getText().toString());
					// Nothing is sent when the text is empty, no pictures are attached and there
					// is no reply recording; sendOpinion checks the same rule again.
					boolean preResult = canSend(publishRequest);
					if(!preResult){
						Toast.makeText(ChatActivity.this, getResources().getString(R.string.slip_sendingcontent), Toast.LENGTH_SHORT).show();
					}else{
						sendOpinion(publishRequest);
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Stop the loading view of the list view.
	 */
	final void stopRefresh() {
		// Ends both the pull-refresh and load-more indicators of the list.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private final int modeOne;
	private final int modeTwo;
	private final int modeThree;

	public ChatActivity() {
		modeOne = 1;
		modeTwo = 2;
		modeThree = 3;
		expanded = false;
	}

	/**
	 * Returns the live list, not a copy, so callers see and change the attached pictures.
	 */
	public List<File> getPicFiles() {
		return picFiles;
	}

	
	boolean expanded;
	
	/**
	 * This function is to change the layout visibility when add pic files larger than the max value.
	 */
	private void updatePicVisibility(){
		 // Exactly 0 pictures gives a hint toast, exactly 9 gives the limit toast and hides the
		 // panel, and any other count shows the panel with the take-photo area.
		 int picNums = picFiles.size();
		 if(picNums == 0){
			 Toast.makeText(context, R.string.msg_add_pic_num, 0).show();
		 }else if(picNums == 9){
			 Toast.makeText(context, R.string.msg_pic_max, 0).show();
			 picView.setVisibility(View.GONE);
		 }else{
			 picView.setVisibility(View.VISIBLE);
			 picView.setTakeLayoutVisible(true);
		 }
	}
	
	/**
	 * Show reply record view. 
	 */
	private void showReplyRecord(){
		// Requires replyDialog to exist, so it is only called from showReplyDialog after the
		// dialog is created.
		replyRecordView = replyDialog.getRecordView();
		replyRecordView.setRecordFileCallBack(new RecordFileCallBack() {
			
			@Override
			public void onReturnRecordFile(File file, int audioTime) {

				// A null file is ignored, so any earlier recording stays in replyFile.
				if (file == null) {
					return;
				}
				replyFile = file;
			}
			
		});
	}
	
	/**
	 * Rotate the refresh button while the statements are refreshed.
	 */
	final void startRotateAnimation() {
		// Rotates about the button's centre; with a repeat count of 4 it runs 5 times at 500 ms
		// each, 2.5 s in total, and the end listener restores the normal background.
		Animation mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		LinearInterpolator lir = new LinearInterpolator();
		mRotateAnimation.setInterpolator(lir);   
		mRotateAnimation.setRepeatCount(4); 
		mRotateAnimation.setFillAfter(true); 
		mRotateAnimation.setDuration(500); 
		mRotateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				refreshButton.setBackgroundResource(R.drawable.btn_refresh_normal);
				}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
		});
		refreshButton.setAnimation(mRotateAnimation); 
	}
	
	/**
	 * Create a pic item for bottom pic panel and load the picture into it in the background.
	 */
	private FrameLayout createPicItem(final File file) {
		// Each call inflates a fresh item and overwrites itemLayout, so the field only refers to
		// the newest item.
		itemLayout = (FrameLayout) LayoutInflater.from(context)
				.inflate(R.layout.pic_choose_item, null);
		final ImageView item_image = (ImageView) itemLayout
				.findViewById(R.id.image_view);
		ViewGroup.LayoutParams layoutParams = item_image.getLayoutParams();
		// Thumbnail side is (screen width / 2 - 80) / 4; on a 1080 px wide screen that is (540 -
		// 80) / 4 = 115 px, square.
		layoutParams.width = DialogUtils.getScreenWidth(context) / 2 - 80;
		layoutParams.width = layoutParams.width / 4;
		layoutParams.height = layoutParams.width;
		itemWidth = layoutParams.width;
		item_image.setLayoutParams(layoutParams);
		// The bitmap is decoded off the UI thread by getPicSimple and set on the image in
		// onPostExecute, so the item first appears empty.
		new AsyncTask<Void, Bitmap, Bitmap>()
	    {
			@Override
			protected Bitmap doInBackground(Void... params) {
				synchronized(this) {
					return contentHelper.getPicSimple(file);
				}
			  }
		    @Override
		    protected void onPostExecute(Bitmap bitmap)
		    {		            
		        item_image.setImageBitmap(bitmap);  
		    }
	    }.execute();
		return itemLayout;
	}
	
	/**
	 * Holds one of the BOTTOM_ constants below; 0 means no panel is open.
	 */
	private int bottomMode = 0;
	private RelativeLayout seeMoreLayout = null;
	ImageView bottomButton = null;
	private final static int BOTTOM_NONE_OFF = 0;
	private final static int BOTTOM_PIC_ON = 1;
	private final static int BOTTOM_FACE_ON = 2;
	private final static int BOTTOM_VOICE_ON = 3;
    private int chatState = 0;
	/**
	 * Control the switch of bottom panel.
	 * @param trigger the panel to show, or BOTTOM_NONE_OFF to hide all panels
	 */
	private void switchBottom(int trigger){
		// Each panel is visible only when it matches the trigger, the matching icon shows its
		// pressed image, and the floating bottom button is hidden while any panel is open.
		bottomMode = trigger;
		if(trigger !=  BOTTOM_NONE_OFF){
			bottomButton.setVisibility(View.GONE);
		}else{
			bottomButton.setVisibility(View.VISIBLE);
		}
		picView.setVisibility(trigger == BOTTOM_PIC_ON ? View.VISIBLE : View.GONE);
		faceView.setVisibility(trigger == BOTTOM_FACE_ON ? View.VISIBLE : View.GONE);
		recordView.setVisibility(trigger == BOTTOM_VOICE_ON ? View.VISIBLE : View.GONE);
		imageIcon.setBackgroundResource(trigger == BOTTOM_PIC_ON ? R.drawable.btn_image_press : R.drawable.btn_image_normal);
		emojiIcon.setBackgroundResource(trigger == BOTTOM_FACE_ON ? R.drawable.btn_face_press : R.drawable.btn_face_normal);
		audioIcon.setBackgroundResource(trigger == BOTTOM_VOICE_ON ? R.drawable.btn_voice_press : R.drawable.btn_voice_normal);
	}

	/**
	 * Both branches reverse the list, insert at index 0 while walking the new messages from last
	 * to first, and reverse back. Example: messages [A, B] and new [C, D] become [B, A], then [D,
	 * B, A], then [C, D, B, A], then [A, B, D, C].
	 */
	void mergeMessages(int messageType, List<MessageView> newMessages) {
		if (messageType == requestSize) {
				Collections.reverse(messages);
				if (messages != null && newMessages != null && newMessages != null) {
					for (int i = newMessages.size() - 1; i >= 0; i--) {
						// A message is inserted only when ImageLoader.isNewMessage returns true
						// for it against the current list, which keeps repeated deliveries from
						// adding it twice.
						if (ImageLoader.isNewMessage(messages, newMessages.get(i))) {
							messages.add(0, newMessages.get(i));
						}
					}
				}
				Collections.reverse(messages);
		}
		if (messageType == msgTypeOutgoing) {
				Collections.reverse(messages);
				if (messages != null && newMessages != null) {
					// For outgoing merges, messages whose direction is OUTGOING are collected
					// first and only those are merged.
					List<MessageView> outgoings = new ArrayList<MessageView>();
					for (int i = 0; i < newMessages.size(); i++) {
						if (newMessages.get(i).getDirection() == Direction.OUTGOING) {
							outgoings.add((MessageView) newMessages.get(i));
						}
					}
					if (outgoings != null) {
						for (int i = outgoings.size() - 1; i >= 0; i--) {
							if (ImageLoader.isNewMessage(messages, outgoings.get(i))) {
								messages.add(0, outgoings.get(i));
							}
						}
						// Unlike the first branch, this one notifies the adapter and switches to
						// always-scroll, so the list jumps to the end after the user's own post.
						chatAdapter.notifyDataSetChanged();
						setScrollMode(scrollAlwaysMode);
					}
				}
				Collections.reverse(messages);
		}
	}

	/**
	 * Validates again, closes any panel and queues a PublishOpinionTask carrying the request.
	 */
	void sendOpinion(final PublishOpinionRequest request) {
	     if(!canSend(request)){
				Toast.makeText(context, getResources().getString(R.string.slip_sendingcontent), Toast.LENGTH_SHORT).show();
		 }else{
				switchBottom(BOTTOM_NONE_OFF);
				executeTask(new PublishOpinionTask(this, request));
		 } 
	} 

	/**
	 * Maps 1 to normal, 2 to disabled and 3 to always-scroll transcript mode; any other value
	 * leaves the mode unchanged.
	 */
	private void setScrollMode(int scrollMode) { 
		switch (scrollMode) {
		case 1:
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			break;
		case 2:
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			break;
		case 3:
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			break;
		default:
			break;
		} 
	}

	private void setSeeMoreVisible(boolean visible) {
		// false expands the adapter to show everything and hides the link; true collapses it and
		// shows the link.
		if (!visible) {
			chatAdapter.setShowAll(true);
			seeMoreLayout.setVisibility(View.GONE);
		}else{
			seeMoreLayout.setVisibility(View.VISIBLE);
			chatAdapter.setShowAll(false);
		}
		// The first time the link is shown, expandCount becomes 1.
		if(visible && expandCount == 0){
			seeMoreLayout.setVisibility(View.VISIBLE);
			expandCount++;
		}
		if(expandCount == 1 && !visible){
			seeMoreLayout.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Example: empty text, no pictures and a null replyFile give false; any one of them present
	 * gives true.
	 */
	private boolean canSend(PublishOpinionRequest request) {
		return StringUtils.isNotEmpty(request.getContent()) || !getPicFiles().isEmpty() || replyFile != null ;
	}
	
	/**
	 * Builds a new bottom-aligned dialog for replyMessage on every call; it is not cancelable, so
	 * closing goes through its dismiss listener.
	 */
	void showReplyDialog(final int messageTypeText) {
		replyDialog= new ReplyDialog(context, R.style.generalDialogStyle);
		replyDialog.setReplyType(messageTypeText);
		final ReplyDismissListener dismissListener = new ReplyDismissListener(this);
		
		String name = replyMessage.getSender().getDisplayName();
		// Names longer than 8 characters are cut to their first 8 plus "..."; a 10-character name
		// keeps its first 8 characters.
		if (StringUtils.isNotEmpty(name) && name.length() > 8) {
			name = name.substring(0, 8) + "...";
		}
		replyDialog.setReplyHint(String.format(getResources().getString(R.string.comment_reply), name));
		
		final ReplySendListener reference = new ReplySendListener(this, messageTypeText);

		replyDialog.setSendListener(reference);
		replyDialog.setDismissListener(dismissListener);
		replyDialog.setCancelable(false);
		Window dialogWindow = replyDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogstyle);
		replyDialog.show();
		// The window attributes are set after show() and again in resetReplyDialogWindow, both
		// giving the dialog the full display width at x 0, y 0.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; 
		lp.y = 0;
		lp.width = (int) (displayWidth * 1.0);
		dialogWindow.setAttributes(lp);
		// Only record replies hook up the dialog's record view; other reply types open the soft
		// keyboard below, if the dialog is showing.
		if (messageTypeText == typeRecord) {
			showReplyRecord();
		}
		resetReplyDialogWindow();
		replyDialog.getWindow().clearFlags(131080);
		replyDialog.getWindow().setSoftInputMode(4);
		if(replyDialog.isShowing() && messageTypeText != typeRecord){
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Registered with the task manager in initContent and unregistered in onDestroyHook.
	 */
	protected Observer<TaskEvent> taskObserver = new ChatTaskObserver(this);

	/**
	 * Reset reply dialog window frame.
	 */
	public void resetReplyDialogWindow(){
		// Requires replyDialog to be non-null; width comes from the current display, not from the
		// displayWidth field.
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		Window dialogWindow = replyDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) (mDisplay.getWidth() * 1.0);
		dialogWindow.setAttributes(lp);
		
	}

	@Override
	protected void onBitmapResult(int taskId, Bitmap data) {
		
	}

	@Override
	@SuppressLint("NewApi")
	protected void onFileResult(int taskId, File pic) {
		// A null file is ignored; otherwise the picture is added at the end of both picFiles and
		// imagesLayout, keeping their indices in line.
		if (pic != null) {
			// This raises the minimum to 3 when it is below 3.
			if(inputEditText.getMinLines() < 3){
				inputEditText.setMinLines(3);
			}
			picFiles.add(pic);
			imagesLayout.addView(createPicItem(pic));
			updatePicVisibility();
			imageScroll.setVisibility(View.VISIBLE);
			imagesLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void initContent() {
		// Keeps the screen on for this activity before the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.chat_activity);
		taskHandler = new ChatTaskHandler(this);
		bottomButton = (ImageView) findViewById(R.id.iv_set_bottom);
		this.bottomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			  inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		// The observer is registered before the views exist, and initListView's refresh can start
		// a task during setup.
		getTaskManager().registerObserver(taskObserver);
		toolView = (ChatToolView) findViewById(R.id.rl_chat_reply);
		// The order matters: initTitleBar creates contentHelper used by later steps,
		// initBottomViews assigns recordView used by bindRecordCallback, and refreshButton is
		// found only afterwards.
		initTitleBar();  
		initListView();
		initBottomViews();
		bindRecordCallback();
		refreshButton = (ImageView) findViewById(R.id.iv_refresh);
		refreshButton.setBackgroundResource(R.drawable.btn_refresh_normal);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					//刷新时取消任何聊天单选的状态和bottom的状态
			       switchBottom(BOTTOM_NONE_OFF);
			}
		});
	}
	
	@Override
	protected void onDestroyHook() {
		// Stops task events from reaching this activity once it is destroyed.
		getTaskManager().unregisterObserver(taskObserver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 600 only updates status and availability; 700 does the same and also reloads the topic's
		// local history.
		if (resultCode == 600  && data != null && data.getExtras()!= null) {
			available = data.getBooleanExtra("avaliable", false);
			status = data.getStringExtra("status");
		}
		if (resultCode == 700) {
			status = data.getStringExtra("status");
			available = data.getBooleanExtra("avaliable", false);
			executeTask(new LoadHistoryLocalTask(this, topic.getId()));
		}
		
		// Each returned index removes the picture and its thumbnail at that position from both
		// lists, then the panel visibility is updated.
		if (resultCode == 102 && data != null && data.getExtras()!= null) {
			ArrayList<Integer> temp = data.getIntegerArrayListExtra("delete_counts");
			for (int i = 0; i < temp.size(); i++) {
				picFiles.remove(picFiles.get(temp.get(i).intValue()));
				imagesLayout.removeViewAt(temp.get(i).intValue());
			}
			updatePicVisibility();
		}
		// Each returned path becomes a file and a thumbnail appended after any pictures already
		// attached.
		if(resultCode == 1001 && data != null){
			picPaths = data.getStringArrayListExtra("albumlist");
			for(int i = 0;i < picPaths.size();i++){
				File file = new File(picPaths.get(i));
				picFiles.add(file);
				imageScroll.setVisibility(View.VISIBLE);
				imagesLayout.setVisibility(View.VISIBLE);
				imagesLayout.addView(createPicItem(file));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes an open panel first and only finishes the activity when none is open; the
    	// method returns false for every key.
    	if(keyCode == KeyEvent.KEYCODE_BACK ){
		  if(bottomMode != BOTTOM_NONE_OFF){
			   switchBottom(BOTTOM_NONE_OFF);
			   bottomMode = BOTTOM_NONE_OFF;
		  }else{
			  finish();
		  }
		}
    	return false;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Only message audio is stopped here; reply audio is not.
		contentHelper.stopAudioPlayback();
	}
	
	@Override
	protected void onResume() {
		// When available is set, the topic's own isAvailable flag decides; otherwise status "on"
		// or "off" decides, and any other status leaves the views as they are.
		if(available){
			if(topic.isAvailable()){
				toolView.setVisibility(View.VISIBLE);
				expireLayout.setVisibility(View.GONE);
			}else{
				expireLayout.setVisibility(View.VISIBLE);
				toolView.setVisibility(View.GONE);
			}
		}else{
			if("on".equals(status)){
				expireLayout.setVisibility(View.GONE);
				toolView.setVisibility(View.VISIBLE);
			}
			if("off".equals(status)){
				expireLayout.setVisibility(View.VISIBLE);
				toolView.setVisibility(View.GONE);
			}
		}
		super.onResume();
		// Cancels every notification id stored in AnimationHolder.notificationIds and then clears
		// that list, so each is cancelled once.
		if(notificationManager != null){
			if(AnimationHolder.notificationIds.size() > 0){
				for(int i = 0;i < AnimationHolder.notificationIds.size();i++){
					notificationManager.cancel(AnimationHolder.notificationIds.get(i));
				}
				AnimationHolder.notificationIds.clear();
			}
		}
	}

	@Override
	protected boolean isCropEnabled() {
		// Picture results are not cropped.
		return false;
	}


	@Override
	public void onRefresh() {
		// refreshButton is null during initListView's first refresh, since initContent finds it
		// afterwards, hence the check.
		if (refreshButton != null) {
			refreshButton.setBackgroundResource(R.drawable.btn_refresh_push);
			startRotateAnimation();
		}
		// Each refresh builds a new request for the topic with the current timestamp and a page
		// size of 10, also overwriting requestSize.
		historyRequest = new HistoryRequest();
		historyRequest.setTopicId(topic.getId());
		historyRequest.setTimestamp(timestamp);
		requestSize = 10;
		historyRequest.setSize(requestSize);
		executeTask(new LoadHistoryRequest(this, historyRequest, 1));
	}

	@Override
	public void onLoadMore() {
		
	}

}
