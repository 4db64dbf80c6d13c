/*
 * Provides the chat input bar: a message field, a row of selected image thumbnails, a recorder
 * layout and a bottom panel that shows a more-functions view, an emoji panel or a record panel.
 * Buttons reach onClick, which either toggles a panel through setHiddenAction or starts album,
 * file, video or audio actions through handleAction. The shared state is currentType, the two
 * parallel image lists and recordActive. The recorder and bottom panels come from ViewStubs that
 * are inflated lazily on first access. The host must be an Activity, because init and several
 * actions cast context to Activity.
 */
package org.ixnozo.blackboard.android.features.chat.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelRelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.common.module.region.DensityUtils
import com.common.module.view.ToastUtils
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher

import java.io.File
import java.util.ArrayList

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.file.fileAction.ConfirmWithDescriber
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ScreenUtils

import skin.support.widget.SkinCompatRelativeLayout

/**
 * 聊天添加工具栏
 */
class ChatToolView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? =  null
) : SkinCompatRelativeLayout(context, attrs), Handler.Callback, View.OnClickListener {

    //触摸下去取消回调
    private var editListener: EditListener? = null
    //目标id
    private var targetId = ""
    //现在设置的类型
    private  var currentType: Int = 0

    // 设置调整高度
    private var heightAdjusted: Boolean = false
   /**
    * True only after the audio action in handleAction; onClick clears it for every click except
    * the image strip.
    */
   private var recordActive: Boolean = false

    /**
     * Receives confirmations forwarded from the FileActionManager created on each file-action
     * click.
     */
    private var fileSelectListener: FileActionManager.DescriberConfirmListener? = null

        private var makeVideoListener: MakeVideoListener? = null
    /**
     * Called only once, when the record panel is first looked up, so it must be set before the
     * first panel switch or getRecordBottomView call.
     */
    private var layoutProgressListener: LayoutProgressListener?=null
    /**
     * 图片选择操作标识位
     */
    private var pictureAction:Int=0
     /**
      * Codes passed to handleAction by the picture, file, video and audio buttons; pictureAction
      * is 0, matching the default.
      */
     private val fileAction:Int=1
     private val videoAction:Int=2
     private val audioAction:Int=3

    /**
     * 隐藏键盘消息
     */
    private  val hideKeyboardMsg:Int = 1000

    //选择的图片
    private  var imageItemWidth: Int = 0
    /**
     * Start page for the image preview; it stays 0 because nothing here assigns it.
     */
    private  var previewPosition: Int = 0
    /**
     * imageFiles and imageList are kept in the same order, with one File per AlbumImage path;
     * every method that edits one also rebuilds or appends the other.
     */
    private val imageFiles: ArrayList<File> = arrayListOf()
    private val imageList: ArrayList<AlbumImage> = arrayListOf()
    // 录音界面布局
    private val llRecord: LinearLayout by lazy {
        // A ViewStub can be inflated only once, and lazy guarantees this runs on first access
        // only.
        findViewById<ViewStub>(R.id.vs_recorder).inflate() as LinearLayout
    }
    // 录音时长
    private val tvAudioDuration: TextView by lazy {
        llRecord.findViewById(R.id.tv_audioDuration)
    }
    //底部富媒体内容布局
    private val llBottomView: RelativeLayout by lazy {
        // The first access to any of the three panels inflates this stub, and that normally
        // happens in setHiddenAction.
        val layout = findViewById<ViewStub>(R.id.stub_bottom_view).inflate() as RelativeLayout
        layout
    }
    //底部视图
    private val moreFunctionView: MoreFunctionView by lazy {
        llBottomView
            .findViewById<MoreFunctionView>(R.id.more_function_view)
            .apply {
                // Registers this view as its click listener, so its button clicks arrive in
                // onClick.
                setClickListener(this@ChatToolView)
            }
    }

    //表情面板
    private val addFaceBottomView: AddFaceBottomView by lazy {
        llBottomView.findViewById(R.id.add_face_bottom_view)
    }

    //录音面板
    private val addRecordBottomView: AddUltimateRecordBottomView by lazy {
        llBottomView
              .findViewById<AddUltimateRecordBottomView>(R.id.add_record_bottom_view)
              .apply {
                  // Runs inside the lazy initializer, so the listener is told at most once; if the
                  // listener is set later, it is never told.
                  layoutProgressListener?.onBottomViewCreated(this)
              }
    }
    ///底部聊天框
    private val etMessage:EditText by lazy {
        findViewById(R.id.et_message)
    }

    //图片布局
     private val hsImages:HorizontalScrollView by lazy {
        findViewById(R.id.hs_imagelist)
    }

    //键盘挡板
    private val kpLayout: KPSwitchPanelRelativeLayout by lazy {
        findViewById(R.id.kp_layout)
    }

    //图片列表
    private val hsImageList: HorizontalScrollView by lazy {
        findViewById(R.id.hs_imagelist)
    }

    private val llImage: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layout_imagesList).apply {
            // The strip's own click goes to onClick, which opens the image preview.
            findViewById<LinearLayout>(R.id.layout_imagesList).setOnClickListener(this@ChatToolView)
        }
    }

    //录音
    private val ivSendVoice: ImageView by lazy {
        (findViewById(
            R.id.iv_send_voice
        ))
    }

    private val ivSendFace: ImageView by lazy {
        (findViewById(
            R.id.iv_send_face
        ))
    }

    //更多 + 号
    private val ivMoreFunc: ImageView by lazy {
        (findViewById(R.id.iv_more_func))
    }

    init {
        // The layout must be inflated into this view first, because every lazy lookup below runs
        // against it.
        LayoutInflater.from(context).inflate(R.layout.chat_tool_layout,this)
        //初始化键盘编辑框
        KeyboardUtil.attach(kpLayout.context as Activity, kpLayout)
        // The switch listener clears the field's focus when the panel opens and gives focus back
        // when the keyboard returns.
        KPSwitchConflictUtil.attach(kpLayout,ivSendFace,etMessage,object:KPSwitchConflictUtil.SwitchClickListener{
              override fun onClickSwitch(
                      view: View?,
                      switchToPanel: Boolean
              ) {
                  if(switchToPanel) {
                      etMessage.clearFocus()
                  }else{
                      etMessage.requestFocus()
                  }
              }
        })
        //录音
        ivSendVoice.setOnClickListener(this@ChatToolView)
        //更多
        ivMoreFunc.setOnClickListener(this@ChatToolView)
        ivSendFace.setOnClickListener(this@ChatToolView)
        // 编辑框触摸监听
        etMessage.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Any press on the field closes the open panel, so typing always starts from the
                // keyboard state.
                resetPanel()
            }
            // Returning false lets the EditText still handle the touch itself, for cursor
            // placement and the keyboard.
            false
        }

         }
    /**
     * Reports every ACTION_DOWN inside this view, children included, before normal dispatch, which
     * still runs through super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (ev?.action == MotionEvent.ACTION_DOWN) {
            editListener?.onTouchDown()
        }

        return super.dispatchTouchEvent(ev)
    }
    /**
     * Appends to imageList and then rebuilds imageFiles and every thumbnail from the whole list;
     * for example, 2 existing images plus 3 new ones give 5 thumbnails. With an empty result,
     * visibility is left unchanged.
     */
    fun setImageList(list:ArrayList<AlbumImage>){
         imageList.addAll(list)
         imageFiles.clear()
         llImage.removeAllViews()
         imageList
             .forEach{ item ->
                val file = File(item.path)
                imageFiles.add(file)
                hsImageList.visibility = View.VISIBLE
                llImage.visibility = View.VISIBLE
                llImage.addView(createImageItem(file, item.isOriginal))
             }
     }

    //绑定输入框状态监听
      fun setOnEditClick(onEditClick: EditListener) {
        editListener = onEditClick
    }

    fun setOnMakeVideoListener(onMakeVideoListener: MakeVideoListener) {
        makeVideoListener = onMakeVideoListener
    }

       fun setOnFileSelectListener(listener: FileActionManager.DescriberConfirmListener?) {
           fileSelectListener = listener
     }

      /**
       * Set this before the record panel is first created; see addRecordBottomView.
       */
      fun setLayoutProgressListener(layoutProgressListener: LayoutProgressListener) {
        this.layoutProgressListener = layoutProgressListener
      }
    //设置拍照后的图片
     fun setPhotograph(file: File) {
        // Raises the minimum to 3 lines on API 16 and above, leaving a larger minimum as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This raises the minimum to 3 when it is below 3.
            if (etMessage.getMinLines() < 3) {
                etMessage.setMinLines(3)
            }
        }
        imageFiles.add(file)
        // A photo taken here is never marked original, so its thumbnail hides the original tag.
        imageList.add(AlbumImage(file.path, false))
        (llImage.addView(createImageItem(file, false)))
        // After this add the count is at least 1, so the check shows the maximum-count toast only
        // when the count reaches exactly 9.
        checkImageLimit()
        hsImageList.visibility = View.VISIBLE
        llImage.visibility = View.VISIBLE
    }

    fun setTargetId(targetId: String) {this.targetId = targetId}

    /**
     * Applies the number typeface on every call; the first call also inflates the recorder stub.
     */
    fun getAudioDurationView(): TextView {
        tvAudioDuration.typeface = AndroidUtilities.getNumberTypeFace()
        return tvAudioDuration
    }

      /**
       * The first call runs the lazy lookup and, with it, the onBottomViewCreated callback.
       */
      fun getRecordBottomView(): AddUltimateRecordBottomView = addRecordBottomView

      fun getEtMessageView():EditText = etMessage

      private fun getFaceBottomView(): AddFaceBottomView = addFaceBottomView


      fun getRecordView():LinearLayout = llRecord

      /**
       * Both getters return the backing lists themselves, so callers see later changes.
       */
      fun getImageFileList(): List<File> = imageFiles

      fun getImageList(): List<AlbumImage> = imageList

      /**
       * Holds the last panel action: 1 is emoji, 2 is record, 3 is more-functions and 0 is none.
       * Action 4 stores 0, and the audio action stores 2.
       */
      fun getCurrentType(): Int {
        return currentType
    }

      fun isRecordActive(): Boolean {
        return recordActive
    }

    private fun hideKeyboard() {
        DensityUtils.hideSoftInput(context, etMessage)
    }

     fun showKeyboard() {
        DensityUtils.showSoftInput(context, etMessage)
    }


    /**
     * 替换已选图片并刷新界面
     *
     * @param images 图片列表
     */
      fun replaceImages(images: List<AlbumImage>) {
        // Clearing first makes the strip match images exactly; an empty list empties the strip but
        // does not hide it.
        imageList.clear()
        imageList.addAll(images)
        imageFiles.clear()
        llImage.removeAllViews()
        imageList
            .forEach{ item ->
                val file = File(item.path)
                imageFiles.add(file)
                hsImageList.visibility = View.VISIBLE
                llImage.visibility = View.VISIBLE
                llImage.addView(createImageItem(file,item.isOriginal))
            }
    }

    //设置输入框提示
      fun setEditTextHint(resId: Int) {etMessage.setHint(resources.getString(resId))}

     //清除图片和输入内容
     fun clearImages(infoList: List<File>?, hideRecord: Boolean) {
        // Only whether infoList is null matters; its contents are not read. The text is cleared in
        // every case.
        if (hideRecord) {
            llRecord.visibility = View.GONE
        }
        if (infoList != null) {
            llImage.removeAllViewsInLayout()
            hsImages.visibility = View.GONE
            llImage.visibility = View.GONE
            imageFiles.clear()
            imageList.clear()
        }
         etMessage.setText("")
         invalidate()
     }

    //清除录音、图片和输入内容
    fun clearAll() {
        // Unlike clearImages, this always hides the recorder and drops the images.
        llRecord.visibility = View.GONE
        llImage.removeAllViewsInLayout()
        hsImages.visibility = View.GONE
        llImage.visibility = View.GONE
        imageFiles.clear()
        imageList.clear()
        etMessage.setText("")
        invalidate()
    }

    //切换底部面板
     fun setHiddenAction(action: Int) {
        // Reading llBottomView here inflates the bottom stub on the first switch.
        val layoutParams = llBottomView.layoutParams
        // The panel is grown to the keyboard height only once. For example, a height of 0 against
        // a valid panel height of 800 becomes 800 and sets the flag; if the height is already big
        // enough, the flag stays false and the check runs again next time.
        if (!heightAdjusted) {
            // 获取面板高度
            val defaultHeight = KeyboardUtil.getValidPanelHeight(context)
            // If layout height less than default height, do adjust
            if (layoutParams.height < defaultHeight) {
                layoutParams.height = defaultHeight
                llBottomView.layoutParams = layoutParams
                heightAdjusted = true
            }
        }
        currentType = action

        // 处理可能的语音变化
        val oldVisibility = addRecordBottomView.visibility

        // At most one panel is visible: 3 shows more-functions, 1 shows emoji and 2 shows record.
        // Any other action, including 0 and 4, hides all three.
        moreFunctionView.visibility = if (action == 3) View.VISIBLE else View.GONE
        addFaceBottomView.visibility = if (action == 1) View.VISIBLE else View.GONE
        addRecordBottomView.visibility = if (action == 2) View.VISIBLE else View.GONE

        // Audio playback is paused whenever the record panel appears or disappears, for example
        // when switching from 2 to 1.
        if (addRecordBottomView.visibility != oldVisibility) {
            // Visibility changed
            AudioPlayerManager.getInstance().pause()
        }
        //显示文件选择
        if (action == 4) {
            // Action 4 hides the whole panel area and records the state as 0.
            currentType = 0
            kpLayout.visibility = View.GONE
        } else {
            // For action 0, KitKat removes the panel area with GONE, while other versions keep its
            // space with INVISIBLE.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                kpLayout.visibility = if (action == 0) View.GONE else View.VISIBLE
            } else {
                kpLayout.visibility = if (action == 0) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    ///////////////////////////私有/////
     private fun checkImageLimit() {
         val imageSize: Int = imageFiles.size
         if (imageSize == 0) {
             ToastUtils.show(R.string.msg_add_pic_num)
         } else if (imageSize == 9) {
             ToastUtils.show(R.string.msg_pic_max)
         }
     }


    //创建图片
    private fun createImageItem(strFmId: File, isOriginal: Boolean): FrameLayout {
        val pointView: FrameLayout =
            LayoutInflater.from(context).inflate(R.layout.pic_choose_item, null) as FrameLayout
        val imageView=pointView.findViewById<ImageView>(R.id.image_view)
        val iv_original_tag=pointView.findViewById<ImageView>(R.id.iv_original_tag)
        iv_original_tag.visibility = if (isOriginal) View.VISIBLE else View.GONE
        val lp =
           imageView.layoutParams
        // Integer division makes a square of an eighth of the screen width; for example, 1080 px
        // gives 540, then 135 px. The stored item width adds 5 dp of spacing.
        lp.width = ScreenUtils.getScreenWidth(context)/2/4
        lp.height = lp.width
        imageItemWidth = lp.width + ContentUtils.dpToPx(context,5f)
        imageView.layoutParams = lp
        val str = File(strFmId.path)
        // Glide decodes the thumbnail at a 30 dp square before it is scaled into the larger view.
        val options = RequestOptions()
            .override(ContentUtils.dpToPx(30f), ContentUtils.dpToPx(30f))
        Glide.with(this).load(str).apply(options).into(imageView)
        return pointView
    }

    /**
     * Pressing the button of the panel already open closes it and returns true, so the caller
     * skips opening it again.
     */
    private fun resetIfType(type: Int): Boolean {
        if (currentType == type) {
            resetPanel()
            return true
        }
        return false
    }

    /**
     * Returns to the plain state: no panel, the listener told focus is cancelled, and the keyboard
     * hidden.
     */
    private fun resetPanel() {
        setHiddenAction(0)
        editListener?.onEditCancel()
        hideKeyboard()
    }

    private fun setFaceInput(){
        getFaceBottomView().setInputContent(etMessage)
    }

    //处理更多功能选项
    private fun handleAction(action: Int) {
        when {
            action == pictureAction -> {
                // The album is not opened once 9 or more images are selected.
                if (imageFiles.size >= 9) {
                    ToastUtils.show(R.string.msg_pic_max)
                    return
                }
               openAlbum()
            }
            action == fileAction -> {
                // A new manager is built and registered on each click, and only its id is passed
                // to the explorer. Its confirmation is forwarded to fileSelectListener, and
                // nothing happens if that listener is null.
                val actionConfig = FileActionConfig.Builder()
                    .setMode(16)
                    .build()
                val fileAction = FileActionManager(actionConfig, 1)
                fileAction.register()
                fileAction.setDescriberConfirmListener(object :FileActionManager.DescriberConfirmListener{
                         override fun onDescriberConfirm(confirmWithDescriber: ConfirmWithDescriber) {
                             fileSelectListener?.onDescriberConfirm(confirmWithDescriber)
                     }
                })
                FileExplorerActivity.start(context as Activity, fileAction.getId(), 1)
               }
              action == videoAction-> {
                makeVideoListener?.onVideoRequested()
             }
            action == audioAction-> {
                // Switches the record panel to import mode and sets currentType to 2 without
                // changing which panel is visible.
                addRecordBottomView.importAudio(true)
                recordActive = true
                currentType = 2
               }
        }
    }

    private fun openAlbum(){
        val intent = Intent(context, AlbumActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val bundle = Bundle()
        // Passes the current count under "imagenum"; the result comes back to the host Activity's
        // onActivityResult with request code 0.
        bundle.putInt("imagenum", imageFiles.size)
        intent.putExtras(bundle )
        (context as Activity).startActivityForResult(intent, 0)
    }

    private fun openImagePreview(){
        // Preview results return to the host Activity with request code 200.
        ImagePreviewPagerActivity.launch(context as Activity,imageList, previewPosition, 200)
    }

    //隐藏键盘消息
    override fun handleMessage(msg: Message?): Boolean {
        // Only hideKeyboardMsg has an effect, but every message is reported as handled.
        when (msg?.what) {
            hideKeyboardMsg-> {
                hideKeyboard()
            }

        }
        return true
    }

    override fun onClick(v: View?) {
        EventDispatcher.onViewClick(v)
        // Any click other than the image strip, including one with a null view, ends the
        // audio-import state before the action below can set it again.
        if (v == null || v.id != R.id.layout_imagesList) {
            recordActive = false
        }
        when (v?.id) {
            R.id.layout_imagesList->openImagePreview() ///进入大图预览
            R.id.iv_more_func->{ //触发附加功能：拍照，视频，文件信息
                // The more-functions, face and voice buttons toggle: a second press resets through
                // resetIfType. Otherwise the panel is opened and currentType is updated through
                // setHiddenAction.
                if (!resetIfType(3)){
                    etMessage.clearFocus()
                    showKeyboard()
                    setHiddenAction(3)
                    editListener?.onEditCancel()
                }
            }
            R.id.iv_send_face->{ //触发表情包
               // Unlike the other two buttons, the face button keeps focus on the field and then
               // binds the emoji panel to it with setFaceInput.
               if (!resetIfType(1)) {
                   etMessage.requestFocus()
                   showKeyboard()
                   // 设置表情输入
                   setHiddenAction(1)
                   setFaceInput()
                   // 消除焦点
                   editListener?.onEditCancel()
               }
            }
            R.id.iv_send_voice->{   //消除焦点，显示键盘，录音模式
               if (!resetIfType(2)) {
                   etMessage.clearFocus()
                   showKeyboard()
                   // 设置录音模式
                   setHiddenAction(2)
               }
            }
            R.id.iv_picture->{   handleAction(pictureAction) }//切换到图片选择
            R.id.iv_file->{      handleAction(fileAction) } //切换文件
            R.id.iv_audio->{     handleAction(audioAction) } //切换到音频模式
           //点击录制视频
            R.id.iv_video->{     handleAction(videoAction) }
        }
    }

   //点击触摸回调
   interface EditListener {
        //清除编辑框焦点
        fun onEditCancel()
        //触摸事件
        fun onTouchDown()
    }

    /**
     * The video action is handed to this listener; nothing happens if none is set.
     */
    interface MakeVideoListener {
        fun onVideoRequested()
    }

    interface LayoutProgressListener {
          fun onBottomViewCreated(recordBottomView: AddUltimateRecordBottomView)
    }

   companion object

}
