/*
 * Builds the growth record screen, which hosts a GrowthRecordFragment under a title bar with a
 * filter button and passes the fragment's results back to the caller. The fragment is created
 * before any listener is set, because setupListeners registers callbacks on it and only then is it
 * loaded into the container. Class filter picks arrive over the RxBus subject
 * "NOTIFY_FILTER_CLASS", are kept in selectedContacts and are sent on to the fragment. The
 * activity's own results go to the fragment, and finishing always returns the fragment's unread
 * count to the caller.
 */
package org.ixnozo.blackboard.android.features.growth.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.baidu.mobstat.StatService
import com.common.module.rx.RxBusUtils
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import kotlinx.android.synthetic.main.activity_growth_record.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.LoadingView
import org.ixnozo.blackboard.android.features.growth.fragment.GrowthRecordFragment
import org.ixnozo.blackboard.android.model.ContactItem

// 成长记录页
class GrowthRecordActivity : BaseActivity() {
    private lateinit var growthRecordFragment: GrowthRecordFragment

    /**
     * Written only by the fragment through setLoading and read back through isLoading, so it tells
     * whether the fragment currently has a filter applied.
     */
    private var hasFilter: Boolean = false

    /**
     * Null until the first RxBus event arrives; the filter button reads elements 0 and 1 from it.
     */
    private var selectedContacts: Array<ContactItem>? = null

    /**
     * True only for a teacher with no filter set; while it is true, showMessage leaves the title
     * as it is.
     */
    private val isTeacherView: Boolean
        get() {
            val self = Myself.get()
            return self.isTeacher && !hasFilter
        }

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)

        setContentView(R.layout.activity_growth_record)
        titleView.setTitleText(R.string.growth_left_title)

        // Must be created before setupListeners, which calls setCallback and setSendListener on
        // this lateinit field.
        growthRecordFragment = GrowthRecordFragment.newInstance()

        setupListeners()

        loadRootFragment(R.id.container, growthRecordFragment)
    }

    private fun setupListeners() {
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View) {
                finish()
            }
        })
        filterIv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            StatService.onEvent(this, "nav_growth_classroom_filter", resources.getString(R.string.nav_growth_classroom_filter))
            val item = selectedContacts
            // With no selection both arguments are null; once a selection exists the array needs
            // at least two elements, or get(1) throws ArrayIndexOutOfBoundsException.
            FilterClassActivity.start(this@GrowthRecordActivity, item?.get(0), item?.get(1))
        }
        growthRecordFragment.setCallback(object : LoadingView {
            override fun showErrorCode(errorCode: Int) {
                // The int is used directly as a View visibility, so callers must pass
                // View.VISIBLE, INVISIBLE or GONE.
                filterDotIv.visibility = errorCode
            }

            override fun showMessage(text: String) {
                if (!isTeacherView) {
                    titleView.setTitleText(text)
                }
            }

            override fun showLoading() {
                var title = getString(R.string.class_growth_desc)
                // 标题过长时截断显示
                if (title.length > 12) {
                    // For example, a 15-character title becomes its first 12 characters plus
                    // "...", 15 characters in all; 12 or fewer are kept whole.
                    title = title.substring(0, 12) + "..."
                }
                titleView.setTitleText(title)
            }

            override fun isLoading(): Boolean {
                return hasFilter
            }

            override fun setLoading(value: Boolean) {
                hasFilter = value
            }
        })
        growthRecordFragment.setSendListener(object : AddRecordListener {
            override fun onAddClicked() {
                AddGrowthRecorderActivity.start(this@GrowthRecordActivity, "", 1)
            }
        })
        // Each event replaces selectedContacts and is forwarded to the fragment; the subscription
        // is handed to addDisposable.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_FILTER_CLASS", Array<ContactItem>::class.java).subscribe { items ->
            selectedContacts = items
            selectedContacts?.also { item ->
                growthRecordFragment.onFilterChanged(item)
            }
        })
    }

    override fun finish() {
        // Runs on every finish, back button included, so the caller always receives result code
        // 7000 with UNREAD_MSG_NUM.
        val unReadCount = growthRecordFragment.getUnreadCount()
        Intent().run {
            putExtra("UNREAD_MSG_NUM", unReadCount)
            setResult(7000, this)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the fragment, and super is not called.
        growthRecordFragment.onActivityResult(requestCode, resultCode, data)
    }

    interface AddRecordListener {
        fun onAddClicked()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Android treats a negative request code like startActivity, so no result comes back
            // to the caller.
            startForResult(activity, -1)
        }

        fun startForResult(activity: Activity, requestCode: Int) {
            Intent(activity, GrowthRecordActivity::class.java).run {
                activity.startActivityForResult(this, requestCode)
            }
        }
    }
}
