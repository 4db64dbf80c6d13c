/*
 * Shows the user's children from the classroom user facade and starts the merge flow. The list
 * view and its adapter are created before the subscription starts, so incoming students have an
 * adapter to land in. The next button is enabled only while the adapter reports a chosen item. The
 * bottom button bar is hidden when the list is empty. Pressing next opens the confirm screen with
 * the adapter's students. When that screen returns result code 1000, this screen closes too.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.classroom.Student
import com.ixravel.logic.statistics.StatisticTracker
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.ChildListAdapter
import org.ixnozo.blackboard.android.ui.widget.TitleView

class ChildInformationMergeActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: Context) {
            val intent = Intent(activity, ChildInformationMergeActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Readable from outside, but only replaced here in onBackground.
     */
    var adapter: ChildListAdapter? = null
        private set

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_child_information_merge)
        initViews()
    }

    private fun initViews() {
        setupTitleBar()
        // Creates the adapter; it must precede onForeground, whose callback writes into the
        // adapter through a null-safe call and would drop data if the adapter were missing.
        onBackground()
        setupNextButton()
        onForeground()
    }

    private fun setupNextButton() {
        findViewById<TextView>(R.id.btnNext).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                // Passes whatever list the adapter returns; with no adapter or a null list,
                // nothing is launched.
                val students = adapter?.getStudents() ?: return
                ChildInformationConfirmActivity.Launcher.start(this@ChildInformationMergeActivity, students)
            }
        })
    }

    private fun onForeground() {
        addDisposable(
                ClassroomUserFacade.getInstance().childrenStudents.subscribe(object : ValueListener.ValueListenerBase<List<Student>>(){
                    override fun onValue(o: List<Student>?) {
                        children(o as List<Student>?)
                    }

                    fun children(v: List<Student>?) {
                        // A null emission leaves the current list and bar visibility untouched.
                        v ?: return
                        adapter?.setStudents(v as ArrayList<Student>)
                        // An empty list hides the whole bottom bar rather than only disabling the
                        // button.
                        if (v.isEmpty()) {
                            findViewById<LinearLayout>(R.id.btnContainerBottom).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.btnContainerBottom).visibility = View.VISIBLE
                        }
                    }
                })
        )
    }

    private fun onBackground() {
        findViewById<RecyclerView>(R.id.rvChild).layoutManager = LinearLayoutManager(this)
        adapter = ChildListAdapter()
        findViewById<RecyclerView>(R.id.rvChild).adapter = adapter
        adapter?.setItemChooseListener(object : ChildListAdapter.ItemChooseListener{
            override fun onItemChoose(isChose: Boolean) {
                // Keeps the next button enabled in step with the adapter's choice state, so next
                // can only be pressed after a choice.
                findViewById<TextView>(R.id.btnNext).isEnabled = isChose
            }
        })
    }

    private fun setupTitleBar() {
        findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View>{
            override fun accept(e: View?) {
                this@ChildInformationMergeActivity.finish()
                // The back tap is tracked after finish is requested; the event label comes from a
                // string resource.
                StatisticTracker.track("ChildInformationMergeActivity", null, null, null, resources.getString(R.string.back_20120_3))
            }
        })
        findViewById<TitleView>(R.id.titleView).setTitleText(resources.getText(R.string.child_information_merge))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so any returning screen that sets 1000 closes this one
        // as well.
        if (resultCode == 1000){
            this@ChildInformationMergeActivity.finish()
        }
    }
}
