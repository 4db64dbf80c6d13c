/*
 * Hosts a file-type chooser screen for an existing FileActionManager session, found by the integer
 * key passed in the launching intent. The activity registers itself with that session while it is
 * alive. When the fragment reports a chosen file type, it opens the album picker, opens the video
 * selector, or hands off to FileExplorerActivity. Picked images and videos come back through
 * onActivityResult, are added to the session as paths or upload requests, and then the session is
 * submitted.
 */
package org.ixnozo.blackboard.android.support.file.filechooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.common.module.facade.base.ui.BaseFragment
import com.ixravel.core.network.MediaType
import com.ixravel.logic.http.request.file.MediaFileRequest
import com.ixravel.logic.model.media.FileDescriber

import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.main.activity.BaseRootActivity
import org.ixnozo.blackboard.android.model.FileSelections
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.media.selector.MediaSelector
import org.ixnozo.blackboard.android.support.media.selector.config.MediaTypeUtils
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia
import org.ixnozo.blackboard.android.utils.ContentUtils

class FileChooseActivity: BaseRootActivity<FileChooseFragment>(), FileActionManager.SelectUploadable, FileChooseFragment.Delegate {

    companion object {
        const val INTENT_KEY: String = "INTENT_KEY"
        const val INTENT_SORT: String = "INTENT_SORT"

        /**
         * The intentKey must be the id of a session that FileActionManager.getById can find.
         * Otherwise onCreate finishes the activity at once.
         */
        fun startChooser(activity: Activity, intentKey: Int, sortType: Int) {
            activity.startActivity(Intent(activity, FileChooseActivity::class.java).also {
                it.putExtra(INTENT_KEY, intentKey)
                it.putExtra(INTENT_SORT, sortType)
            })
        }
    }

    /**
     * Set in onCreate on both branches, so onDestroy can always read it. An unassigned lateinit
     * property would throw when read.
     */
    private lateinit var session: FileActionManager

    /**
     * Builds a new fragment on each call through getRootFragment, without reusing any instance.
     */
    override fun createRootFragment(): FileChooseFragment {
        return getRootFragment()
    }

    override fun getFragmentClass(): Class<FileChooseFragment> {
        return FileChooseFragment::class.java
    }

    /**
     * Gives -1 when the launching intent has no sort extra.
     */
    override val sortType: Int
        get() = intent.getIntExtra(INTENT_SORT, -1)

    /**
     * Gives -1 when the intent has no key. A session is then unlikely to be found under that id.
     */
    fun getIntentKey(): Int {
        return intent.getIntExtra(INTENT_KEY, -1)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // With no session for the key, a fresh default session is still assigned before finish().
        // This lets onDestroy call removeSelectable without an uninitialised lateinit error.
        FileActionManager.getById(getIntentKey())?.apply {
            session = this
        } ?: run {
            session = FileActionManager(FileActionConfig.Builder().build())
            finish()
            return
        }

        // The registration is undone in onDestroy.
        session.addSelectable(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        session.removeSelectable(this, this)
    }

    fun getRootFragment(): FileChooseFragment {
        return FileChooseFragment.create()
    }

    /**
     * Looks the session up again by key instead of using the field. If the key no longer resolves,
     * nothing happens. Each path is marked selected, and submit runs once afterwards, even for an
     * empty list.
     */
    fun addPaths(paths: List<String>) {
        FileActionManager.getById(getIntentKey())?.let {
            for (path in paths) {
                it.updatePath(path, true)
            }
            it.submit(this)
        }
    }

    override fun onFileTypeSelected(actionType: Int) {
        when (actionType) {
            2 -> {
                with(session.config) {
                    if (mode == FileActionConfig.MODE_SELECT) {
                        var targetType = storageType
                        targetType = FileDescriber.StorageType.CLASSROOM
                    }

                    // Launched with request code 4377 and limited to the session's maxCount. The
                    // result is handled by the 4377 branch of onActivityResult.
                    AlbumActivity.startAlbumWithExtras(this@FileChooseActivity, 0, session.maxCount, 0, 2, 4377, false)
                }
            }
            8 -> {
                // Started for result with request code 188, which matches the branch in
                // onActivityResult. The session id passed along is the same intent key.
                MediaSelector.from(this).mediaType(MediaTypeUtils.ofVideo()).setLimit(0, session.maxCount)
                    .setSpanCount(3).setShowCamera(true).setPreview(true).setEnableSmallBag(session.config.isShowBag())
                    .setSessionId(getIntentKey()).startForResult(188)
            }
            else -> {
                // Finishing after the hand-off takes this chooser off the back stack, so returning
                // from the explorer skips it.
                FileExplorerActivity.start(this, getIntentKey(), actionType)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A result that carries no data intent is ignored entirely, for album and video results
        // alike.
        intent ?: return

        if (requestCode == 4377 && resultCode == 1001) {
            val images = intent.getSerializableExtra("albumlist") as ArrayList<AlbumImage>?
                    ?: return
            images.forEach {
                session.updatePath(it.path, true)
            }
            session.submit(this)
        }

        when (resultCode) {
            -1 -> {
                when (requestCode) {
                    188 -> {
                        val selects = intent.getSerializableExtra("extra_result_media") as List<LocalMedia>?
                        if (selects != null) {
                            ContentUtils.mapList(selects, Transformer<LocalMedia, MediaFileRequest?> { media ->
                                MediaFileRequest().apply {
                                    name = FileUtil.getFileName(media.path)
                                    classroomId = session.config.classroomId
                                    parentDirectory = session.config.entryFoldId
                                    fileExtension = FileUtil.getExtension(media.path)
                                    // The storage type comes from FileSelections, not from the
                                    // session config.
                                    storageType = FileDescriber.StorageType.from(FileSelections.getStorageType())
                                    url = media.path
                                    isFolder = false
                                    mediaType = MediaType.VIDEO
                                    // Files reported with size 0 or less are sent as size 1. For
                                    // example, size 0 becomes 1 and size 2048 stays 2048.
                                    size = media.size.coerceAtLeast(1L)
                                }
                            })?.forEach {
                                if (it != null) {
                                    session.updateRequest(it, true)
                                }
                            }

                            val fragment = onForeground()
                            // If the foreground fragment is detached, the requests stay added to
                            // the session but are not submitted.
                            val activity = fragment.activity ?: return
                            session.submit(activity)
                        }
                    }
                }
            }
        }

    }
}
