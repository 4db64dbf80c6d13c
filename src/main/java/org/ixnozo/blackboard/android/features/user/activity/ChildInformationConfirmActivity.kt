/*
 * Lets the user confirm which of the passed-in children to keep, then asks the server to merge the
 * other record into it. The student list arrives as the "LIST" extra, is shown in a selectable
 * list, and the confirm button reads the adapter's selected position against that same list. A
 * successful merge callback sets result code 1000 and closes the screen, which is the signal the
 * launching screen waits for.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.adapter.SelectableChildListAdapter
import org.ixnozo.blackboard.android.ui.widget.TitleView

class ChildInformationConfirmActivity : BaseActivity() {

    /**
     * Filled from the "LIST" extra in initData before the list is built; adapter positions are
     * used as indices into this list, so both must hold the same order.
     */
    private var students: ArrayList<Student>? = null
    private var adapter: SelectableChildListAdapter? = null

    companion object Launcher {
        fun start(activity: Activity, list: ArrayList<Student>) {
            val intent = Intent(activity, ChildInformationConfirmActivity::class.java)
            intent.putExtra("LIST", list)
            // Started for a result with request code 1000; the reply uses 1000 as its result code.
            activity.startActivityForResult(intent, 1000)
        }
    }

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_child_information_merge_confirm)
        initData()
    }

    private fun initData() {
        // Must run before setupRecyclerView, since that hands this list to the adapter.
        this.students = intent.getSerializableExtra("LIST") as ArrayList<Student>
        onForeground()
        setupRecyclerView()
        setupConfirmButton()
    }

    private fun setupConfirmButton() {
        findViewById<TextView>(R.id.btConfirm).setOnClickListener(ConfirmClickListener())
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rvChild).layoutManager = LinearLayoutManager(this)
        adapter = SelectableChildListAdapter()
        findViewById<RecyclerView>(R.id.rvChild).adapter = adapter
        adapter?.setStudents(students ?: return)
    }

    private fun onForeground() {
        findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View>{
            override fun accept(e: View?) {
                this@ChildInformationConfirmActivity.finish()
            }
        })
        findViewById<TitleView>(R.id.titleView).setTitleText(resources.getText(R.string.child_information_merge))
    }

    inner class ConfirmClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            // With no adapter or no selected position the click does nothing.
            val position = adapter?.getSelectedPosition() ?: return
            val list = students ?: return
            val selectStudent = list[position]
            // The kept and removed students sit at mirrored indices: with two students, selecting
            // position 0 removes index 1, and selecting 1 removes index 0.
            val removeStudent = list[list.size - position - 1]

            addDisposable(
                    ClassroomUserFacade.getInstance().mergeChildren(removeStudent.id, selectStudent.id)
                            .subscribe(ConfirmResultCallback(position, this))
            )
        }

        inner class ConfirmResultCallback(val position: Int, val listener: ConfirmClickListener) : ValueListener.ValueListenerBase<BooleanResponse>(){
            override fun onValue(o: BooleanResponse?) {
                onConfirmed(o as BooleanResponse?)
            }

            /**
             * The response content is not read; any delivered value sets result 1000 and finishes.
             */
            fun onConfirmed(v: BooleanResponse?) {
                val intent = Intent()
                setResult(1000, intent)
                finish()
            }
        }
    }
}
