/*
 * Lists the current user's children, or the student themself when the user has the student role.
 * The title is chosen by role. A tips row opens `ChildInformationMergeActivity`, and tapping a
 * list item opens `ChildDetailActivity` for that student. On every `onResume` the children are
 * fetched again, sorted by name with a Chinese-locale collator, and either the empty view is shown
 * or the adapter receives the list. `adapterImpl` stays null until `setupRecyclerView` runs, and
 * its `?.` calls skip work while it is null.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.commons.ListSorter
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student
import kotlinx.android.synthetic.main.activity_my_child.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.StudentAdapter
import java.text.Collator
import java.util.Locale

class MyChildActivity : BaseActivity() {
    companion object {
        @JvmStatic fun launch(activity: Context) {
            activity.startActivity(Intent(activity, MyChildActivity::class.java))
        }
    }

    private var adapterImpl: StudentAdapter? = null

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_my_child)

        setupViews()
    }

    private fun setupViews() {
        setupTitleBar()
        setupTips()
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()

        // Loading here rather than once in `onPrepareData` means the list is fetched again each
        // time the screen returns to the foreground, for example after coming back from a detail
        // or merge screen.
        loadChildren()
    }

    /**
     * 当前用户有哪些孩子
     */
    private fun loadChildren() {
        val disposable = ClassroomUserFacade.getInstance().childrenStudents
            .subscribe(object : ValueListener.Base<List<Student>>() {
                override fun onValue(value: List<Student>?) {
                    onChildrenLoaded(value as List<Student>?)
                }

                fun onChildrenLoaded(list: List<Student>?) {
                    // A `Locale.CHINA` collator orders names by that locale's collation rules
                    // rather than by raw character codes.
                    val collator = Collator.getInstance(Locale.CHINA)
                    ListSorter.sort(list, StudentNameComparator(collator))

                    // There are three cases. An empty list shows the empty view and leaves the
                    // adapter's previous data in place. A non-empty list hides the empty view and
                    // replaces the adapter's data. A null list changes nothing.
                    if (list != null && list.isEmpty()) {
                        myChildListEmpty.visibility = View.VISIBLE
                    } else if (list != null) {
                        myChildListEmpty.visibility = View.GONE
                        adapterImpl?.setData(list)
                    }

                }
            })
        this@MyChildActivity.addDisposable(disposable)
    }

    private fun setupTips() {
        myChildTips.setOnClickListener {
            EventDispatcher.onViewClick(it)
            ChildInformationMergeActivity.start(this@MyChildActivity)
        }
    }

    private fun setupRecyclerView() {
        adapterImpl = StudentAdapter()
        val layoutManager = LinearLayoutManager(this)
        myChildRv.layoutManager = layoutManager
        myChildRv.adapter = adapterImpl
        adapterImpl?.setOnItemClickListener(object : StudentAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // If `getItem` returns null for the position, no detail screen is opened.
                adapterImpl?.getItem(position)?.let {
                    ChildDetailActivity.start(this@MyChildActivity, it)
                }
            }
        })
    }

    private fun setupTitleBar() {

        // The roles are compared by enum name. The student role gets the "myself" title, and every
        // other role gets "my child".
        val title = if (Myself.get().role.name == User.Role.STUDENT.name) {
            getString(R.string.myself)
        } else {
            getString(R.string.my_child)
        }

        titleView
                .showBackBtn()
                .setBackBtnOnClick(Consumer { finish() })
        titleView.setTitleText(title)
    }
}
