/*
 * Builds option lists for grade, subject and section pickers from string-array resources, checking
 * the entry that equals the current selection. buildGradeItems groups grade items under each
 * school stage label through buildOptionList. getSubjectItems picks a subject array by matching
 * the stage label and turns it into items with buildSubjectItems. buildSectionItems maps
 * SectionConfig keys straight to items.
 */
package org.ixnozo.blackboard.android.utils

import com.common.module.region.DensityUtils
import com.common.module.view.dialog.module.GridItemBean
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.logic.model.homework.SectionConfig
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication

object SchoolOptionUtils {

    @JvmStatic
    fun buildGradeItems(currentGrade: String = ""): ArrayList<GridItemBean> {
        val mGridItems = ArrayList<GridItemBean>()
        val resources = MainApplication.getAppInstance().resources
        val optionStage = resources.getStringArray(R.array.school_stage)
        // The stage's position decides its grade array. Positions 0–5 map to fixed arrays, and any
        // stage past index 5 is left out of the result.
        for (i in optionStage.indices) {
            when (i) {
                0 -> {
                    val kindergartenGrade = resources.getStringArray(R.array.kindergarten_grade)
                    mGridItems.add(GridItemBean(optionStage[i], buildOptionList(kindergartenGrade, false, currentGrade)))
                }
                1 -> {
                    val primarySchoolGrade = resources.getStringArray(R.array.primary_school_grade)
                    mGridItems.add(GridItemBean(optionStage[i], buildOptionList(primarySchoolGrade, false, currentGrade)))
                }
                2 -> {
                    val middleSchoolGrade = resources.getStringArray(R.array.middle_school_grade)
                    mGridItems.add(GridItemBean(optionStage[i], buildOptionList(middleSchoolGrade, false, currentGrade)))
                }
                3 -> {
                    val highSchoolGrade = resources.getStringArray(R.array.high_school_grade)
                    mGridItems.add(GridItemBean(optionStage[i], buildOptionList(highSchoolGrade, false, currentGrade)))
                }
                4 -> {
                    val collegeGrade = resources.getStringArray(R.array.college_grade)
                    mGridItems.add(GridItemBean(optionStage[i], buildOptionList(collegeGrade, false, currentGrade)))
                }
                5 -> {
                    val otherGradeWithOption = resources.getStringArray(R.array.other_grade_with_option)
                    // Only this last stage keeps the final array entry; every other stage drops it
                    // in buildOptionList.
                    mGridItems.add(GridItemBean(optionStage[i], buildOptionList(otherGradeWithOption, true, currentGrade)))
                }
            }
        }
        return mGridItems
    }

    private fun buildOptionList(options: Array<String>, containsNeedTeacher: Boolean, currentGrade: String): ArrayList<ItemBean> {
        val mOptionItems = ArrayList<ItemBean>()
        // 不含额外选项时跳过最后一项
        val indexEnd = if (containsNeedTeacher) options.size else options.size - 1
        for (i in 0 until indexEnd) {
            val bean = ItemBean(options[i], false)
            // An empty currentGrade checks nothing. If the grade appears more than once in the
            // array, every copy is checked.
            if (currentGrade.isNotEmpty() && currentGrade == options[i]) {
                bean.isChecked = true
            }
            mOptionItems.add(bean)
        }
        return mOptionItems
    }

    @JvmStatic
    fun getSubjectItems(stage: String, currentSubject: String): ArrayList<ItemBean> {
        val resources = MainApplication.getAppInstance().resources
        val mOptionItems: ArrayList<ItemBean>
        // The stage is compared against localized label strings in order, and the first equal
        // label wins. A stage that equals none of them falls back to the full subject list.
        when (stage) {
            DensityUtils.getString(R.string.kindergarten) -> {
                // The spread copies the resource array into an ArrayList, the type
                // buildSubjectItems takes.
                val subjects = ArrayList(listOf(*resources.getStringArray(R.array.kindergarten_subject)))
                mOptionItems = buildSubjectItems(subjects, currentSubject)
            }
            DensityUtils.getString(R.string.primary_school) -> {
                val subjects = ArrayList(listOf(*resources.getStringArray(R.array.primary_school_subject)))
                mOptionItems = buildSubjectItems(subjects, currentSubject)
            }
            DensityUtils.getString(R.string.junior_high_school) -> {
                val subjects = ArrayList(listOf(*resources.getStringArray(R.array.middle_school_subject)))
                mOptionItems = buildSubjectItems(subjects, currentSubject)
            }
            DensityUtils.getString(R.string.high_school) -> {
                val subjects = ArrayList(listOf(*resources.getStringArray(R.array.high_school_subject)))
                mOptionItems = buildSubjectItems(subjects, currentSubject)
            }
            DensityUtils.getString(R.string.live_subject_stage) -> {
                val subjects = ArrayList(listOf(*resources.getStringArray(R.array.live_all_subject)))
                mOptionItems = buildSubjectItems(subjects, currentSubject)
            }
            else -> {
                val subjects = ArrayList(listOf(*resources.getStringArray(R.array.all_subject)))
                mOptionItems = buildSubjectItems(subjects, currentSubject)
            }
        }
        return mOptionItems
    }

    private fun buildSubjectItems(subjectList: ArrayList<String>, currentSubject: String): ArrayList<ItemBean> {
        val itemList = ArrayList<ItemBean>()
        for (item in subjectList) {
            val bean = ItemBean(item)
            // Unlike buildOptionList, there is no empty check here, so an empty currentSubject
            // would check an empty-string entry. Duplicate matches are all checked.
            if (currentSubject == item) {
                bean.isChecked = true
            }
            itemList.add(bean)
        }
        return itemList
    }

    @JvmStatic
    fun buildSectionItems(subjectList: List<SectionConfig>, current: String): List<ItemBean> {
        val itemList = ArrayList<ItemBean>()
        for (item in subjectList) {
            // An item is checked when its section key equals current. Every key is kept, in input
            // order, duplicates included.
            itemList.add(ItemBean(item.key, current == item.key))
        }
        return itemList
    }
}
