/*
 * Hosts a stack of CloudBagFragment levels for browsing and picking files in one FileActionManager
 * session, found by the integer key in the launching intent. Level 0 is placed on create, and each
 * opened folder adds the next level to the back stack. The SparseArray maps each level to its
 * fragment, so results, back presses and add-menu actions reach the presenter of the current
 * level. Back first asks that presenter to leave selection mode, and only otherwise pops a level
 * and restores the title. The add menu starts new upload sessions, a second picker, or a
 * new-folder dialog whose request goes to the current presenter.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.coremedia.core.Starter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.request.file.MediaFileRequest
import com.ixravel.logic.model.media.FileDescriber
import kotlinx.android.synthetic.main.activity_file_selection.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.ui.dialog.UploadFileDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.util.ConcurrentModificationException

/**
 * @Description: 资料筐文件夹入口
 */

abstract class BaseFileSelectionActivity : BaseActivity(), View.OnClickListener, CloudBagFragment.Delegate,
        FileActionManager.ActionListener, FileActionManager.SelectUploadable {

    /**
     * Open folder fragments keyed by depth. Entries are added in onCreate and onOpenFolder, and
     * removed in onFragmentRemoved only when the stored instance matches.
     */
    private val fragments = SparseArray<CloudBagFragment>()
    /**
     * Depth of the visible fragment, where 0 is the root. It also serves as the fragment tag, so
     * level 2 is found by tag "2".
     */
    private var fragmentLevel: Int = 0
    /**
     * Created once in onCreate and shown or dismissed by the title's add button.
     */
    private var addMenuDialog: UploadFileDialog? = null
    /**
     * Built on the first tap of the new-folder option and reused after that, so its listener keeps
     * reading the edit text of this first builder.
     */
    private var newFolderDialog: InputDialog.Builder? = null
    /**
     * Resolved once, on first read. When no session is registered for sessionKey, the activity
     * calls finish() and every later read returns null, which is why each caller null-checks it.
     */
    protected val fileSession: FileActionManager? by lazy {
        var session = FileActionManager.getById(sessionKey)
        if (session == null) {
            Logger2.logDebug("fileActionSession is null")
            finish()
            session = null
        }
        session
    }

    /**
     * sort type
     */
    override val sortType: Int
        /**
         * Read from INTENT_SORT; -1 when the extra is absent.
         */
        @FileDescriber.SortedMode
        get() = intent.getIntExtra("INTENT_SORT", -1)

    /**
     * @return the key of this file selection session
     */
    val sessionKey: Int
        get() = intent.getIntExtra("INTENT_KEY", -1)

    /**
     * the title text of this activity
     */
    abstract val titleText: CharSequence

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_file_selection)
        // Everything below needs the session. Without one, the activity is already finishing and
        // only the bare layout is set.
        val session = fileSession
        if (session != null) {
            // Registered here and removed in onDestroy, with this activity passed as both
            // arguments.
            session.addSelectable(this, this)
            // multi choice mode with the confirm button at the top right
            if (session.config.mode == 2
                    && session.config.confirmPosition == 1) {
                // Subscribes to onChanged, which draws the counting confirm text button at the
                // title's right.
                session.addListener(this)
            }

            val fragment: CloudBagFragment
            // On a fresh start the root fragment is tagged "0". After recreation the fragment
            // manager has already restored the fragments, so they are looked up by tag and the
            // depth is rebuilt from the back stack count; for example, two stacked folders give
            // level 2 with tags "1" and "2".
            if (savedInstanceState == null) {
                fragment = CloudBagFragment.newInstance(sessionKey, 0)
                supportFragmentManager.beginTransaction().replace(R.id.container, fragment, "0").commit()
            } else {
                fragment = supportFragmentManager.findFragmentByTag("0") as CloudBagFragment
                fragmentLevel = supportFragmentManager.backStackEntryCount
                for (level in 1..fragmentLevel) {
                    val restored = supportFragmentManager.findFragmentByTag("$level") as? CloudBagFragment
                    if (restored != null) fragments.put(level, restored)
                }
            }

            // The root is stored on both paths, so fragments.get(0) is set whenever a session
            // exists.
            fragments.put(0, fragment)

            addMenuDialog = UploadFileDialog(this)
            addMenuDialog?.setOptionClickListener(this)
            // Subclasses decide through canAddFiles whether the bag option appears in the add
            // menu.
            addMenuDialog?.setBagOptionVisibility(if (canAddFiles()) View.VISIBLE else View.GONE)
            initTitleView(session)
        }

    }

    private fun initTitleView(session: FileActionManager) {
        titleView.setTitleText(titleText)
        titleView.setBackBtnPadding(R.string.back_20077_1)
                .showBackBtn()
                .setBackBtnOnClick(object : Consumer<View> {
                    override fun accept(view: View) {
                        onBackPressed()
                    }
                })
        val config = session.config

        // Only mode 1 gets the add button, and that button toggles addMenuDialog.
        if (config.mode == 1) {
            titleView.setRightIconBtnPadding(R.string.add_20077_2)
                    .setRightIconBtn(R.drawable.ic_app_add_selector, object : View.OnClickListener {
                        override fun onClick(view: View) {
                            EventDispatcher.onViewClick(view)
                            val dialog = addMenuDialog
                            if (dialog != null) {
                                if (dialog.isShowing)
                                    dialog.dismiss()
                                else dialog.show()
                            }
                        }
                    })
        }
        // Hidden in mode 2 and for common-role members of a classroom session, even when mode 1
        // has just set it up.
        if (config.mode == 2
                || (config.classroomId != null && isCommonRole)) {
            titleView.getRightIconBtn().visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val session = fileSession
        session?.removeSelectable(this, this)
    }

    /**
     * Forwards every result to the current-level fragment first. Then it handles request 0x400:
     * each open level whose folder id equals the returned directory id receives message 16 with
     * the moved describers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = fragments.get(fragmentLevel)
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x400) {
                val id = data.getStringExtra("INTENT_MOVE_DIRECTORY_ID")
                val describers = data.getSerializableExtra("INTENT_MOVE_FILE_DESCRIBERS") as ArrayList<FileDescriber>
                var i = 0
                val size = fragments.size()
                val n = size - 1
                // Visits array indices 0 through size-1, and throws if the array's size changes
                // while the loop runs.
                if (n >= 0) do {
                    if (size != fragments.size()) {
                        throw ConcurrentModificationException()
                    }
                    fragments.keyAt(i)
                    val f = fragments.valueAt(i)
                    val describer = f.presenter.describer
                    // A level with no describer matches only when the returned id is null too.
                    if (describer?.id == id) {
                        f.presenter.dispatchMessage(16, describers)
                    }
                } while (i++ != n)
            }
        }
    }

    /**
     * Pushes a new fragment level for the chosen folder; the fragment calls this through
     * CloudBagFragment.Delegate.
     */
    override fun onOpenFolder(type: Int, describer: FileDescriber?) {
        // Logs and returns without opening anything once the next level would reach
        // Integer.MAX_VALUE.
        if (fragmentLevel + 1 >= Integer.MAX_VALUE) {
            val msg = String.format("Current fragment level is %d ,overflow the setting size of %d" +
                    ".Edit the vale of FileSelectionSession.MAX_LEVEL to change the setting ", fragmentLevel + 1,
                    Integer.MAX_VALUE)
            Logger2.logInfo(msg)
            return
        }

        // A null describer keeps the current title.
        if (describer != null) {
            assert(describer.isFolder)
            titleView.setTitleText(describer.name)
        }

        // The level is raised first, so the new fragment receives it and its tag; for example,
        // from the root the folder opens as level 1, tagged "1", with back stack name
        // "fragment-1".
        fragmentLevel++
        val fragment = CloudBagFragment.newInstance(type, fragmentLevel, describer)
        supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "$fragmentLevel")
                .addToBackStack("fragment-$fragmentLevel")
                .commit()

        // Stored so that later lookups by fragmentLevel reach this fragment.
        fragments.put(fragmentLevel, fragment)
    }

    /**
     * The identity check keeps a newer fragment registered at the same level from being dropped.
     */
    override fun onFragmentRemoved(level: Int, fragment: Fragment) {
        if (fragments.get(level) == fragment) {
            fragments.remove(level)
        }
    }

    override fun onBackPressed() {
        var backPressedResult = false
        val fragment = fragments.get(fragmentLevel)
        // A true result from cancelSelectionMode means the press only left selection mode, so no
        // level is popped.
        if (fragment != null && fragment.presenter.cancelSelectionMode()) {
            backPressedResult = true
        }
        if (backPressedResult) return

        // The level drops before super pops the back stack. From level 2 the title becomes level
        // 1's folder name, and from level 1 the root title returns. From the root the level
        // becomes -1, no title changes, and super closes the activity because the back stack is
        // empty.
        fragmentLevel--
        if (fragmentLevel == 0) {
            titleView.setTitleText(titleText)
        } else if (fragmentLevel > 0) {
            val lastFragment = fragments.get(fragmentLevel)
            val describer = lastFragment.presenter.describer
            if (describer != null) {
                titleView.setTitleText(describer.name)
            }
        }
        super.onBackPressed()
    }

    /**
     * Mode 2 is multi selection and mode 1 is normal browsing; other values change nothing.
     */
    override fun onSelectModeChanged(mode: Int) {
        val session = fileSession
        if (session != null) {
            when (mode) {
                // multi selection
                2 -> {
                    titleView.getRightIconBtn().visibility = View.GONE
                    val config = session.config
                    if (config.mode == 2
                            && config.confirmPosition == 1) {
                        // Notifies the session's listeners, which include this activity when it
                        // was registered in onCreate under the same condition.
                        session.notifyListeners()
                    }
                }
                // normal mode
                1 -> {
                    // Restores the add button under the same condition initTitleView uses, and
                    // hides the confirm text button.
                    titleView.getRightIconBtn().visibility = if (session.config.mode == 1
                            && !(session.config.classroomId != null && isCommonRole)) View.VISIBLE else View.GONE
                    titleView.getRightTextBtn().visibility = View.GONE
                }
            }
        }

    }

    /**
     * Handles option taps from addMenuDialog, which has this activity as its listener.
     */
    override fun onClick(v: View) {
        val manager = fileSession
        if (manager != null) {
            when (v.id) {
                // Builds a mode-2 session on classroom storage under the current folder, carrying
                // the presenter's used and total sizes, then registers it and opens
                // SmallBagActivity by its id.
                R.id.tv_choose_from_small_bag -> {
                    val fragment = fragments.get(fragmentLevel)
                    val presenter = fragment.presenter
                    val parentDescriber = fragments.get(fragmentLevel).presenter.describer
                    val config = FileActionConfig.Builder()
                            .setStorageType(FileDescriber.StorageType.CLASSROOM)
                            .setMode(2)
                            .setEntryFoldId(parentDescriber?.id)
                            .setClassroomId(manager.config.classroomId)
                            .setConfirmPosition(2)
                            .setStorageSize(FileActionConfig.StorageSize(presenter.usedSize, presenter.totalSize))
                            .build()
                    val uploader = FileActionManager(config, 30)
                    // The upload callback is attached only when storage is not full, but the
                    // session is registered and the picker opens either way.
                    if (!uploader.checkStorageFull()) {
                        uploader.setChangeListener(SmallBagUploadCallback(presenter))
                    }
                    uploader.register()
                    SmallBagActivity.start(this, uploader.getId(), 0)
                }
                // Same session setup, but with this session's own storage type; it is launched
                // only when storage is not full.
                R.id.tv_add_file -> {
                    val fragment1 = fragments.get(fragmentLevel)
                    val presenter1 = fragment1.presenter
                    val parentDescriber1 = fragments.get(fragmentLevel).presenter.describer
                    val config1 = FileActionConfig.Builder()
                            .setStorageType(manager.config.storageType)
                            .setMode(2)
                            .setEntryFoldId(parentDescriber1?.id)
                            .setClassroomId(manager.config.classroomId)
                            .setConfirmPosition(2)
                            .setStorageSize(FileActionConfig.StorageSize(presenter1.usedSize, presenter1.totalSize))
                            .build()
                    val uploader1 = FileActionManager(config1, 30)
                    if (!uploader1.checkStorageFull()) {
                        uploader1.setChangeListener(SingleModeUploadCallback(presenter1))
                        uploader1.launch(this)
                    }
                }
                R.id.tv_new_folder -> {
                    if (newFolderDialog == null)
                        newFolderDialog = (InputDialogService.peekInstance()
                                .createDialog(applicationContext)
                                .setTitle(R.string.create_new_folder2) as InputDialog.Builder)
                                .setHint(R.string.input_file_name_reminder, null)
                                .setMaxLines(1)
                                .setInputType(17, false)
                                .setMaxLength(20)
                                .addButton(R.string.cancel, CancelDialogCallback())
                                .addButton(R.string.create_new_folder2, object : InputDialogListener {
                                    // The name is read from the builder's edit text, not from
                                    // result.
                                    override fun onInput(dialog: InputDialog, result: String) {
                                        val newFolderName = newFolderDialog?.getEditText()
                                                ?.text.toString()
                                        // Empty name, failed pattern check and no network each
                                        // show a toast and return, leaving the dialog open.
                                        if (TextUtils.isEmpty(newFolderName)) {
                                            ToastHelper.show(R.string.folder_empty)
                                            return
                                        }
                                        val regex = "# Match a valid Windows filename (unspecified file system).          \n" +
                                                "^                                # Anchor to start of string.        \n" +
                                                "(?!                              # Assert filename is not: CON, PRN, \n" +
                                                "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
                                                "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
                                                "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
                                                "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
                                                "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
                                                "  $                              # and end of string                 \n" +
                                                ")                                # End negative lookahead assertion. \n" +
                                                "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
                                                "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n$" +
                                                "                                # Anchor to end of string.            "
                                        // The name must match the filename pattern above;
                                        // otherwise the illegal-name toast is shown.
                                        if (!ContentUtils.matchesRegex(regex, newFolderName)) {
                                            ToastHelper.show(R.string.rename_text_no_illegal)
                                            return
                                        }
                                        if (!NetworkUtils.isNetworkAvailable(Starter.getContext())) {
                                            ToastHelper.show(R.string.network_unavailable)
                                            return
                                        }

                                        // The folder is created under the current level's folder,
                                        // or with a null parent at a level without a describer.
                                        val request = MediaFileRequest()
                                        request.setName(newFolderName)
                                        request.setFolder(true)
                                        val parentId = fragments.get(fragmentLevel).presenter.describer
                                        request.setParentDirectory(parentId?.id)
                                        request.setStorageType(manager.config.storageType)
                                        request.setClassroomId(manager.config.classroomId)
                                        // The runnable handed to createFolder clears the field and
                                        // dismisses the dialog, so the reused builder opens blank
                                        // next time.
                                        fragments.get(fragmentLevel).presenter.createFolder(request, Runnable {
                                            newFolderDialog?.getEditText()?.setText("")
                                            dialog.dismiss()
                                        })
                                    }
                                })
                    // Shown on every tap, reusing the single builder.
                    newFolderDialog?.show(supportFragmentManager, "input_dialog")
                }
            }
        }

    }

    /**
     * With the confirm button at the top right, the text becomes the OK string plus a bracketed
     * count, e.g. count 3 appends （3） and count 0 appends nothing. Tapping it submits the session
     * from this activity.
     */
    override fun onChanged(session: FileActionManager, count: Int, maxCount: Int) {
        if (session.config.confirmPosition == 1) {
            val text = String.format(getString(R.string.ok) + "%s", if (count > 0) "（" + count + "）" else "")
            titleView.setRightTextBtn(text, object : Consumer<View> {
                override fun accept(view: View) {
                    session.submit(this@BaseFileSelectionActivity)
                }
            })
        }

    }

    /** A member of the classroom without rights to add files. */
    open val isCommonRole: Boolean
        get() = false

    /** Every mode but plain browsing picks files. */
    override fun isPickMode(): Boolean = fileSession?.config?.mode != FileActionConfig.MODE_SCAN

    /**
     * Defaults to false, which hides the bag option in the add menu.
     */
    open fun canAddFiles(): Boolean {
        return false
    }

    fun customOnBackPressed(): Boolean {
        return true
    }

    /**
     * Dismisses the dialog without reading the input.
     */
    class CancelDialogCallback : InputDialogListener {
        override fun onInput(dialog: InputDialog, result: String) {
            dialog.dismiss()
        }
    }

    /**
     * After an upload, sends the successful describers to the presenter as message 16, adds their
     * sizes to used storage, and shows a success toast.
     */
    class SingleModeUploadCallback(val presenter: FileActionPresenter) : FileActionManager.ChangeListener {
        override fun onChange(allSuccessFileDescribers: List<FileDescriber>) {
            presenter.dispatchMessage(16, allSuccessFileDescribers)
            presenter.addUsedSize(allSuccessFileDescribers)
            ToastHelper.show(R.string._file_upload_success)
        }
    }

    /**
     * Same steps as SingleModeUploadCallback, attached to the session that SmallBagActivity picks
     * for.
     */
    class SmallBagUploadCallback(val presenter: FileActionPresenter) : FileActionManager.ChangeListener {

        override fun onChange(allSuccessFileDescribers: List<FileDescriber>) {
            presenter.dispatchMessage(16, allSuccessFileDescribers)
            presenter.addUsedSize(allSuccessFileDescribers)
            ToastHelper.show(R.string._file_upload_success)
        }
    }
}
