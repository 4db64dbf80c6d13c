/*
 * Hosts a folder picker for moving files. Launcher.start passes a FileActionManager registered
 * under a session key and a file list stored in ParamStore under a data key, and the screen stacks
 * one MoveFileListFragment per opened folder. Fragments call back through the Delegate methods to
 * read the session and the files, to open deeper folders and to report the chosen target.
 * folderDepth, the fragments array and the back stack are kept in step: opening a folder adds to
 * each of them, while back and detach remove. Creating a folder and moving both act on the
 * fragment at the current depth, and choosing a folder ends the screen with RESULT_OK.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.region.DensityUtils
import com.common.module.view.ToastUtils
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.google.common.collect.Lists
import com.ixravel.core.function.Consumer
import com.ixravel.logic.http.request.file.MediaFileRequest
import com.ixravel.logic.model.media.FileDescriber
import kotlinx.android.synthetic.main.activity_move_file.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.view.setClickListener

class MoveFileActivity : BaseActivity(), MoveFileListFragment.Delegate {

    /**
     * 当前页面所管理的选择状态管理对象
     */
    lateinit var session: FileActionManager
        private set
    /**
     * 准备移动的文件
     */
    lateinit var fileList: ArrayList<FileDescriber>
        private set
    /**
     * 当前栈顶fragment的层级，注意栈从0开始
     */
    private var folderDepth: Int = 0
    /**
     * 存储各层级的fragment实例
     */
    private val fragments = SparseArray<MoveFileListFragment>()
    /**
     * 从外部存储的准备移动的文件列表, 退出时清理
     */
    private var dataKey = -1

    /**
     * Fragments read the shared selection state and the files to move through these Delegate
     * getters, so both lateinit fields must be set before any fragment asks for them.
     */
    override fun getManager() = session

    override fun getSelectedFiles() = fileList

    /**
     * Hands the target directory id and the moved describers back under the two intent keys.
     * setResult runs before finish so that the caller's onActivityResult receives them.
     */
    override fun onFolderChosen(directoryId: String?, fileDescribers: ArrayList<FileDescriber>) {
        ToastUtils.show(R.string.file_move_success)
        val data = Intent()
        data.putExtra("INTENT_MOVE_DIRECTORY_ID", directoryId)
        data.putExtra("INTENT_MOVE_FILE_DESCRIBERS", fileDescribers)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_file)
        val sessionKey = intent.getIntExtra("INTENT_SESSION_KEY", -1)
        // With no manager under the key, a default-config manager is assigned only so that the
        // lateinit field is set. The screen then finishes, and the early return skips the rest of
        // setup, including fragment creation.
        session = FileActionManager.getById(sessionKey) ?: run {
            session = FileActionManager(FileActionConfig.Builder().build())
            finish()
            return
        }

        dataKey = intent.getIntExtra("INTENT_DATA_KEY", -1)
        // The store's entry is read at index 0 and must be an ArrayList, otherwise as? gives null
        // and fileList is left unassigned. A found list is copied into a new ArrayList, so later
        // changes to the stored list do not reach this screen.
        val fileArray = ParamStore.get(dataKey)?.get(0) as? ArrayList<FileDescriber>
        if (null != fileArray) {
            fileList = Lists.newArrayList(fileArray)
        }

        titleView.setTitleText(R.string.moving_files)
        titleView.showBackBtn().setBackBtnOnClick(Consumer<View> { finish() })
        titleView.setRightTextBtn(R.string.cancel, Consumer<View> { finish() })
        val tvInfo = findViewById<View>(R.id.tvInfo) as TextView
        tvInfo.setText(SpanUtils().append(DensityUtils.getString(R.string.move_files_to)).build())

        // The root fragment uses replace and is not put on the back stack, so pressing back at
        // depth 0 leaves the screen rather than popping it. After recreation the fragments and
        // the back stack are restored, so they are looked up by their tags instead.
        val index = 0
        val fragment: MoveFileListFragment
        if (savedInstanceState == null) {
            fragment = MoveFileListFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "0")
                    .commit()
        } else {
            fragment = supportFragmentManager.findFragmentByTag("0") as MoveFileListFragment
            // Each opened folder added one back stack entry, so the entry count equals the top
            // depth; for example, two entries mean the top fragment is tagged "2".
            folderDepth = supportFragmentManager.backStackEntryCount
            for (depth in 1..folderDepth) {
                val restored = supportFragmentManager.findFragmentByTag("$depth") as? MoveFileListFragment
                if (restored != null) fragments.put(depth, restored)
            }
        }
        fragments.put(index, fragment)

        findViewById<TextView>(R.id.tvCreateFolder).setClickListener { this.showCreateFolderDialog() }
        // Moving is delegated to the top fragment, the one at folderDepth; if no fragment is
        // recorded there, the tap does nothing.
        findViewById<TextView>(R.id.tvMove).setClickListener { fragments.get(folderDepth)?.moveSelectedFiles() } // 点击移动
    }

    override fun onDestroy() {
        // Clears the file list handed over through ParamStore under dataKey once the screen is
        // finishing; with -1 nothing was stored for this screen.
        if (isFinishing) {
            ParamStore.remove(dataKey)
        }
        super.onDestroy()
    }

    /**
     * Cancel only dismisses the dialog. Confirm validates the name, then asks the top fragment to
     * create a folder under its parentFolder, with the storage type and classroom taken from the
     * session config.
     */
    private fun showCreateFolderDialog() {
        val dialog = InputDialogService.peekInstance()
                .createDialog(this)
                .setTitle(R.string.create_new_folder2)
                .setMessage(R.string.input_file_name_reminder, null)
                .setInputType(17, false)
                .setNegativeButton(R.string.dialog_cancel, object : InputDialogListener {
                    override fun onInput(dialog: InputDialog, result: String) {
                        dialog.dismiss()
                    }
                })
                .setPositiveButton(R.string.create_new_folder2, object : InputDialogListener {
                    override fun onInput(dialog: InputDialog, result: String) {
                        // A rejected name returns without dismissing, so the dialog stays open for
                        // another try.
                        if (!validateFileName(result)) return

                        val fragment = fragments.get(folderDepth)
                        if (null != fragment) {
                            val request = MediaFileRequest()
                            request.name = result
                            request.isFolder = true
                            request.parentDirectory = fragment.parentFolder
                            request.storageType = session.config.storageType
                            request.classroomId = session.config.classroomId
                            // The callback handed to uploadFile clears the input and dismisses the
                            // dialog, so closing is left to the fragment's upload path rather than
                            // done here.
                            fragment.uploadFile(request, Runnable {
                                dialog.editText?.setText("") // 清除输入框
                                dialog.dismiss() // 关闭文件夹创建对话框
                            })
                        }
                    }
                })

        dialog.show(supportFragmentManager, "CreateFolderDialog")
    }

    /**
     * The checks run in order: empty name, then the pattern, then the network. The first failure
     * shows its own toast and returns false, and true means the name may be sent.
     */
    private fun validateFileName(name: String): Boolean {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.file_name_not_null)
            return false
        }

        // Directory name Can’t include below characters \ / : * ? " < > |
        val windowsPathRegex = "" +
                "# Match a valid Windows filename (unspecified file system).          \n" +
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
                "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
                "$                                # Anchor to end of string.            "
        if (!ContentUtils.matchesRegex(windowsPathRegex, name)) {
            ToastUtils.show(R.string.rename_text_no_illegal)
            return false
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.network_unavailable)
            return false
        }
        return true
    }

    /**
     * 打开文件夹时在栈顶添加一个新的fragment，并记录到[fragments]中。
     */
    override fun openFolder(fileDescriber: FileDescriber) {
        // Depth is increased before the fragment is built, so the root is 0 and the first opened
        // folder gets index 1, which is also its key in fragments, its tag and in the back stack
        // name.
        folderDepth++
        val fragment = MoveFileListFragment.FragmentFactory.newInstance(folderDepth, fileDescriber.id)

        // Using add rather than replace keeps the lower folders' fragments in the container
        // beneath the new one. The back stack entry lets back pop only this level.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, "$folderDepth")
                .addToBackStack("fragment-" + folderDepth)
                .commit()
        fragments.put(folderDepth, fragment)
    }

    override fun onBackPressed() {
        // The depth drops before super pops the top entry; for example, at depth 2 it becomes 1
        // and the fragment tagged "2" is removed. At depth 0 there is no entry to pop, so super
        // leaves the screen.
        folderDepth--
        super.onBackPressed()
    }

    override fun onFragmentDetached(index: Int, fragment: MoveFileListFragment) {
        // The entry is removed only if it still holds this exact instance, so a late detach of a
        // popped fragment cannot drop a newer fragment that reopened the same depth.
        if (fragments[index] == fragment) {
            fragments.remove(index)
        }
    }

    fun customOnBackPressed(): Boolean = true

    companion object Launcher {
        fun start(from: Activity, sessionKey: Int, dataKey: Int, requestCode: Int) {
            // Throws IllegalStateException when no manager is registered under sessionKey, before
            // anything is launched. The result later arrives through the extras set in
            // onFolderChosen.
            checkNotNull(FileActionManager.getById(sessionKey))

            val intent = Intent(from, MoveFileActivity::class.java)
            intent.putExtra("INTENT_SESSION_KEY", sessionKey)
            intent.putExtra("INTENT_DATA_KEY", dataKey)
            from.startActivityForResult(intent, requestCode)
        }
    }
}
