/*
 * A custom button that starts a server-side recording for a live room on its first tap and, while
 * recording, opens a name dialog to save or discard it. start seeds the default video number,
 * keeps the fragment manager and attaches the tap handler. The tap path calls startRecording,
 * keeps the returned record and swaps the idle and active views. Both dialog buttons and
 * stopRecording all go through saveRecording, which writes the title and quit flag into the kept
 * record and calls the facade's stopRecording. Its response resets the button to idle and runs any
 * pending callback once.
 */
package org.ixnozo.blackboard.android.features.message.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.ContentStyle
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.LiveClassFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.liveclass.BackVideo
import com.ixravel.logic.model.liveclass.LiveRecoding
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.view.click

class LiveClassRecordBtn @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    // 直播间名称
    private var liveHouseName: String? = null

    // 当前正在录制的记录
    private var currentRecording: LiveRecoding? = null

    // 是否正在录制
    private var isRecording = false

    // 保存视频对话框
    private var saveDialog: InputDialog.Builder? = null

    /**
     * Set by start; while it is null the save dialog is built but never shown.
     */
    private var fragmentManager: FragmentManager? = null

    // 保存录播后的回调
    private var onSaveCallback: (() -> Unit)? = null

    // 当前视频编号（用于默认名称）
    private var videoIndex: Int = 1

    companion object {}

    init {
        // The views record_not_activated and record_activated that are looked up later come from
        // this layout, attached as children of this frame.
        LayoutInflater.from(context).inflate(R.layout.widget_live_class_start_recod_buttom, this, true)
    }

    /**
     * 初始化录播按钮
     * @param supportFragmentManager FragmentManager（用于显示对话框）
     * @param backVideos 已有的回放视频列表（用于计算默认编号）
     */
    fun start(liveHouseName: String?, supportFragmentManager: FragmentManager, backVideos: List<BackVideo>?) {
        // 计算当前视频编号
        videoIndex = if (backVideos != null && backVideos.isNotEmpty()) {
            // With existing back videos the default index is the list size plus one. Three
            // videos give "回放视频4". An empty or null list gives 1.
            backVideos.size + 1
        } else {
            1
        }
        this.liveHouseName = liveHouseName
        this.fragmentManager = supportFragmentManager
        setOnClickListener(null)
        // isRecording is set to true only by the startRecording response and back to false only by
        // the stopRecording response, so a tap while a start request is pending sends another
        // start.
        click {
            if (isRecording) {
                // 正在录制，点击时弹出保存对话框
                showSaveDialog()
            } else {
                // 未录制，开始录制
                liveHouseName?.let {
                    LiveClassFacade.getInstance().startRecording(it)
                        .subscribe(object : ValueListener.ValueListenerBase<LiveRecoding>() {
                            override fun onValue(value: LiveRecoding?) {
                                // A null result leaves the button idle and shows no error.
                                if (value != null) {
                                    currentRecording = value
                                    isRecording = true
                                    findViewById<ImageView>(R.id.record_not_activated).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.record_activated).visibility = View.VISIBLE
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * 显示保存视频对话框
     */
    private fun showSaveDialog() {
        val manager = InputDialogService.peekInstance()

        // 默认名称格式：回放视频X
        val defaultTitle = "回放视频${videoIndex}"

        // setTitle's result is cast back to InputDialog.Builder so the input-specific setters can
        // be chained.
        saveDialog = (manager.createDialog(context).setTitle(R.string.live_determine_video_name) as InputDialog.Builder)
                .setLimitHint(R.string.live_determine_video_name_limit)
                .setHint(R.string.please_input, null)
                .setMaxLines(1)
                .setDefaultText(defaultTitle, ContentStyle.Builder.create().setTextSize(15f).build())
                .addButton(R.string.live_not_save_video, object : InputDialogListener {
                    // Discarding still tells the server to stop, passing quit=true with whatever
                    // text is in the field, including empty text.
                    override fun onInput(dialog: InputDialog, result: String) {
                        // 不保存视频
                        saveRecording(result, true)
                        dialog.dismiss()
                    }
                })
                .addButton(R.string.live_save_video, object : InputDialogListener {
                    // The empty-name check applies only to saving; the dialog stays open after the
                    // toast.
                    override fun onInput(dialog: InputDialog, result: String) {
                        // 检查名字是否为空
                        if (StringUtils.isEmpty(result)) {
                            ToastHelper.show(R.string.live_name_cannot_be_empty)
                            return
                        }
                        saveRecording(result, false)
                        dialog.dismiss()
                    }
                })
        fragmentManager?.let {
            saveDialog?.show(it, "SaveVideoDialog")
        }
    }


    /**
     * 保存录播
     * @param title 录播名称
     * @param quit 是否不保存
     */
    private fun saveRecording(title: String, quit: Boolean) {
        // 检查录制信息
        if (liveHouseName == null || currentRecording == null) {
            // 不保存时无需提示
            if (quit) {
                // A discard with no record returns silently and the caller still dismisses the
                // dialog.
                return
            }
            ToastHelper.show("视频保存失败")
            return
        }

        // 更新录制信息
        currentRecording?.apply {
            // The kept record itself is mutated and then sent as the stop payload.
            this.title = title
            this.quit = quit
        }

        // 保存录播记录
        LiveClassFacade.getInstance().stopRecording(liveHouseName!!, currentRecording!!)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                    override fun onValue(response: BooleanResponse?) {
                        // A null response counts as a failure.
                        val isSuccess = response?.isSuccessful == true
                        // 更新UI
                        findViewById<ImageView>(R.id.record_not_activated).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.record_activated).visibility = View.GONE
                        isRecording = false

                        // 保存成功后，如果不是quit模式，递增videoIndex并提示
                        if (isSuccess && !quit) {
                            // Example: after saving "回放视频4" the next default becomes "回放视频5",
                            // while a discard or a failed save keeps 4.
                            videoIndex++
                            ToastHelper.show("视频保存成功")
                        }

                        // 执行回调
                        val callback = onSaveCallback
                        // The field is cleared before the call so the callback runs only once, and
                        // a callback that calls stopRecording again stores its own callback.
                        onSaveCallback = null
                        callback?.invoke()
                    }
                })
    }

    /**
     * 停止录制
     * @param callback 保存完成后的回调
     */
    fun stopRecording(callback: () -> Unit) {
        // 如果未在录制，直接回调
        if (!isRecording) {
            // When idle the callback runs at once, before this method returns.
            callback()
            return
        }

        // 保存回调，等待保存完成后执行
        onSaveCallback = callback

        // 使用默认名称保存（不显示对话框）
        val defaultTitle = "回放视频${videoIndex}"
        // Uses quit=false so the recording is kept under the default name, and the callback waits
        // for the server response.
        saveRecording(defaultTitle, false)
    }
}
