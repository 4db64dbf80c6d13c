/*
 * Three linked vertical lists let the user pick a school stage, then a grade within that stage,
 * then a class number, starting from values passed in by start and handing the picks back when
 * confirmed. Picking a stage swaps the grade list through gradeListForStage and resets the grade
 * to its first entry. Picking a grade swaps the class list through classListForGrade and resets
 * the class to its first entry. The current picks live in selectedStage, selectedGrade and
 * selectedClass, and choosing the not_selected option stores null.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassSetAdapter
import org.ixnozo.blackboard.android.features.classroom.model.ClassSelectionBean
import org.ixnozo.blackboard.android.ui.widget.TitleView

class SetRealClassActivity : BaseActivity() {
    /**
     * The adapters stay null until setupViews builds them, so the select methods use safe calls on
     * them.
     */
    private var stageAdapter: ClassSetAdapter? = null
    private var gradeAdapter: ClassSetAdapter? = null
    private var classAdapter: ClassSetAdapter? = null
    private var selectedStage: String? = null
    private var selectedGrade: String? = null
    private var selectedClass: String? = null
    /**
     * Each array is read from the application's resources, so these initializers do not need the
     * activity's own context while the object is being constructed.
     */
    private val stageNames: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.school_stage)
    private val kindergartenGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.kindergarten_grade)
    private val primarySchoolGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.primary_school_grade)
    private val middleSchoolGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.middle_school_grade)
    private val highSchoolGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.high_school_grade)
    private val collegeGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.college_grade)
    private val otherGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.other_grade)
    private val classNumbers: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.class_no)
    private val noClassGrades: Array<String> = MainApplication.getAppInstance().resources.getStringArray(R.array.other_grade)
    /**
     * gradeListForStage returns these instances themselves, not copies.
     */
    private val kindergartenGradeList = ArrayList(listOf(*kindergartenGrades))
    private val primarySchoolList = ArrayList(listOf(*primarySchoolGrades))
    private val middleSchoolList = ArrayList(listOf(*middleSchoolGrades))
    private val highSchoolList = ArrayList(listOf(*highSchoolGrades))
    private val collegeList = ArrayList(listOf(*collegeGrades))
    private val otherList = ArrayList(listOf(*otherGrades))
    private val classNoList = ArrayList(listOf(*classNumbers))
    private val noClassList = ArrayList(listOf(*noClassGrades))
    private val stageList = ArrayList(listOf(*stageNames))
    private var gradeList: ArrayList<String> = ArrayList(kindergartenGradeList)
    /**
     * selectClass indexes this list directly, so it has to hold the same entries as classAdapter's
     * data; selectGrade keeps the two in step.
     */
    private var classList: ArrayList<String> = ArrayList(classNoList)
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        // The layout is set before restoreSelection because setupViews looks up its views with
        // findViewById.
        setContentView(R.layout.activity_set_real_class)
        restoreSelection()
    }

    /**
     * Each extra is turned into a list index, and a value that is not found gives -1, which is
     * raised to 0. For example, an unknown stage string selects index 0, the kindergarten grades.
     */
    private fun restoreSelection() {
        selectedStage = intent.getStringExtra("params_key_stage")
        selectedGrade = intent.getStringExtra("params_key_grade")
        selectedClass = intent.getStringExtra("params_key_class")
        if (TextUtils.isEmpty(selectedStage) && TextUtils.isEmpty(selectedStage) && TextUtils.isEmpty(selectedStage)) {
            setupViews(0, 0, 0)
        } else {
            // An empty grade becomes the not_selected text so that indexOf can match that option
            // if the list has one; selectGrade turns it back into null.
            selectedGrade = if (TextUtils.isEmpty(selectedGrade)) {
                getString(R.string.not_selected)
            } else {
                selectedGrade
            }
            selectedClass = if (TextUtils.isEmpty(selectedClass)) {
                getString(R.string.not_selected)
            } else {
                selectedClass
            }
            val index = stageList.indexOf(selectedStage).coerceAtLeast(0)
            // Here the grade adapter does not exist yet, so the class list is picked from the
            // grade index directly, the same way classListForGrade does later.
            gradeList = gradeListForStage(index)
            val index1 = gradeList.indexOf(selectedGrade).coerceAtLeast(0)
            // This mirrors classListForGrade: for a grade list of four entries, index 3 picks
            // noClassList and indexes 0 to 2 pick classNoList.
            classList = if (index1 == gradeList.size - 1) noClassList else classNoList
            val index2 = classList.indexOf(selectedClass).coerceAtLeast(0)
            setupViews(index, index1, index2)
        }
    }
    /**
     * The title buttons, list backgrounds, layout managers and adapters are built first, and the
     * selection is then replayed from the given indexes.
     */
    private fun setupViews(stageIndex: Int, gradeIndex: Int, classIndex: Int){
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.class_real_belong)
        // The current picks are returned under the result code 4001, and a pick left at
        // not_selected is returned as null.
        findViewById<TitleView>(R.id.title_view).setRightTextBtn(R.string.confirm) {
            val intent = Intent()
            intent.putExtra("result_key_stage", selectedStage)
            intent.putExtra("result_key_grade", selectedGrade)
            intent.putExtra("result_key_class", selectedClass)
            setResult(4001, intent)
            finish()
        }
        findViewById<TitleView>(R.id.title_view).setLeftTextBtn(R.string.common_cancel) { view ->
            EventDispatcher.trackViewClick(view)
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_stage).setBackgroundColor(
            SkinResources.getProvider().getColor(R.color.com_base_bg_color))
        findViewById<RecyclerView>(R.id.rv_grade).setBackgroundColor(
            SkinResources.getProvider().getColor(R.color.com_layer_bg_color))
        findViewById<RecyclerView>(R.id.rv_class).setBackgroundColor(
            SkinResources.getProvider().getColor(R.color.com_search_bg_color))

        // LayoutManager
        val stagelm = LinearLayoutManager(this)
        stagelm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_stage).layoutManager = stagelm
        val gradelm = LinearLayoutManager(this)
        gradelm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_grade).layoutManager = gradelm
        val classlm = LinearLayoutManager(this)
        classlm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_class).layoutManager = classlm

        // Adapter
        stageAdapter = ClassSetAdapter(toOptionItems(stageList))
        stageAdapter!!.setStyle(1)
        stageAdapter!!.setOnItemClickListener {
            selectStage(it)
        }
        gradeAdapter = ClassSetAdapter(toOptionItems(gradeList))
        gradeAdapter!!.setStyle(2)
        gradeAdapter!!.setOnItemClickListener {
            selectGrade(it)
        }
        classAdapter = ClassSetAdapter(toOptionItems(classList))
        classAdapter!!.setStyle(0)
        classAdapter!!.setOnItemClickListener {
            selectClass(it)
        }
        findViewById<RecyclerView>(R.id.rv_stage).adapter = stageAdapter
        findViewById<RecyclerView>(R.id.rv_grade).adapter = gradeAdapter
        findViewById<RecyclerView>(R.id.rv_class).adapter = classAdapter

        // click callback
        selectStage(stageIndex)
        selectGrade(gradeIndex)
        selectClass(classIndex)
        // auto scroll
        findViewById<RecyclerView>(R.id.rv_class).scrollToPosition(classIndex)
    }

    private fun selectStage(stageIndex: Int) {
        var index = stageIndex
        // An index of -1 falls back to the first stage.
        if(index == -1){
            index = 0
        }
        selectedStage = stageAdapter?.data?.get(index)?.content
        stageAdapter?.selectItem(index)
        // The grade adapter gets fresh unselected items for the new stage, and selectGrade(0) then
        // resets the grade and class lists below it.
        gradeAdapter?.replaceData(toOptionItems(gradeListForStage(index)))
        selectGrade(0)
    }

    private fun selectGrade(gradeIndex: Int) {
        val grade = gradeAdapter?.data?.get(gradeIndex)?.content
        // The grade is read from the adapter's items rather than from gradeList, so it follows
        // whatever selectStage last loaded.
        selectedGrade = if (getString(R.string.not_selected) == grade) {
            null
        } else {
            grade
        }
        gradeAdapter?.selectItem(gradeIndex)
        // update class
        classList = classListForGrade(gradeIndex)
        classAdapter?.replaceData(toOptionItems(classList))
        selectClass(0)
    }

    private fun selectClass(classIndex: Int) {
        // classList is an ArrayList, so an index outside its range throws
        // IndexOutOfBoundsException.
        val aClass = classList[classIndex]
        selectedClass = if (getString(R.string.not_selected) == aClass) {
            null
        } else {
            aClass
        }
        classAdapter?.selectItem(classIndex)
    }

    /**
     * Indexes 0 to 4 map to fixed stage lists, and any other value, including a negative one,
     * gives otherList.
     */
    private fun gradeListForStage(stageIndex: Int): ArrayList<String> {
        return when (stageIndex) {
            0 -> kindergartenGradeList
            1 -> primarySchoolList
            2 -> middleSchoolList
            3 -> highSchoolList
            4 -> collegeList
            else -> otherList
        }
    }

    private fun classListForGrade(gradeIndex: Int): ArrayList<String> {
        // The decision uses the grade adapter's current item count. When the adapter is null or
        // empty, the result is classNoList.
        val data = gradeAdapter?.data
        // the last grade option switches to the no-class list
        return if (null == data || data.size < 1 || gradeIndex != data.size - 1) {
            classNoList
        } else noClassList
    }


    /**
     * Every item starts unselected, and the highlight is applied afterwards through selectItem.
     */
    private fun toOptionItems(list: ArrayList<String>): ArrayList<ClassSelectionBean> {
        val result: ArrayList<ClassSelectionBean> = ArrayList()
        for (s in list) {
            val item = ClassSelectionBean()
            item.content = s
            item.isSelected = false
            result.add(item)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, stage: String, grade: String, classNo: String) {
            val intent = Intent(activity, SetRealClassActivity::class.java)
            intent.putExtra("params_key_stage", stage)
            intent.putExtra("params_key_grade", grade)
            intent.putExtra("params_key_class", classNo)
            activity.startActivityForResult(intent, 4000)
        }
    }
}
