/*
 * Hosts the screen for picking classrooms and students to send to. It reads its launch extras and
 * a stashed payload from ParamStore, puts MsgContactFragment into the container, then gives that
 * fragment classrooms. Those come either straight from the payload or from a background load
 * through ClassroomFacade. The extras must be read before the fragment is built, because its
 * arguments come from them. A depth counter tracks the fragment stack: back closes the screen at
 * the main fragment and otherwise returns to it. Public getters expose the shared classroom list,
 * selected ids and member maps to fragments such as the search page.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.fragment.MsgContactFragment
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 添加发送给学生页面
 */
class MsgContactActivity : BaseActivity() {

    private lateinit var msgContactFragment: MsgContactFragment

    //判断需要返回，默认为否
    private var needForResult = false
    /**
     * Key of this launch's data in ParamStore; the entry is removed in onDestroy, so callers must
     * stash before starting and cannot rely on it afterwards.
     */
    private var componentDataKey = 0
    //fragment栈管理
    private var backStackDepth = 0

    /**
     * Set only when the stash holds the text slot; otherwise it stays null when passed to the
     * fragment.
     */
    private var stashedText: String? = null
    //来源类型，为2时加载全部班级，否则加载管理的班级
    private var fromType = 1

    //已经选择班级学生，用于每次重新加载页面展示
    private var memberMap: HashMap<String, List<RoomMember>> = HashMap()

    //已经选择班级id
    private val selectedIds = ArrayList<String>()

    //班级数据
    private val classrooms = ArrayList<Classroom>()
    //判断是否使用传入的班级数据，而不重新加载
    private var selectFromSource = false

    //加载进度对话框
    private val loadingDialog: OutterLoadingDialog by lazy {
        // Cancelling the loading dialog closes the whole screen instead of leaving an empty list.
        OutterLoadingDialog(this).apply {
            setOnCancelListener {
                finish()
            }
        }
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {

        super.onPrepareData(savedInstanceState)

        setContentView(R.layout.container)
        // Parameters must be read here, before newInstance, which takes fromType,
        // componentDataKey, stashedText and needForResult; built earlier, the fragment would get
        // the defaults 1, 0, null and false.
        finishRefresh()
        msgContactFragment = MsgContactFragment.newInstance(fromType, componentDataKey, stashedText, needForResult)
        supportFragmentManager
                .beginTransaction()
                .add(skin.support.design.R.id.container, msgContactFragment, "MsgContactFragment")
                .addToBackStack(null)
                .commit()
        // Depth is 1 while only the main fragment is stacked; onBackPressed relies on this to
        // finish instead of popping.
        backStackDepth += 1
        //初始化数据
        loadClassrooms()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees this launch's stashed payload whenever the screen goes away, including after the
        // dialog is cancelled.
        ParamStore.remove(componentDataKey)
    }

    private fun finishRefresh() {
        needForResult = intent.getBooleanExtra("KEY_NEED _FOR_RESULT", false)
        fromType = intent.getIntExtra("KEY_FROM_TYPE", 1)
        componentDataKey = intent.getIntExtra("KEY_COMPONENT_DATA_KEY", 0)
        selectFromSource = intent.getBooleanExtra("select_from_source", false)
        // The result of checkKey, not componentDataKey itself, selects which payload layout
        // loadStashedData reads.
        loadStashedData(ParamStore.checkKey(componentDataKey))
    }

    /**
     * 从暂存数据加载页面数据
     */
    private fun loadStashedData(key: Int) {
        // The payload is an array whose layout depends on the slot. The text slot holds the text
        // at index 0. The members slot holds the classroom-to-members map, the selected id list
        // (possibly null) and optionally a classroom list.
        val playload = ContentUtils.requireNonNull<Array<Any?>>(ParamStore.get(key), "you have not stash the data array")
        if (key == ParamStore.KEY_SLOT_TEXT) {
            stashedText = playload[0] as String
        } else if (key == ParamStore.KEY_SLOT_MEMBERS) {
            memberMap = playload[0] as HashMap<String, List<RoomMember>>
            val studentIds = playload[1] as List<String>?
            //每次页面重新打开时，记录上次班级id，对已选中 班级 设置标记
            if (studentIds != null) {
                selectedIds.clear()
                selectedIds.addAll(studentIds)
            }
            // The safe cast ignores a non-list value at index 2, and these classrooms are kept
            // only when selectFromSource is set.
            val rooms = playload[2] as? MutableList<Classroom>
            if (selectFromSource && rooms != null)
                classrooms.addAll(rooms)
        }
    }

    // 加载班级、成员
    private fun loadClassrooms() {

        if (selectFromSource) {
            // Classrooms from the stash skip the dialog and the load, and reach the fragment after
            // 300 ms.
            ContentUtils.postDelayed2(Runnable {
                msgContactFragment.setClassrooms(classrooms)
            }, 300)
        } else {
            loadingDialog.show()
            // A failed load only dismisses the dialog, leaving the fragment without classrooms.
            addDisposable(Observable.create(object : ObservableOnSubscribe<List<Classroom>> {
                override fun subscribe(e: ObservableEmitter<List<Classroom>>) {

                    // fromType 2 loads every classroom; any other value loads only the managed
                    // ones.
                    val data = if (fromType == 2)
                        ClassroomFacade.getInstance().getAllClassrooms(true)
                    else
                        ClassroomFacade.getInstance().managedClassrooms

                    e.onNext(data)
                    e.onComplete()
                }
            }).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->

                if (isActivityDestroyed) {
                    return@subscribe
                }

                // The copy into classrooms runs on a background worker, then the fragment update
                // and dismissal go back to the UI thread; the worker is registered so it is
                // disposed with the activity.
                val worker = AppExecutors.getScheduler().createWorker()
                addDisposable(worker)
                worker.schedule(Runnable {
                    classrooms.clear()
                    classrooms.addAll(data)
                    if (!isActivityDestroyed)
                        ContentUtils.runOnUiThread(Runnable {

                            msgContactFragment.setClassrooms(classrooms)
                            loadingDialog.dismiss()
                        })

                })
            }, { throwable -> loadingDialog.dismiss() }))

        }


    }

    override fun onBackPressed() {
        when {
            // Example: after one pushFragment the depth is 2, so back calls popFragment and depth
            // returns to 1; the next back finishes.
            backStackDepth <= 1 -> finish()
            else -> popFragment()
        }


    }


    // pop fragment from stack
    fun popFragment() {
        // Returns to the main page by replacing the container with the same main fragment and
        // refreshing it, not by popping the back stack; each call adds another back stack entry.
        supportFragmentManager
                .beginTransaction()
                .replace(skin.support.design.R.id.container, msgContactFragment, "MsgContactFragment")
                .addToBackStack(null)
                .commit()
        msgContactFragment.refresh()
        backStackDepth -= 1
    }

    // record a fragment pushed onto the stack
    fun pushFragment() {

        // Only the counter changes here; no fragment transaction is made.
        backStackDepth += 1
    }


    /**
     * Returns the live list itself, which a reload clears and refills in place.
     */
    fun onForeground(): ArrayList<Classroom> = classrooms

    /**
     * Gives members by classroom as the main fragment reports them; the search page writes its
     * changes into this map.
     */
    fun onBackground(): HashMap<String, List<RoomMember>> = msgContactFragment.getMembersByClassroom()

    fun getMemberMap(): HashMap<String, List<RoomMember>> = memberMap

    /**
     * Returns the selected classroom ids restored from the stash.
     */
    fun finishLoadMore(): ArrayList<String> = selectedIds

    // MsgContactActivity 单例 启动器
    companion object MsgContactLauncher {

        /**
         * requestCode -1 starts without expecting a result; any other value uses
         * startActivityForResult. Neither launcher puts the need-for-result extra, so that flag
         * reads false when started through them.
         */
        fun startWithSelection(activity: Activity, componentDataKey: Int, fromType: Int, selectFromSource: Boolean, requestCode: Int) {
            val intent = Intent(activity, MsgContactActivity::class.java)
            intent.putExtra("KEY_COMPONENT_DATA_KEY", componentDataKey)
            intent.putExtra("select_from_source", selectFromSource)
            intent.putExtra("KEY_FROM_TYPE", fromType)
            if (requestCode == -1)
                activity.startActivity(intent)
            else
                activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Same as startWithSelection but leaves select_from_source unset, so classrooms are loaded
         * through ClassroomFacade.
         */
        fun start(activity: Activity, componentDataKey: Int, fromType: Int, requestCode: Int) {
            val intent = Intent(activity, MsgContactActivity::class.java)
            intent.putExtra("KEY_COMPONENT_DATA_KEY", componentDataKey)
            intent.putExtra("KEY_FROM_TYPE", fromType)
            if (requestCode == -1)
                activity.startActivity(intent)
            else
                activity.startActivityForResult(intent, requestCode)
        }


    }
}
