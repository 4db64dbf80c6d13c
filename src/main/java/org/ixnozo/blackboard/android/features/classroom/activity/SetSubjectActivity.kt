/*
 * Shows a selectable list of school subjects for the school stage passed in the "key_stage" extra
 * and returns the chosen subject to the caller. onPrepareData builds the list and click handlers
 * in initView, then loadStage fills the list for the stage and preselects the first row. The
 * selectedSubject field is shared state: the row click handler overwrites it, and the confirm
 * button reads it and returns it under "result_key" with result code 3001. Cancel finishes without
 * setting a result.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import kotlinx.android.synthetic.main.activity_set_subject.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.adapter.SubjectSelectAdapter
import org.ixnozo.blackboard.android.features.classroom.model.ClassSelectionItem

class SetSubjectActivity : BaseActivity() {
    private var adapter: SubjectSelectAdapter? = null
    /**
     * The arrays are read through the application instance instead of the activity, so they can be
     * loaded as field initializers, before the activity has a context.
     */
    private val kindergartenSubjectArray = MainApplication.getAppInstance().resources.getStringArray(R.array.kindergarten_subject)
    private val primarySchoolSubjectArray = MainApplication.getAppInstance().resources.getStringArray(R.array.primary_school_subject)
    private val middleSchoolSubjectArray = MainApplication.getAppInstance().resources.getStringArray(R.array.middle_school_subject)
    private val highSchoolSubjectArray = MainApplication.getAppInstance().resources.getStringArray(R.array.high_school_subject)
    private val allSubjectArray = MainApplication.getAppInstance().resources.getStringArray(R.array.all_subject)
    private val liveAllSubjectArray = MainApplication.getAppInstance().resources.getStringArray(R.array.live_all_subject)

    /**
     * Each stage array is copied into an ArrayList because toSubjectItems takes
     * java.util.ArrayList.
     */
    private val kindergartenList = ArrayList(kindergartenSubjectArray.toMutableList())// 幼儿园
    private val primarySchoolList = ArrayList(primarySchoolSubjectArray.toMutableList())// 小学
    private val middleSchoolList = ArrayList(middleSchoolSubjectArray.toMutableList())// 初中
    private val highSchoolList = ArrayList(highSchoolSubjectArray.toMutableList())// 高中
    private val allSubjectList = ArrayList(allSubjectArray.toMutableList())
    private val liveAllSubjectList = ArrayList(liveAllSubjectArray.toMutableList())

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_set_subject)

        initView()

        loadStage()
    }


    /**
     * Holds the subject that confirm returns. loadStage first sets it to the stage string and then
     * replaces it with the first subject when the list has rows.
     */
    private var selectedSubject: String = ""

    private fun initView() {
        // 设置标题
        title_view.setTitleText(R.string.class_set_subject)

        // Confirm refuses an empty selection with a toast. Otherwise it returns the subject in an
        // Intent and closes the screen.
        title_view.setRightTextBtn(R.string.confirm, Consumer {
            if (StringUtils.isEmpty(selectedSubject)) {
                ToastHelper.ToastUtils.show(R.string.please_choose_subject)
            } else {
                val intent = Intent()
                intent.putExtra("result_key", selectedSubject)
                setResult(3001, intent)
                finish()
            }
        })

        title_view.setLeftTextBtn(R.string.common_cancel, object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventDispatcher.onViewClick(v)
                finish()
            }
        })

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = layoutManager
        recycler_view.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color))
        adapter = SubjectSelectAdapter(ArrayList())
        // A tap stores the tapped row's text as the selection and asks the adapter to highlight
        // that row.
        adapter!!.onItemClickListener = { pos ->
            selectedSubject = adapter!!.data[pos].content
            adapter!!.selectPosition(pos)
        }
        recycler_view.adapter = adapter
    }

    private fun loadStage() {
        // The stage extra is required, because the !! throws when it is absent.
        selectedSubject = intent.getStringExtra("key_stage")!!
        showSubjects(selectedSubject)
        // Preselecting row 0 means confirm works without a tap. For example, with the primary
        // school stage the first string of primary_school_subject is selected at once.
        if (adapter?.data != null && adapter!!.data.size > 0) {
            selectedSubject = adapter!!.data[0].content
            adapter?.selectPosition(0)
        }
    }

    private fun showSubjects(stage: String) {
        // The old rows are cleared before the new list is set.
        adapter?.data?.clear()
        // The stage is compared with localized strings, so the extra must hold the text of one of
        // these resources. Any other value, including an unknown stage, shows allSubjectList.
        when (stage) {
            getString(R.string.kindergarten) -> {
                adapter?.setData(toSubjectItems(kindergartenList))
            }
            getString(R.string.primary_school) -> {
                adapter?.setData(toSubjectItems(primarySchoolList))
            }
            getString(R.string.junior_high_school) -> {
                adapter?.setData(toSubjectItems(middleSchoolList))
            }
            getString(R.string.high_school) -> {
                adapter?.setData(toSubjectItems(highSchoolList))
            }
            getString(R.string.live_subject_stage) -> {
                adapter?.setData(toSubjectItems(liveAllSubjectList))
            }
            else -> {
                adapter?.setData(toSubjectItems(allSubjectList))
            }
        }
    }

    /**
     * Wraps each subject string in a ClassSelectionItem that starts unselected. The list order is
     * kept, so adapter positions match the resource array order.
     */
    private fun toSubjectItems(src: java.util.ArrayList<String>): java.util.ArrayList<ClassSelectionItem> {
        val items = java.util.ArrayList<ClassSelectionItem>()
        for (item in src) {
            val subject = ClassSelectionItem()
            subject.content = item
            subject.isSelected = false
            items.add(subject)
        }
        return items
    }

    companion object
}
