/*
 * Shows a full-screen VideoRecorderPanel and turns its result into a QVideoSendBean for the host
 * activity. newInstance packs the options into arguments, onCreate reads the content, album
 * permission and maximum length back from them, and onCreateView builds the panel with those
 * values. A finished recording goes to deliver with its thumbnail saved as a JPEG. An album pick
 * goes out to PictureSelectorActivity and comes back through onActivityResult to the same deliver.
 * Cancelling, a recording error or refused permissions leave the screen through the activity's
 * back press.
 */
package org.ixnozo.blackboard.android.support.video.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastUtils
import com.ixravel.coremedia.camera.VideoRecorderPanel
import com.ixravel.coremedia.core.AndroidUtilities
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.QVideoSendBean
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.media.selector.MediaSelector
import org.ixnozo.blackboard.android.support.media.selector.PictureSelectorActivity
import org.ixnozo.blackboard.android.support.media.selector.config.MediaSelectionConfig
import org.ixnozo.blackboard.android.support.media.selector.config.MediaTypeUtils
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia
import org.ixnozo.blackboard.android.support.media.selector.util.VideoInfoReader
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Records a video with VideoRecorderPanel (or picks one from the album when allowed) and hands
 * it to the host activity as a QVideoSendBean through VideoRecorderCallback.
 */
class VideoRecorderFragment : BaseFragment() {

    /**
     * deliver casts the host activity to this interface and drops the bean when the cast fails.
     */
    interface VideoRecorderCallback {
        fun onVideoRecorded(bean: QVideoSendBean?)
    }

    companion object {
        /**
         * Request code of the album picker; onActivityResult ignores results under any other code.
         */
        private const val REQUEST_ALBUM = 188

        /** content: the text the bean carries; allowSelect shows the album button. */
        fun newInstance(minVideoSeconds: Int, frontCamera: Boolean, content: String, showTips: Boolean,
                        allowSelect: Boolean, maxVideoSeconds: Int): VideoRecorderFragment {
            val fragment = VideoRecorderFragment()
            // Each key must match the literal read back in onCreate, or the fragment falls back to
            // its defaults.
            val args = Bundle()
            args.putInt("key_min_seconds", minVideoSeconds)
            args.putBoolean("key_front", frontCamera)
            args.putString("key_content", content)
            args.putBoolean("key_show_tips", showTips)
            args.putBoolean("key_is_allow_select", allowSelect)
            args.putInt("maxVideoSeconds", maxVideoSeconds)
            fragment.arguments = args
            return fragment
        }
    }

    private var panel: VideoRecorderPanel? = null
    private var content: String = ""
    private var allowSelect = true
    /**
     * Default of 600 seconds, kept when no arguments are set or the key is absent.
     */
    private var maxVideoSeconds = 10 * 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            content = it.getString("key_content") ?: ""
            allowSelect = it.getBoolean("key_is_allow_select", true)
            maxVideoSeconds = it.getInt("maxVideoSeconds", 10 * 60)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The panel is built anew for each view and gets maxVideoSeconds from onCreate; its start
        // interceptor always returns true, so recording is never held back.
        val recorder = VideoRecorderPanel(requireActivity(), maxVideoSeconds,
            object : VideoRecorderPanel.VideoRecodeFinishedListener {
                override fun onCancelRecode(recoder: VideoRecorderPanel) {
                    requireActivity().onBackPressed()
                }

                override fun onRecodeVideo(recoder: VideoRecorderPanel, file: File?, thumbnail: Bitmap?, videoRecodeTime: Int) {
                    // A finish without a file delivers nothing and leaves the screen open.
                    if (file == null) return
                    // saveCover runs only when the panel gave a thumbnail; otherwise, or when
                    // saving fails, the bean carries a null cover.
                    deliver(file.absolutePath, thumbnail?.let { saveCover(it) }, videoRecodeTime)
                }

                override fun onRecodeError(videoRecodeView: VideoRecorderPanel) {
                    ToastUtils.show(R.string.memtion_no_sd_camera)
                    requireActivity().onBackPressed()
                }
            },
            object : VideoRecorderPanel.RequestPermissionCallback {
                override fun requestPermission(result: VideoRecorderPanel.RequestPermissionResult) {
                    // result.execute reports the outcome back to the panel; camera, microphone and
                    // storage are asked for together.
                    PermissionsUtil.requestPermissions(requireContext(), object : PermissionCallback {
                        override fun onGranted(permissions: Array<out String>) {
                            result.execute(true)
                        }

                        override fun onDenied(permissions: Array<out String>) {
                            // On denial the panel is told first, then a toast shows and the screen
                            // is left.
                            result.execute(false)
                            ToastUtils.show(R.string.memtion_no_sd_camera)
                            requireActivity().onBackPressed()
                        }
                    },
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            },
            VideoRecorderPanel.StartRecordInterceptor { true })
        recorder.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        // The album button is shown only when allowSelect came in true.
        recorder.setChooseFromAlbumButtonVisiblity(allowSelect)
        recorder.chooseFromAlbumButton.setOnClickListener { chooseFromAlbum() }
        panel = recorder
        return recorder
    }

    /**
     * The picker is started from this fragment so that its result comes back to onActivityResult here. It keeps its picks
     * in a FileActionManager session (its 确定 submits there), so a session of manual submit is registered for it, as the
     * picker's other callers do (WXFileBrowseModule).
     */
    private fun chooseFromAlbum() {
        val session = FileActionManager(FileActionConfig.Builder().setMode(2).setAutoDone(false).build(), 1)
        // Registered before its id goes into the picker's config below.
        session.register()
        val config = MediaSelectionConfig()
        config.mimeType = MediaTypeUtils.ofVideo()
        config.singleSelect = true
        config.maxSelectNums[0] = 1
        config.sessionKey = session.getId()
        val intent = Intent(requireContext(), PictureSelectorActivity::class.java)
        intent.putExtra(MediaSelector.EXTRA_CONFIG, config)
        startActivityForResult(intent, REQUEST_ALBUM)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request, a cancelled pick or a missing intent ends here with nothing
        // delivered.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null) return
        // Only the first picked item is used; a missing list or one of another type returns
        // without delivering.
        val media = (data.getSerializableExtra(MediaSelector.EXTRA_RESULT_MEDIA) as? ArrayList<LocalMedia>)
            ?.firstOrNull() ?: return
        // The cover is the item's own thumbnail, else one read from the file by VideoInfoReader;
        // it stays null when both are missing.
        val cover = media.thumbnail ?: VideoInfoReader.getInstance().readInfo(media.path)?.thumbnail
        // Duration arrives in milliseconds and is truncated to whole seconds, so 12,345 ms becomes
        // 12.
        deliver(media.path, cover, (media.duration / 1000).toInt())
    }

    private fun deliver(path: String, cover: String?, seconds: Int) {
        val bean = QVideoSendBean()
        bean.localFilePath = path
        bean.localCoverPath = cover
        bean.duration = seconds
        // content comes from the arguments and is the same for every bean this fragment sends.
        bean.content = content
        (activity as? VideoRecorderCallback)?.onVideoRecorded(bean)
    }

    private fun saveCover(bitmap: Bitmap): String? {
        // A random UUID name in the record directory keeps each cover from overwriting another.
        val file = File(BlackboardFileUtils.getInstance().videoRecordDir, UUID.randomUUID().toString() + ".jpg")
        return try {
            // JPEG at quality 90; use closes the stream whether or not compress succeeds.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            // Any failure, such as a missing directory, gives a null path, so the bean is still
            // sent without a cover.
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The panel is destroyed with the view and the reference cleared, since onCreateView makes
        // a new one.
        panel?.destroy()
        panel = null
    }
}
