/*
 * Shows a recorded video's cover and a text box so the user can add a caption before sending, then
 * returns the result to the activity that started it for result. The video arrives as a
 * QVideoSendBean in the intent and may later be replaced by a bean posted on the record_video bus
 * subject; both go through bindVideo, which sets videoBean and renders and caches the cover. Send
 * packs the file, cover path, duration and caption into a VideoChooseResult under KEY_VIDEO with
 * RESULT_OK, while re-record and abandon finish without a result. The mode field tracks whether
 * the face bar is shown and is checked first on back.
 */
package org.ixnozo.blackboard.android.support.video.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.region.DensityUtils
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ScrollEditTextView
import com.common.module.view.ToastUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher

import java.io.File
import java.util.UUID

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ext.setOnSafeClickListener
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.FaceFunction
import org.ixnozo.blackboard.android.model.QVideoSendBean
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.ui.widget.CenterScaleImageView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

class VideoEditActivity : BaseActivity() {
    /**
     * 0 means the face bar is hidden and 1 that it is shown; showFaceBar keeps this in step with
     * the view.
     */
    private var mode: Int = 0

    private var videoBean: QVideoSendBean? = null
    private var rerecordDialog: CommonDialog.Builder? = null
    private var backDialog: CommonDialog.Builder? = null
    private var functions: FaceFunction? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A bean posted on the record_video subject replaces the current one through bindVideo;
        // the subscription is handed to addDisposable.
        addDisposable(
            RxBusUtils.getOrCreateSubject(this, "record_video", QVideoSendBean::class.java)
                .subscribe { bindVideo(it as QVideoSendBean) }
        )
        setContentView(R.layout.fragment_edit_video)
        initViews()
    }

    private fun initViews() {
        // The cast assumes the starter put a QVideoSendBean under KEY_VIDEO, as Launcher.launch
        // does.
        val bean = intent.getSerializableExtra("KEY_VIDEO") as QVideoSendBean

        bindVideo(bean)

        val pContent = findViewById<LinearLayout>(R.id.p_content)
        pContent.setBackgroundDrawable(SkinResources.getInstance().getDrawable2(R.drawable.release_bg))

        val titleView = findViewById<TitleView>(R.id.titleView)
        titleView.setTitleText(R.string.send_video_title)
        titleView.setRightBtn(R.string.send, View.OnClickListener { v ->
            EventDispatcher.onViewClick(v)
            // The bean is read at click time, so a bean rebound from the bus is the one that gets
            // sent.
            val localVideo = videoBean
            if (localVideo == null) {
                ToastUtils.show(R.string.param_error)
                return@OnClickListener
            }

            // The cover path is whatever the bean holds now; bindVideo sets it only after the
            // cover file is saved, so a send before that carries the earlier path.
            val result = VideoChooseResult(
                localVideo.localFilePath,
                localVideo.localCoverPath,
                localVideo.duration,
                findViewById<ScrollEditTextView>(R.id.et_content).text.toString()
            )
            val resultIntent = Intent()
            resultIntent.putExtra("KEY_VIDEO", result)
            // RESULT_OK with a non-null intent is the only case in which VideoChooseActivity
            // delivers to its listener instead of reopening the recorder.
            setResult(Activity.RESULT_OK, resultIntent)
            ActivityCompat.finishAfterTransition(this)
        })
        // Routing the title back button through onBackPressed gives it the same face-bar and
        // confirm-dialog handling as the system back key.
        titleView.showBackBtn().setBackBtnOnClick(Consumer { onBackPressed() })

        //隐藏 #话题标签
        val llActiveTag = findViewById<RelativeLayout>(R.id.rl_active_tag)
        llActiveTag.visibility = View.GONE

        findViewById<ScrollEditTextView>(R.id.et_content).setHint(DensityUtils.getString(R.string.wonderful_say))

        findViewById<ScrollEditTextView>(R.id.et_content).setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Touching the text box hides the face bar (mode 0); returning false leaves the
                // touch to the edit text, so it still gets focus and the cursor.
                showFaceBar(0)
            }
            false
        })

        findViewById<ImageButton>(R.id.ib_play).setOnSafeClickListener {
            val localVideo = videoBean
            if (localVideo != null) {
                // The cached video file may be gone by now, so it is checked before the player
                // opens.
                if (File(localVideo.localFilePath).exists()) {
                    val playIntent = Intent(this@VideoEditActivity, VideoPlayActivity::class.java)
                    playIntent.putExtra("KEY_PATH", localVideo.localFilePath)
                    playIntent.putExtra("KEY_SHOWMORE", false)
                    startActivity(playIntent)
                } else {
                    ToastUtils.show(R.string.media_cache_not_exist_tips)
                }
            }
        }

        findViewById<TextView>(R.id.tv_re_recorder).setOnSafeClickListener {
            showRerecordDialog()
        }

        // Emoji picks and deletes from FaceFunction act on the same caption box that the bottom
        // bar is given.
        functions = FaceFunction()
        val selectView = findViewById<ReleaseBottomSelectView>(R.id.bottom_select_view)
        selectView.addEditTexts( findViewById<ScrollEditTextView>(R.id.et_content) )

        functions?.setFaceSelectListener(object : FaceSelectListener {
            override fun onDeleteClicked() {
                AddFaceBottomView.deleteFace(findViewById<ScrollEditTextView>(R.id.et_content))
            }

            override fun onEmojiSelected(faceBean: EmojiInfo) {
                AddFaceBottomView.insertFace(findViewById<ScrollEditTextView>(R.id.et_content), faceBean.name)
            }
        })
        // The non-null assertion holds because functions was assigned just above.
        selectView.addFunction(functions!!)
    }

    class VideoEditErrorHandler {
        /**
         * Making the companion the Rx error Consumer lets the class name VideoEditErrorHandler be
         * passed directly as the onError callback in bindVideo.
         */
        companion object : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(t: Throwable) {
                showError(t)
            }

            fun showError(e: Throwable) {
                Logger2.logStackTrace(e)
                val message = ContentUtils.unwrapThrowable(e).message
                // Every error is logged, but only a non-empty unwrapped message is shown to the
                // user.
                if (!message.isNullOrEmpty()) {
                    ToastUtils.show(message)
                }
            }
        }
    }

    private fun bindVideo(bean: QVideoSendBean) {
        videoBean = bean
        // Two chained async steps: extract a cover bitmap from the video file and show it, then
        // save it as a JPEG with a random UUID name in the video download directory and record
        // that path on the bean; failures in either step go to VideoEditErrorHandler.
        addDisposable(
            ContentUtils.extractVideoCover(bean.localFilePath).subscribe(
                { bmp ->
                    findViewById<CenterScaleImageView>(R.id.center_scale_iv).setImageBitmap(bmp)

                    val coverCache = File(BlackboardFileUtils.getInstance().videoDownloadDir, UUID.randomUUID().toString() + ".jpg")
                    addDisposable(ContentUtils.saveBitmapAsync(bmp, coverCache)
                        .subscribe({ file -> bean.localCoverPath = file.absolutePath }, VideoEditErrorHandler))
                }, VideoEditErrorHandler
            )
        )
    }

    private fun showRerecordDialog() {
        ContentUtils.hideKeyboard(this@VideoEditActivity)
        // The dialog builder is created once and reused on later taps.
        if (rerecordDialog == null) {
            rerecordDialog = CommonDialogService.peekInstance().createDialog(this@VideoEditActivity)
                .setTitle(R.string.tips_title)
                .setMessage(R.string.re_rec_mention)
                .setNegativeButton(R.string.not_rerec, RerecordDialogListener())
                .setPositiveButton(R.string.reRecorder) { dialog ->
                    dialog.dismiss()
                    // Finishing without setResult gives the caller RESULT_CANCELED, which makes
                    // VideoChooseActivity show the recorder again.
                    finish()
                }
        }
        rerecordDialog?.show(supportFragmentManager, "VideoEditFragmentRerecord")
    }

    private fun showFaceBar(newMode: Int) {
        // A call with the current mode does nothing, for example each touch on the text box while
        // the bar is already hidden.
        if (mode == newMode) {
            return
        }
        mode = newMode
        val faceBar = findViewById<AddFaceBottomView>(R.id.add_face_bottom_view)
        faceBar.visibility = if (newMode == 1) View.VISIBLE else View.GONE
    }

    class RerecordDialogListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    class GoOnEditDialogListener : DialogClickListener {

        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    override fun onBackPressed() {
        // With the face bar open, the first back press only closes it, and a second one reaches
        // the checks below.
        if (mode != 0) {
            showFaceBar(0)
            return
        }

        val localVideo = videoBean
        val hasText = StringUtils.isNotEmpty(findViewById<ScrollEditTextView>(R.id.et_content).text.toString())
        // Asks for confirmation when there is caption text or the video file still exists on disk;
        // for example, with an empty caption and a deleted file, back goes straight to the default
        // behavior.
        if (hasText || localVideo != null && StringUtils.isNotEmpty(localVideo.localFilePath) && File(localVideo.localFilePath).exists()) {
            if (backDialog == null) {
                backDialog = CommonDialogService.peekInstance().createDialog(this@VideoEditActivity)
                    .setTitle(R.string.tips_title)
                    .setMessage(R.string.mention_abandon_growth_recorder)
                    .setNegativeButton(R.string.give_up) { dialog ->
                        dialog.dismiss()
                        // Abandoning also finishes with no result, so the caller treats it like a
                        // cancel.
                        ActivityCompat.finishAfterTransition(this)
                    }
                    .setPositiveButton(
                        R.string.go_on_edit,
                        GoOnEditDialogListener()
                    )
            }
            backDialog?.show(supportFragmentManager, "VideoEditFragmentBack")
            return
        }

        super.onBackPressed()
    }

    companion object Launcher {
        fun launch(context: Context, videoBean: QVideoSendBean, requestCode: Int) {
            val intent = Intent(context, VideoEditActivity::class.java)
            intent.putExtra("KEY_VIDEO", videoBean)
            // A result is requested only for a positive code from an Activity context, as when
            // VideoChooseActivity passes itself and 1; otherwise the screen starts plainly and its
            // result is not delivered.
            if (requestCode > 0 && context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
