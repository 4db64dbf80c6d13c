/*
 * Lets the user pick one of their classrooms as the destination for a file shared in from outside,
 * then uploads the file there. The ShareItem comes from the launching intent, and without it the
 * screen closes at once. ClassroomSource builds the classroom list on a background scheduler and
 * hands it to the adapter on the main thread. Tapping a row asks for storage read permission, then
 * uploads through FileActionManager. On completion the screen closes and opens that classroom's
 * file list.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.Manifest
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastUtils
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.media.FileDescriber
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_outside_share_class_file.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassroomSelectAdapter
import org.ixnozo.blackboard.android.model.ShareItem
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig

class OutsideShareClassFileActivity : BaseActivity() {

    /**
     * Set once in onPrepareData after the null check; uploadFileToClassroom reads its path.
     */
    private var shareItem: ShareItem? = null
    private val classrooms: MutableList<Classroom> = ArrayList()
    /**
     * The adapter is built over the classrooms list; loadClassrooms later swaps in fresh data
     * through setNewData.
     */
    private val classAdapter: ClassroomSelectAdapter = ClassroomSelectAdapter(classrooms)

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_outside_share_class_file)
        title_view.setTitleText(R.string.choose_class)
        title_view.showBackBtn()
        title_view.setBackBtnOnClick(Consumer { finish() })

        val intent = intent
        // as? yields null for a missing extra or for one of another type, and both cases end the
        // screen with a parameter error.
        val item = intent?.getSerializableExtra("KEY_SHARE_ITEM") as? ShareItem
        if (item == null) {
            ToastUtils.show(R.string.param_error)
            finish()
            return
        }
        shareItem = item

        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.adapter = classAdapter
        loadClassrooms()

        // The row is looked up by position only after permission is granted; if storage permission
        // is denied, nothing happens.
        classAdapter.setOnItemClickListener { _, _, position ->
            PermissionsUtil.requestPermissions(this@OutsideShareClassFileActivity,
                    object : PermissionCallback {
                        override fun onGranted(permission: Array<String>) {
                            val classroom = classAdapter.getItem(position)!!
                            uploadFileToClassroom(classroom)
                        }

                        override fun onDenied(permission: Array<String>) {
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun loadClassrooms() {
        addDisposable(Observable.create(ClassroomSource.instance)
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { classAdapter.setNewData(it) })
    }

    private fun uploadFileToClassroom(classroom: Classroom) {
        // A null or empty path ends the upload quietly, with no message shown.
        val filePath = shareItem?.filePath ?: return
        if (StringUtils.isEmpty(filePath)) return
        // uploads the shared file into the classroom's storage
        val config = FileActionConfig.Builder()
                .setMode(32)
                .setClassroomId(classroom.id)
                .setStorageType(FileDescriber.StorageType.CLASSROOM)
                .build()
        // The listener must be set before submit() so the completion callback is not missed.
        val manager = FileActionManager(config, 1)
        manager.updatePath(filePath, true)
        manager.setChangeListener(object : FileActionManager.ChangeListener {
            override fun onChange(fileDescribers: List<FileDescriber>) {
                ToastUtils.show(R.string.upload_success)
                // Finishing before the launch means Back from the file list does not return to
                // this picker.
                finish()
                // opens the classroom's file list afterwards
                val config = FileActionConfig.Builder()
                        .setMode(1)
                        .setStorageType(FileDescriber.StorageType.CLASSROOM)
                        .setClassroomId(classroom.id)
                        .setClassroomRule(classroom.role)
                        .build()
                FileActionManager(config, 1).launch(this@OutsideShareClassFileActivity)
            }
        })
        manager.submit(this)
    }

    // emits the cached classrooms without those where the user only has the common role
    private class ClassroomSource : ObservableOnSubscribe<List<Classroom>> {
        /**
         * Emits one list and then completes, so each subscription delivers a single setNewData.
         */
        @Throws(Exception::class)
        override fun subscribe(e: ObservableEmitter<List<Classroom>>) {
            // Classrooms are removed from the returned list in place. This assumes
            // getVisibleClassrooms returns a mutable list that can be changed without side effects
            // elsewhere.
            val source = ClassroomFacade.get().getVisibleClassrooms(false)
            val iterator = source.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().role == Classroom.Role.COMMON) {
                    iterator.remove()
                }
            }
            e.onNext(source)
            e.onComplete()
        }

        companion object {
            /**
             * One instance holds no state and is shared by every subscription.
             */
            @JvmStatic
            val instance = ClassroomSource()
        }
    }
}
