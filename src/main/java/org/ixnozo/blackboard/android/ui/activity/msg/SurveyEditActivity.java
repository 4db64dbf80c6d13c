/*
 * Lets a user compose and publish a survey: a title with optional pictures, voice and emoji, a
 * list of lettered options that can each carry an image, switches for anonymity, multiple choice
 * and visibility, a recipient list and a delivery time. initContent binds views in a fixed order,
 * then fills the form from a forwarded survey, from launch extras or with two blank options, and
 * finally restores a saved draft title. Bottom panels are switched through switchBottomPanel,
 * which shares panelIndex with showPanel, the method that shows the max-option wheel. The
 * useCameraMode flag decides whether a returned picture goes to the main grid or to the option at
 * currentOptionIndex. The handler's message codes update the views after picture downloads.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter2;
import org.ixnozo.blackboard.android.ui.model.DataForReEdit;
import org.ixnozo.blackboard.android.ui.model.MessageDraft;
import org.ixnozo.blackboard.android.ui.view.AddFaceBottomView;
import org.ixnozo.blackboard.android.ui.view.AddPicBottomView;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import org.ixnozo.blackboard.android.ui.view.MyGridView;
import org.ixnozo.blackboard.android.ui.view.SurveyOptionView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.OnWheelItemSelectedListener;
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView;
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorViewOld;
import org.ixnozo.blackboard.android.ui.widget.WheelView;
import org.ixnozo.blackboard.android.util.ContentFormatter;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.Audio;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.model.SurveyView.SurveyOptions;
import org.ixnozo.blackboard.protocol.request.CreateSurveyRequest;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

public class SurveyEditActivity extends BaseActivity2 {
	
	private RelativeLayout rootLayout;
	TitleView titleView;
	EditText titleEdit;
	/**
	 * Holds the draft stored in preferences under the key "survey". loadDraft replaces it with the
	 * deserialized draft, and its re-edit data is cleared before publishing.
	 */
	MessageDraft draft;
	RelativeLayout surveyIconLayout;
	private TextView saveText;
	private TextView cancelText;
	
	private RelativeLayout anonymityLayout, multiChoiceLayout, visibleLayout;
	InputMethodManager inputMethodManager;
	ImageView anonymitySwitch, multiChoiceSwitch, visibleSwitch;
	RelativeLayout bottomLineLayout, maxOptionLayout;
	
	/** 匿名 */
	boolean anonymous;
	/** 多选 */
	boolean multiChoose;
	ProgressDialog progressDialog;
	ChatTaskHandler helper;
	
	
	
	/**
	 * Assigned only in the forward branch of initOptionViews; while it stays null the form starts
	 * with the default options.
	 */
	private SurveyView surveyView;//转发的小调查
	
	/**
	 * 各个底部面板
	 */
	private AddFaceBottomView faceBottomView;
	AddPicBottomView picBottomView;
	AddRecordBottomView recordBottomView;
	PublicTimerSelectorView timerSelector;
	private PublicTimerSelectorViewOld maxOptionView;
	private WheelView optionNumWheel = null;
	private OptionNumAdapter optionNumAdapter;
	/**
	 * Option labels in creation order. An option's position is its label's index here, and the
	 * twelve entries cap how many options the add button will create.
	 */
	protected String[] optionLabels = new String[] { "A", "B", "C", "D", "E","F","G","H","I","J","K","L" };
	
	
	private EditText contactEdit;
	private RelativeLayout contactLayout;
	
	private Classroom classroom;
	String classAction = "";
	private List<String> classIds;
	private List<String> userIds;
	
	
	/**
	 * 各个功能切换按钮
	 */
	private ImageButton picButton;//加图片按钮
	private ImageButton audioButton;
	private ImageButton faceButton;//表情按钮
	private LinearLayout packupLayout;
	private ScrollView scrollView;
	
		
	/**
	 * Panel codes: LATEST (0) closes every panel. SET_TIMER (1) is the code showPanel uses for the
	 * max-option wheel, while the same value 1 means the picture panel in switchBottomPanel.
	 */
	final static int LATEST = 0;
	final static int SET_TIMER = 1;
	/**
	 * Last panel code written by either showPanel or switchBottomPanel. Back handling and
	 * setupOptionWheel read it to decide whether a panel is open.
	 */
	private int panelIndex = LATEST;
	
	final static int DEFAULT_OPTION_NUM = 2;//初始的答案数
	/**
	 * Starts at 2 and changes only when the wheel's save button is pressed; it then holds the
	 * number on the selected wheel row.
	 */
	int maxOptionNum = DEFAULT_OPTION_NUM;//最多选择数量
	/**
	 * Wheel rows built by setupOptionWheel, counting down from the option count to 2.
	 */
	private String[] optionNumbers = null;
	
	private ArrayList<String> userNames;
	
	TextView maxOptionNumText;//选项的最大允许选择数
	LinearLayout optionContainer;//放置调查选项的布局
	List<SurveyOptionView> optionViews;//保存动态添加的调查选项布局 
	
	private ImageView addImage;
	private Button addOptionButton;
	
	/**
	 * Visibility flag. Like anonymous and multiChoose, it is set from a forwarded survey and
	 * flipped by its switch row.
	 */
	boolean open = false;
	
	/** 1: 按返回键时保存草稿并退出；0: 按返回键时只收起面板 */
	private int draftMode = 0;
	
	/*******************************************
	 *				pic选择相关
	 *******************************************/
	ImageView packupImage;
	MyGridView imageGrid;
    public  ImageGridAdapter2 imageAdapter;
    
    LinearLayout recordLayout;
	TextView audioDurationText;
	ImageView audioImage;
	
	List<File> picFiles = new ArrayList<File>();
	/**
	 * onFileResult and onActivityResult keep picFiles and picPaths in the same order, adding or
	 * removing at matching positions.
	 */
	ArrayList<String> picPaths = new ArrayList<String>();
	int picCount = 0;
	
	/**
	 * At this count refreshPicViews hides the picture panel, so no more pictures can be added.
	 */
	static final int MAX_PIC_COUNT = 8;
	
	//标记发送的时间
	String deliveryTime = "";
	/**
	 * True when a returned picture belongs to a survey option and is uploaded for
	 * currentOptionIndex; false when it goes to the main picture grid. picButton sets it false and
	 * onOptionImageClick sets it true.
	 */
	boolean useCameraMode = true;
	
	/**
	 * Position of the option being worked on. It is set while options are built, then by
	 * onOptionImageClick from the option's hint letter, and it is used to store or clear that
	 * option's image.
	 */
	int currentOptionIndex = 0;
	
	
	List<Image> images = new ArrayList<Image>();
	/**
	 * Replaced by the forwarded survey's audio when that audio has an id; the play listener reads
	 * this field at tap time.
	 */
	Audio audio = new Audio();
	
	
	
	/*******************************************
	 *				转发相关 
	 *******************************************/
	File tempFile;
	/**
	 * True when launched with extra_is_forward; saveDraft never stores a forwarded survey.
	 */
	boolean isForward = false;
	
	/**
	 * Maps an option label such as "C" to its position in optionViews, so a click on an option
	 * view can be traced back to its index.
	 */
	Map<String, Integer> optionIndexMap = new HashMap<String, Integer>();
	/**
	 * Maps an option position to the local image file chosen for it. validateInput treats a
	 * missing or null entry as no image.
	 */
	Map<Integer, File> optionImages = new HashMap<Integer, File>();
	
	private DataForReEdit reEditData = null;
	/**
	 * Maps a position to the original image URL of a forwarded option, or to an empty string when
	 * that option had no image.
	 */
	Map<Integer, String> optionImageUrls = new HashMap<Integer, String>();//编辑选项图片的
	
	
	/**
	 * Finds the max-option selector and its save, cancel and wheel children. It must run before
	 * bindMaxOptionListeners, which attaches listeners to those children.
	 */
	private void bindMaxOptionViews() {
		maxOptionView = (PublicTimerSelectorViewOld)this.findViewById(R.id.ll_maxoption);
		maxOptionView.setRightText(this.getResources().getString(
				R.string.me_setting_change_pwd_submit));
		maxOptionView.setTitle(this.getResources().getString(
				R.string.max_option_num));
		saveText = (TextView)maxOptionView.findViewById(R.id.tv_save);
		cancelText = (TextView)maxOptionView.findViewById(R.id.tv_cancel);
		optionNumWheel = (WheelView)maxOptionView.findViewById(R.id.wheel1);
		
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindMaxOptionListeners(){
		 
		saveText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel choice is committed only on save; the number is then shown and the
				// wheel hidden.
				readSelectedMaxOption();
				maxOptionNumText.setText(maxOptionNum+"");
				showPanel(LATEST);
			}

		});
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPanel(LATEST);
			}

		});
	}
	
	/**
	 * A "classaction" extra equal to "classaction" hides addImage. A classroom extra becomes the
	 * only class recipient, and its name is shown in the contact field. Needs initContentViews to
	 * have run first, so that addImage and contactEdit exist.
	 */
	private void readIntentExtras(){
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			classroom = (Classroom) extras.getSerializable("classroom");
			classAction = extras.getString("classaction");
			if(StringUtils.isNotEmpty(classAction) && classAction.equals("classaction")){
				addImage.setVisibility(View.GONE);
			}
			
			if (classroom != null) {
				classIds = new ArrayList<String>();
				classIds.add(classroom.getId());
				
				contactEdit.setText(classroom.getName());
			}
			
		}
	}
	
	/**
	 * 设置选项联动
	 */
	final void setupOptionWheel() {
		// Builds one row fewer than the option count, each row holding an allowed maximum. With 4
		// options the loop writes i = 4, 3, 2 into rows 0 to 2, giving ["4","3","2"], and the
		// first row is preselected.
		optionNumbers = new String[optionViews.size() - 1];//最多选项个数为选项总数減1
		int i = optionViews.size();
		int j = 0;
		while (i > 1) {
			optionNumbers[j] = i+"";
			i--;
			j++;
		}
		optionNumAdapter = new OptionNumAdapter(this, optionNumbers);
		optionNumWheel.setScrollCycle(false);
		optionNumWheel
				.setOnItemSelectedListener(optionSelectListener);
		optionNumWheel.setUnselectedAlpha(0.5f);
		optionNumWheel.setAdapter(optionNumAdapter);
		optionNumWheel.selectItem(0, true);
		maxOptionView.setViewType(2);
		
		// Acts as a toggle between wheel and no wheel. From the max-option row, the preceding
		// switchBottomPanel(LATEST) resets panelIndex to 0, so that path always opens the wheel.
		if (panelIndex == LATEST) {
			showPanel(SET_TIMER);
		} else {
			showPanel(LATEST);
		}
	}
	
	
	
	/**
	 * Turns the selected row position into its number: with rows ["4","3","2"], position 1 yields
	 * 3. setupOptionWheel must have filled optionNumbers first.
	 */
	final void readSelectedMaxOption(){
		maxOptionNum = optionNumWheel.getSelectedItemPosition();
		maxOptionNum = Integer.parseInt(optionNumbers[maxOptionNum]);
		
	}
	/**
	 * Left empty because the wheel choice is read only when the save button is pressed.
	 */
	private OnWheelItemSelectedListener optionSelectListener = new OnWheelItemSelectedListener() {
		public void onSelected(WheelView wheel, int itemIndex) {
		}
	};


	/**
	 * 初始化选项布局
	 */
	final private void initOptionViews() {
		// Finds the option area views. It then either loads a forwarded survey's content, options
		// and images or adds the two default options, and binds the switch rows and the add-option
		// button.
		maxOptionNumText = (TextView) this.findViewById(R.id.tv_max_option_num);
		maxOptionLayout = (RelativeLayout) this.findViewById(R.id.rl_maxoption_num);
		optionContainer = (LinearLayout) this.findViewById(R.id.layout_list);
		addOptionButton = (Button)this.findViewById(R.id.btn_add_list);
		
		// Created here; every option builder below appends to this list.
		optionViews = new ArrayList<SurveyOptionView>();
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// A forward requires extras; with no extras at all the form falls back to the default
			// options below.
			isForward = getIntent().getBooleanExtra("extra_is_forward", false);
			if (isForward) {
				switchBottomPanel(LATEST);
				titleView.setMiddleText("转发晓调查");
				// The forwarding intent is read as if it were an address result, so its class,
				// user and name lists preset the recipients.
				readAddressResult(getIntent());
				surveyView = (SurveyView) extras.getSerializable("survey");
				if (surveyView != null) {
					titleEdit.setText(ContentFormatter.getInstance().format(context, surveyView.getSubject()));
					List<Image> images = surveyView.getImages();
					if (images != null && images.size() > 0) {
						// Shows a cancelable loading dialog while SurveyImagesDownloader fetches
						// the survey's pictures on a separate thread.
						progressDialog = ProgressDialog.show(SurveyEditActivity.this, "", "数据加载中…", true, true);
						
						new Thread(new SurveyImagesDownloader(this, images)).start();
					}
					
					//如果录音不为空
					if (surveyView.getAudio() != null && StringUtils.isNotEmpty(surveyView.getAudio().getId())) {
						// Reuses the forwarded audio; the click listener plays whatever this field
						// holds when tapped.
						audio = surveyView.getAudio();
						recordLayout.setVisibility(View.VISIBLE);
						audioDurationText.setText(StringUtils.formatDuration(audio.getDuration()));
						titleEdit.setMinLines(2);
						recordLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								org.ixnozo.blackboard.android.media.PlayerController.play(SurveyEditActivity.this, 0, audio);
							}
						});
					}
					
					//最多选择的 
					if (surveyView.getMaxOptionalNum() != 0) {
						// Only the label is set here; maxOptionNum keeps its default of 2 until
						// the wheel is saved. A zero maximum leaves the label unchanged.
						maxOptionNumText.setText(String.valueOf(surveyView.getMaxOptionalNum()));
					}
					//是否匿名
					if (surveyView.isAnonymous()) {
						anonymous = true;
						anonymitySwitch.setImageResource(R.drawable.btn_switchcur_blue);
					}
					else {
						anonymous = false;
						anonymitySwitch.setImageResource(R.drawable.btn_switchcur_gray);
					}
					//是否多选
					if (surveyView.isMultiChoose()) {
						maxOptionLayout.setVisibility(View.VISIBLE);
						multiChoose = true;
						multiChoiceSwitch.setImageResource(R.drawable.btn_switchcur_blue);
					}
					else {
						multiChoose = false;
						multiChoiceSwitch.setImageResource(R.drawable.btn_switchcur_gray);
					}
					//是否公开
					if (surveyView.isOpen()) {
						open = true;
						visibleSwitch.setImageResource(R.drawable.btn_switchcur_blue);
					}
					else {
						open = false;
						visibleSwitch.setImageResource(R.drawable.btn_switchcur_gray);
					}
				}
			}
			
			//编辑or转发的小调查选项
			if (surveyView != null && !surveyView.getSurveyOptions().isEmpty()) {
				CreateSurveyRequest baseReq = new CreateSurveyRequest();
				Map<String, SurveyOptions> optionMap = surveyView.getSurveyOptions();
				if (optionMap != null && optionMap.size() > 0) {
					Iterator<String> it = optionMap.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						SurveyOptions val = optionMap.get(key);
						if (val != null) {
							baseReq.addOption(key, val.getValue());
						}
					}
				}
				
				// Options are copied out of the map and sorted by key, ignoring case, so labels
				// come back in order A, B, C whatever the map's iteration order.
				List<Map.Entry<String, SurveyOptions>> mappingList = null;  
				mappingList = new ArrayList<Map.Entry<String, SurveyOptions>>(surveyView.getSurveyOptions().entrySet());
				//通过比较器实现比较排序 
				Collections.sort(mappingList, new Comparator<Map.Entry<String, SurveyOptions>>(){
				    public int compare(Map.Entry<String, SurveyOptions> o1, Map.Entry<String, SurveyOptions> o2) {
				        
				        return o1.getKey().toLowerCase().compareTo(o2.getKey().toLowerCase());
				    }
				});
				
				// Positions restart at 0 and follow the sorted order, so optionIndexMap,
				// optionImageUrls and optionViews agree on each option's index.
				currentOptionIndex = 0;
				for(Map.Entry<String, SurveyOptions> mapping:mappingList){  				
					final SurveyOptionView optionView = new SurveyOptionView(context, mapping.getKey());
					optionIndexMap.put(mapping.getKey(), currentOptionIndex);
					optionView.getInputText().setHint(String.format("选项%s内容", mapping.getKey()));
					optionView.getInputText().setText(mapping.getValue().getValue());
					// A remote image shows its thumbnail now and records its original URL at this
					// position. Options without one record an empty string, so every position has
					// an entry.
					if (mapping.getValue().getImage() != null) {
						//显示图片
						ImageLoader.displayImage(SurveyEditActivity.this, "http://cdn.example/" + mapping.getValue().getImage().getThumbnail(), optionView.getImageView());
						//把原图的连接地址put到options中去
						optionImageUrls.put(currentOptionIndex, mapping.getValue().getImage().getOriginal());
					}else {
						optionImageUrls.put(currentOptionIndex, "");
					}
					
					Log.d("tag", "图片map: : "+optionImageUrls.size());
					
					// Touching an option's text closes any bottom panel and sets draftMode so that
					// Back saves a draft.
					optionView.getInputText().setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {	
							setDraftMode(false);
							switchBottomPanel(LATEST);
							return false;
						}
					});
					optionView.getImageView().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onOptionImageClick(optionView);
						}
					});
					
					optionContainer.addView(optionView);
					optionViews.add(optionView);
					// Rebinds every delete icon after each add, so each listener carries its
					// option's current position.
					bindOptionDeleteListeners();
					
					currentOptionIndex++;
				}
				
				//下载option的图片
				for(int i = 0; i < currentOptionIndex; i++){
					// One downloader thread per option position. When the loop above ends,
					// currentOptionIndex equals the option count, so every forwarded option gets
					// one.
					new Thread(new OptionImageDownloader(this, i)).start();
				}
				
			}
			//默认调查选项
			else {
				// Reached when not forwarding, or when the forwarded survey has no options.
				addDefaultOptions();
			}
		}
		//默认选项
		else {
			addDefaultOptions();
		}
		
		//最多选择的 
		maxOptionLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchBottomPanel(LATEST);
				// Rebuilt on each tap, so the wheel always reflects the current number of options.
				setupOptionWheel();
			}
		});
		//多选的
		multiChoiceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning multiple choice off hides the max-option row and turning it on shows it.
				// The image is chosen from the old value, then the flag flips.
				if (multiChoose == true) {
					maxOptionLayout.setVisibility(View.GONE);
					multiChoiceSwitch.setImageResource(R.drawable.btn_switchcur_gray);
				}
				else {
					maxOptionLayout.setVisibility(View.VISIBLE);
					multiChoiceSwitch.setImageResource(R.drawable.btn_switchcur_blue);
				}
				multiChoose = !multiChoose;
				
			}
		});
		//匿名的
		anonymityLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image is chosen for the new state before the flip: blue when becoming true,
				// gray when becoming false.
				anonymitySwitch.setImageResource(anonymous ? 
						R.drawable.btn_switchcur_gray : R.drawable.btn_switchcur_blue);
				anonymous = !anonymous;
				

			}
		});
		//可见的
		visibleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flip pattern as the anonymity row, applied to the visibility flag.
				visibleSwitch.setImageResource(open ? 
						R.drawable.btn_switchcur_gray : R.drawable.btn_switchcur_blue);
				open = !open;
				
			
			}
		});
		
		/**
		 * 添加选项
		 */
		addOptionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 选项标签用完后不再添加
				if (optionViews.size() >= optionLabels.length) {
					// Stops at twelve options, one per label in optionLabels.
					return;
				}
				
				// The next label follows the current count. With options A to C present, the new
				// one is labeled "D" and mapped to position 3.
				String label = optionLabels[optionViews.size()];
				final SurveyOptionView option = new SurveyOptionView(context, label);
				optionIndexMap.put(label, optionViews.size());
				option.getInputText().setHint(String.format("选项%s内容", label));
				option.getInputText().setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {	
						setDraftMode(false);
						switchBottomPanel(LATEST);
						return false;
					}
				});
				option.getImageView().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onOptionImageClick(option);
					}
				});
				
				optionContainer.addView(option);
				
				optionViews.add(option);
				bindOptionDeleteListeners();
					
			}
		});
		
	}
	
	/**
	 * Adds two options labeled A and B at positions 0 and 1 and leaves currentOptionIndex at 1.
	 * Delete icons are not bound here, so initContent calls bindOptionDeleteListeners afterwards.
	 */
	private void addDefaultOptions(){
		//默认设置选项数量
		for (int i = 0; i < DEFAULT_OPTION_NUM; i++) {
			currentOptionIndex = i;
			// optionViews is empty on entry, so its size equals i on each pass and the label
			// matches the index.
			final SurveyOptionView optionView = new SurveyOptionView(context, optionLabels[optionViews.size()]);
			optionIndexMap.put(optionLabels[i], i);
			optionView.getInputText().setHint(String.format("选项%s内容", optionLabels[i]));
			optionView.getInputText().setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {	
					setDraftMode(false);
					switchBottomPanel(LATEST);
					return false;
				}
			});
			optionView.getImageView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onOptionImageClick(optionView);
				}
			});
			
			optionContainer.addView(optionView);
			optionViews.add(optionView);
		}
	}

	/**
	 * 删除单个选项
	 */
	
    final void bindOptionDeleteListeners() {
        // Each delete icon captures its position at bind time and posts it as the message's what
        // value; handleMessage dispatches on that value.
        for (int i = 0; i < optionViews.size(); i++) {
            final int j = i;
            optionViews.get(i).getIvDeleteOption().setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Message msgs = new Message();
                    msgs.what = j;
                    handler.sendMessage(msgs);
                }
            });
        }
    }
	
	private void initTitleView(){
			this.rootLayout = (RelativeLayout)this.findViewById(R.id.rl_root);	
		/**
		 * 获取软键盘 
		 */
		this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		/**
		 * 设置标题的那块布局
		 */
		this.titleEdit = (EditText)this.findViewById(R.id.edit_title);
        titleEdit.requestFocus();
		this.titleView = (TitleView)this.findViewById(R.id.title_view);
		this.titleView.setMiddleText(this.getResources().getString(
				R.string.add_survey));
		this.titleView.setLeftBtnImage(R.drawable.btn_back);
		this.titleView.setRightButton( this.getResources().getString(
				R.string.slip_sendout),
				R.drawable.time);
		// The send button publishes only after validateInput passes, and the draft's re-edit data
		// is cleared before sending.
		this.titleView.getRightTextBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发布
				if (validateInput()) {
					draft.setDateForReEdit(null);
					publishSurvey();
				}
			}
		});
		// Closes panels and sets draftMode, so the next Back saves a draft.
		this.titleView.getRightBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchBottomPanel(LATEST);
				setDraftMode(false);
			}
		});
		// The back arrow finishes without saving a draft, unlike the Back key in draft mode.
		this.titleView.setLeftLayoutOnClicker(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // A tap on empty background closes panels, the same as the right image button.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBottomPanel(LATEST);
                setDraftMode(false);
            }
        });
	}
	
	/**
	 * Only the recipients and the delivery time are set on the request here; PublishSurveyTask
	 * also receives the activity itself.
	 */
	final void publishSurvey() {
		PublishMessageRequest request = new PublishMessageRequest();
		request.setClassrooms(this.classIds);
		request.setReceivers(this.userIds);
		// deliveryTime stays empty until the timer panel's save button sets it.
		request.setDeliveryTime(StringUtils.parseTime(this.deliveryTime));
		
		executeTask(new PublishSurveyTask(this, request));

	}
	
	/**
	 * Returns true only when a recipient is shown, the title check passes, at least one option
	 * exists, and every option has text or an image in optionImages. Each failure shows a toast
	 * and returns false.
	 */
	final boolean validateInput() {
    	if (StringUtils.isEmpty(contactEdit.getText().toString().trim())) {
    		Toast.makeText(context, R.string.msg_address_not_null, Toast.LENGTH_SHORT).show();
		}
    	else {
			String title = getInputText(titleEdit);
			// A blank title is refused unless it begins with a backspace character, the one case
			// in which isValidOption returns false.
			if (StringUtils.isBlank(title) && isValidOption(title)) {
				Toast.makeText(context, 
						this.getResources().getString(R.string.please_enter_small_survey), 
						Toast.LENGTH_SHORT)
						.show();

			}else if (optionViews.size() == 0) {
				Toast.makeText(context, this.getResources().getString(R.string.establish_option), 
						Toast.LENGTH_SHORT).show();
			}
			else {
				for (int i = 0; i < optionViews.size(); i++) {
					// Options are checked in position order, and the toast names the first empty
					// one by its label, for example "B" for position 1.
					if (StringUtils.isBlank(optionViews.get(i).getInputTextString())
							&& optionImages.get(i)==null) {
						Toast.makeText(context, "请输入选项 " + optionLabels[i] + " 的内容！",Toast.LENGTH_SHORT).show();	
						return false;
					} 
				}
				return true;
			}	
		}
        return false;
	}
	
	private void initFaceView() {
		faceBottomView= (AddFaceBottomView) findViewById(R.id.add_face_bottom_view);
		faceBottomView.setInputContent(titleEdit);
		/**
		 * 增加表情的按钮
		 */
		faceButton = (ImageButton) findViewById(R.id.btn_add_face);
		faceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != faceBottomView){
					// Code 3 shows the emoji panel, whose input target was set to titleEdit above.
					switchBottomPanel(3);
				}
			}
		});
	}
	
	/**
	 * 初始化录音相关控件
	 */
	private void initRecordView() { 
		// Binds the record panel and the voice button. Code 2 shows the recorder, and recorded
		// files are handed to SurveyRecordCallBack.
		recordLayout = (LinearLayout) findViewById(R.id.layout_showRecord);
		recordBottomView = (AddRecordBottomView) findViewById(R.id.add_record_view);
		audioButton = (ImageButton) findViewById(R.id.btn_add_audio);
		audioDurationText = (TextView) findViewById(R.id.TV_audioDuration);
		audioImage = (ImageView) findViewById(R.id.iv_audioImage);
		
		audioButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null !=recordBottomView){
					switchBottomPanel(2);
				}
			}
		});
		
		/** 设置录音所生成文件的回调函数 */
		recordBottomView.setRecordFileCallBack(new SurveyRecordCallBack(this));
	}
	
	
	private void bindEditListeners() {
		titleEdit.requestFocus();
		titleEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				setDraftMode(false);
				switchBottomPanel(LATEST);
				return false;
			}
		});
		
		// Both the contact row and the non-focusable contact field open the address chooser.
		contactLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAddressChooser();
			}
		});
		contactEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAddressChooser();
				
			}
		});
	}
	
	/**
	 * Closes panels and starts MsgAddressChooseActivity with the current class ids, user ids and
	 * names. onActivityResult reads a result with code 100 through readAddressResult.
	 */
	final void openAddressChooser() {
		switchBottomPanel(LATEST);
		
		Intent intent = new Intent(context, MsgAddressChooseActivity.class);
		
		// The casts hold because classIds and userIds are only ever assigned ArrayList instances,
		// or left null.
		intent.putStringArrayListExtra("extra_class_id", (ArrayList<String>) classIds);
		intent.putStringArrayListExtra("extra_user_id", (ArrayList<String>) userIds);
		intent.putStringArrayListExtra("extra_user_name", userNames);
		
		startActivityForResult(intent, 200);
	}
	

	/************************************************************************************
	 * 图片相关的选择 
	 ************************************************************************************/
	private void initPicView(){
		picFiles = new ArrayList<File>();
		
		picBottomView = (AddPicBottomView) findViewById(R.id.add_pic_view);
		picButton = (ImageButton) findViewById(R.id.btn_add_image);
		
		picButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchBottomPanel(LATEST);
				// Marks returned pictures as main-grid pictures before opening panel 1; the LATEST
				// call first resets all panels and buttons.
				useCameraMode = false;
				switchBottomPanel(1);
			
												
			}
		});
		picBottomView.setPickBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
			}
		});
		picBottomView.setTakeBtnClickListener(new TakePictureClickListener(this));
	}
	
	/**
	 * 打开相册
	 */
	final void openAlbum(){
		switchBottomPanel(LATEST);
 		Intent intent = new Intent(context,AlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();
		// For main-grid pictures the album gets the current picture count; for an option image it
		// gets 7.
		if (!useCameraMode && picFiles != null) {
			b.putInt("imagenum", picFiles.size());
		}else {
			b.putInt("imagenum", 7);
		}
		b.putStringArrayList("dataList", picPaths);
		intent.putExtras(b);
		// picPaths is passed as "dataList". A result with code 1001 is handled in
		// onActivityResult.
		startActivityForResult(intent, 0);
	}
	
    /**
     * Updates the picture panel from the size of picFiles. A count of 0 hides the grid and shows a
     * toast, 8 hides the picture panel, and any other count shows the panel with the take-photo
     * row.
     */
    final void refreshPicViews() {
		int picCount = picFiles.size();
		if (picCount == 0) {
			imageGrid.setVisibility(View.GONE);
			Toast.makeText(context, R.string.msg_add_pic_num, Toast.LENGTH_SHORT).show();
			return;
		}
		else if (picCount == MAX_PIC_COUNT) {
			Toast.makeText(context, R.string.msg_pic_max, Toast.LENGTH_SHORT).show();
			//如果图片数达到最大值，则设置pic界面不可见，只能删除，不再添加
			picBottomView.setVisibility(View.GONE);
			return;
		}
		else {
			picBottomView.setVisibility(View.VISIBLE);
			picBottomView.setTakeLayoutVisible(true);
		}
	}
    
    /**
     * 隐藏键盘和面板
     */
    final void hideInputPanels() {
    	// Hides the keyboard for both text fields and the survey icon row before leaving for an
    	// image picker or preview.
    	hideSoftInput(contactEdit);
    	hideSoftInput(titleEdit);
    	surveyIconLayout.setVisibility(View.GONE);
    }
    
    /**
     * Stores the draft under "survey" only for a non-forwarded survey with a non-blank title;
     * otherwise writes null under the same key.
     */
    final void saveDraft() {
		String messageBody = getInputText(titleEdit);
		if (!isForward && StringUtils.isNotBlank(messageBody)) {
			reEditData.setContent(messageBody);
			draft.setDateForReEdit(reEditData);
			PreferenceHelper.getInstance(context).putString("survey", StringUtils.serialize(draft));
		}
		else {
			PreferenceHelper.getInstance(context).putString("survey", null);
		}
	}
    
    /**
     * Shows or hides only the max-option wheel. The other bottom panels are untouched, but
     * panelIndex is overwritten.
     */
    private void showPanel(int panel) {
    	
		panelIndex = panel;
    	maxOptionView.setVisibility((panel == SET_TIMER) ? View.VISIBLE : View.GONE);
	}
  
	private void initContentViews(){
		// Timer panel of type 1; code 4 in switchBottomPanel shows it.
		timerSelector = (PublicTimerSelectorView) this.findViewById(R.id.ll_timer);
        timerSelector.setViewType(1);
        
		addImage = (ImageView) this.findViewById(R.id.iv_add);
		scrollView = (ScrollView) this.findViewById(R.id.sv_msg_body);
		anonymityLayout = (RelativeLayout) this.findViewById(R.id.rl_anonymity);
		multiChoiceLayout = (RelativeLayout) this.findViewById(R.id.rl_multiChoice);
		visibleLayout = (RelativeLayout) this.findViewById(R.id.rl_visible);
		
		anonymitySwitch = (ImageView) this.findViewById(R.id.iv_anonymity);
		multiChoiceSwitch = (ImageView) this.findViewById(R.id.iv_multiChoice);
		visibleSwitch = (ImageView) this.findViewById(R.id.iv_visible);
		
		contactLayout = (RelativeLayout) this.findViewById(R.id.rl_contact);
		contactEdit = (EditText) this.findViewById(R.id.et_contact);
		
		// Not focusable, so a tap opens the address chooser instead of the keyboard.
		contactEdit.setFocusable(false);
		//加载打开界面，通过gridview展示相册
		imageGrid = (MyGridView) this.findViewById(R.id.gv_image);
	
		// The grid's adapter is given picPaths. The result handlers change that list and then call
		// notifyDataSetChanged.
		imageAdapter = new ImageGridAdapter2(context,picPaths, 0);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,
					long id) {
						
			}		
		});
		packupImage = (ImageView) this.findViewById(R.id.iv_packup);
		packupLayout = (LinearLayout) this.findViewById(R.id.ll_packup);
		// The collapse row opens the picture panel and swaps addImage for the survey icon row.
		packupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchBottomPanel(1);
				
				addImage.setVisibility(View.GONE);
				surveyIconLayout.setVisibility(View.VISIBLE);
			}
		});
		
		bottomLineLayout = (RelativeLayout) findViewById(R.id.rl_bottomLine);
		
		//选择添加小调查的时候选择小图标
		surveyIconLayout = (RelativeLayout) findViewById(R.id.rl_surveyIcon);
		surveyIconLayout.setVisibility(View.GONE);
		
		// Cancel hides only the timer panel and leaves panelIndex unchanged.
		timerSelector.getTvCancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timerSelector.setVisibility(View.GONE);
			}
		});

		// Save reads the wheel into the selector, closes panels, then stores the chosen time
		// string that publishSurvey parses.
		timerSelector.getTvSave().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timerSelector.readAndChangeTimer();
				switchBottomPanel(LATEST);
				deliveryTime = timerSelector.getCurrTime();
			}
		});
	
			
	}
	
	/**
	 * Replaces all three recipient lists with those in the intent, any of which may be null. It
	 * shows at most the first four names, followed by the total count.
	 */
	private void readAddressResult(Intent data) {
		classIds = data.getStringArrayListExtra("extra_class_id");
		userIds = data.getStringArrayListExtra("extra_user_id");
		userNames = data.getStringArrayListExtra("extra_user_name");
		if(userNames != null){
			String names = "";
			for(int i = 0; i < userNames.size(); i++){
				names += userNames.get(i);
		    	// Worked case: five names a to e give "a,b,c,d(5)", since no comma follows index 3
		    	// and the loop stops there. Two names give "a,b(2)". A null name list leaves the
		    	// field unchanged.
		    	if(i != userNames.size()-1 && i != 3){
		    		names += ",";
		    	}
		    	if(i == 3){
		    		break;
		    	}
			}
			contactEdit.setText(names+"("+userNames.size()+")");
		}
	}

	/**
	 * Sets the layout and shows the first-run mask once. It then creates the draft containers and
	 * runs the setup steps in an order the later steps depend on.
	 */
	@Override
	protected void initContent() {
		this.setContentView(R.layout.survey_edit_activity);
		
		if (PreferenceHelper.getInstance(this).isFirstIn()) {
			findViewById(R.id.rl_mask_firstin).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_closeMask).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					findViewById(R.id.rl_mask_firstin).setVisibility(View.GONE);
				}
			});
		}
		else {
			findViewById(R.id.rl_mask_firstin).setVisibility(View.GONE);
		}
		// Cleared right after the check, so the mask appears only on the first entry.
		PreferenceHelper.getInstance(this).setFirstIn(false);

		this.draft = new MessageDraft();
		this.reEditData = new DataForReEdit();
		helper = new ChatTaskHandler(this);

		
		
		
		// Views must exist before readIntentExtras and the option setup touch them. The picture,
		// record and emoji panels must be bound before initOptionViews, whose forward branch calls
		// switchBottomPanel on all of them.
		this.initContentViews();
		this.initTitleView();
		this.bindEditListeners();
		this.readIntentExtras();
		this.initPicView();
		this.initRecordView();
		this.initFaceView();
		this.initOptionViews();
		// Needed for the default options, which addDefaultOptions creates without delete
		// listeners.
		this.bindOptionDeleteListeners();
		// Bound after the options; the max-option selector is first used only when the max-option
		// row is tapped.
		this.bindMaxOptionViews();
		this.bindMaxOptionListeners();
		// The saved draft title is applied last, so it replaces a title set from a forwarded
		// survey.
		this.loadDraft();
	}
	
	/**
	 * Reads the serialized draft under "survey". When it carries re-edit data, that becomes
	 * reEditData and its content is put back into the title field.
	 */
	private void loadDraft() {
		String data = PreferenceHelper.getInstance(context).getString("survey");
		if (!TextUtils.isEmpty(data)) {
			draft = (MessageDraft) StringUtils.deserialize(data);
			if (draft.getDateForReEdit() != null) {
				reEditData = draft.getDateForReEdit();
				restoreDraft(reEditData);
			}
		}
	}


	/**
	 * Left empty; this activity acts only on the file form of picture results.
	 */
	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {

	}

	/**
	 * A null file is ignored. In option mode the file is uploaded for the current option;
	 * otherwise it is appended to both picture lists and the grid is refreshed. Panels close in
	 * both cases.
	 */
	@Override
	protected void onFileResult(int requestCode, File file) {
		if(file != null){
			if (useCameraMode) {
				uploadImageFile(file);
			}
			else {
				 picFiles.add(file);
				 picPaths.add(file.getPath());
				 imageGrid.setVisibility(View.VISIBLE);
				 imageAdapter.notifyDataSetChanged();
				 refreshPicViews();
				 scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				 titleEdit.setMinLines(2);				
			}
			
			switchBottomPanel(LATEST);
		}
	}
	
	private void uploadImageFile(File file) {
		// Hands the file, together with this activity, to OptionImageUploadTask.
		new OptionImageUploadTask(this, file).execute(new Void[0]);
	}
	/** 处理地址选择、图片删除和相册选择的返回结果 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode: 100 carries a recipient choice, 102 a
		// deletion from a preview, and 1001 album picks.
		super.onActivityResult(requestCode, resultCode, data);
		//从地址列表中选择用户
		if(resultCode == 100 && data!=null && data.getExtras() != null){
			readAddressResult(data);		
		}
		
		if(resultCode == 102 && data!=null && data.getExtras() != null){
			// In main-grid mode, each listed position is removed from both picture lists in list
			// order.
			ArrayList<Integer> deleteCounts = data.getIntegerArrayListExtra("delete_counts");
			if (!useCameraMode) {
				for(int i = 0; i < deleteCounts.size(); i++){
					picFiles.remove(picFiles.get(deleteCounts.get(i)));
					picPaths.remove(picPaths.get(deleteCounts.get(i)));
					
				}
				imageAdapter.notifyDataSetChanged();
				refreshPicViews();
				switchBottomPanel(LATEST);				
			}else {
				// In option mode, a deletion clears the current option's image and restores the
				// add-image icon.
				optionImages.put(currentOptionIndex, null);
				optionViews.get(currentOptionIndex).getImageView().setImageResource(R.drawable.btn_add_image_survey);
			}
		}
		
		//从相册选择照片之后,把响应的照片路径放入其中,然后显示压缩后的照片
		if (resultCode == 1001 && data != null) {
			
			if (!useCameraMode) {
				
				/**
				 * List<String>
				 * 里面是系统中相册的照片路径
				 */
				picPaths.addAll(data.getStringArrayListExtra("albumlist"));
				
				// Album paths are appended to picPaths, then picFiles is rebuilt from all paths so
				// the two lists stay in step.
				if(picFiles != null){
					picFiles.clear();
				}
				for (int i = 0; i < picPaths.size(); i++) {
					File file = new File(picPaths.get(i));
					picFiles.add(file);
				}
				
				imageGrid.setVisibility(View.VISIBLE);
				imageAdapter.notifyDataSetChanged();
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				refreshPicViews();
				titleEdit.setMinLines(2);
				
			}
			else {
				// For an option image, only the first album path is used and uploaded.
				if (data.getStringArrayListExtra("albumlist") != null
						&& data.getStringArrayListExtra("albumlist").size() > 0) {
					uploadImageFile(new File(data.getStringArrayListExtra("albumlist").get(0)));
				}
				
			}

			switchBottomPanel(LATEST);
		}
		
	}
	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open panel first. With no panel open, draftMode 1 saves the draft and
		// finishes; otherwise panels close and draftMode becomes 1, so the next Back saves. Only
		// the no-panel case returns true; any other key, and Back with a panel open, returns
		// false.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(panelIndex != LATEST){
				switchBottomPanel(LATEST);
			}else{
				if(draftMode == 1){
					saveDraft();
					finish();
				}else{
					switchBottomPanel(LATEST);
					setDraftMode(false);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Passing false sets draftMode to 1, so Back saves and exits; passing true sets it to 0. Every
	 * call in this class passes false.
	 */
	private void setDraftMode(boolean draftMode2) {
		if(draftMode2){
			draftMode = 0;
		}else{
			draftMode = 1;
		}
	}
	
	@Override
	protected void refreshData() {
	}
	
	@Override
    protected boolean isCropEnabled() {
        return false;
    }

	@Override
	protected void bindEvents() {
	}

	@Override
	protected void loadData() {
	}
	
	/**
	 *  切换底部面板 <br>
	 * 0: 无面板<br>
	 * 1: 图片选择<br>
	 * 2: 录音<br>
	 * 3: 表情选择<br>
	 * 4: 发送时间选择
	 */
	private void switchBottomPanel(int type){
		// Records the code, then shows at most one of the four panels and marks the matching
		// button pressed. For example, type 2 shows only the recorder and the pressed voice icon.
		// Type 0 hides all panels, shows the bottom line and hides the collapse image.
		panelIndex = type;
		/**
		 * 底部面板添加图片
		 */
		picBottomView.setVisibility((type==1)?View.VISIBLE:View.GONE);
		/**
		 * 底部面板录音
		 */
		recordBottomView.setVisibility((type==2)?View.VISIBLE:View.GONE);
		/**
		 * 添加表情面板
		 */
		faceBottomView.setVisibility((type==3)?View.VISIBLE:View.GONE);
		
		timerSelector.setVisibility((type==4)?View.VISIBLE:View.GONE);
		/**
		 * 更改表情，语音，适用图片按钮的状态
		 */
		picButton.setImageResource(
				(type==1)?
						R.drawable.btn_image_press
				:
						R.drawable.btn_image_normal
				);
		audioButton.setImageResource(
				(type==2)?
						R.drawable.btn_voice_press
				:
						R.drawable.btn_voice_normal
				);
		faceButton.setImageResource(
				(type==3)?
						R.drawable.btn_face_press
				:
						R.drawable.btn_face_normal
				);
		
		bottomLineLayout.setVisibility((type==LATEST) ? View.VISIBLE : View.GONE);
		packupImage.setVisibility((type==LATEST) ? View.GONE : View.VISIBLE);
		
		// The survey icon row shows whenever any panel is open.
		surveyIconLayout.setVisibility((type!=LATEST) ? View.VISIBLE : View.GONE);

	}
	
	/**
	 * Returns false only when the title starts with a backspace character.
	 */
	private boolean isValidOption(String title) {
		if (title.startsWith("\b")) {
			return false;
		}
		return true;
	}
	
	private void restoreDraft(DataForReEdit data) {
		if (StringUtils.isNotBlank(data.getContent())) {
			titleEdit.setText(ContentFormatter.getInstance().format(context, data.getContent()));
			// Places the cursor at the raw content's length.
			titleEdit.setSelection(data.getContent().length());
		}
	}
	
	private void onOptionImageClick(SurveyOptionView view){
		useCameraMode = true;
		// The hint is built as "选项%s内容", so the character at index 2 is the label. "选项C内容" yields
		// "C", which maps to its stored position.
		currentOptionIndex = optionIndexMap.get(view.getInputText().getHint().subSequence(2, 3));
		
		hideInputPanels();
		// An option that already shows a local image opens a preview, and a 102 result then clears
		// this option's image in onActivityResult. Otherwise the picture panel opens with the
		// take-photo row.
		if (view.getBitmap() != null &&
				optionImages.get(currentOptionIndex) != null) {
			ArrayList<String> list = new ArrayList<String>();
			list.add("file://" + optionImages.get(currentOptionIndex).getAbsolutePath());
			Intent intent = new Intent(context, ImagePreviewPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("imageUrlList", list);
			bundle.putBoolean("download", false);
			intent.putExtras(bundle);
			intent.putExtra("currentPos", 1);
			startActivityForResult(intent, 200);
		}else {
			switchBottomPanel(1);
			picBottomView.setTakeLayoutVisible(true);
		}
	}
	
	/**
	 * Message codes for the handler: 0 commits the max-option wheel, while 1 and 2 apply
	 * downloaded pictures.
	 */
	static final int MSG_READ_SELECTED_OPTION = 0;
	static final int MSG_PICS_DOWNLOADED = 1;
	static final int MSG_OPTION_IMG_DOWNLOADED = 2;//下载了图片之后，更新UI
	/**
	 * Bundle key carrying the option position for MSG_OPTION_IMG_DOWNLOADED.
	 */
	protected static final String KEY_OPTION_INDEX = "optionIndex";



	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_READ_SELECTED_OPTION:
				readSelectedMaxOption();
				maxOptionNumText.setText(maxOptionNum + "");
				showPanel(LATEST);
				break;
			case MSG_PICS_DOWNLOADED:
				imageGrid.setVisibility(View.VISIBLE);
				// A new adapter over picFiles replaces the one built over picPaths.
				imageAdapter = new ImageGridAdapter2(context, picFiles, 0);
				imageGrid.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				refreshPicViews();
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				refreshPicViews();
				titleEdit.setMinLines(2);	
				break;
			//显示选项小图片
			case MSG_OPTION_IMG_DOWNLOADED:
				Bundle bundle = msg.getData();
				// The sender must have stored the option's file in optionImages at this index
				// before posting, because the bitmap is decoded from that file.
				int index = bundle.getInt(KEY_OPTION_INDEX);
				optionViews.get(index).setBitmap(BitmapFactory.decodeFile(
						optionImages.get(index).getAbsolutePath()));
				break;
			default:
				break;
			}

		}

	};

}
