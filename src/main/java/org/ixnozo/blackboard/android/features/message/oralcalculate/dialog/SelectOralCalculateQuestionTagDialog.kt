/*
 * Shows a bottom-anchored dialog where the user picks one grade, one semester and one textbook
 * version, each group laid out as a three-column grid inside a vertical list. loadTagOptions fills
 * the three item lists from the server response and then shows the dialog. Showing it runs
 * onCreate, which calls readArguments to mark the passed-in names, or defaults, against those
 * filled lists, so the lists must be loaded before the dialog is created. Taps update the selected
 * fields and the cross-group enable flags, and confirm hands the three selections to the listener,
 * the textbook cache and the statistics tracker.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.view.dialog.module.GridItemBean
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.model.oralcalculation.OralGradeResponse
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.QuestionTagTempData
import org.ixnozo.blackboard.android.R

class SelectOralCalculateQuestionTagDialog : BaseDialogFragment() {

    /**
     * Set directly on the instance rather than stored in the arguments bundle, which carries only
     * the three names.
     */
    private var listener: SelectionListener? = null

    private val gradeItems = arrayListOf<QuestionTagItem>()
    private val semesterItems = arrayListOf<QuestionTagItem>()
    /**
     * Each group's list holds its items in server order; the first enabled item is the default
     * when nothing matching was passed in.
     */
    private val textBookItems = arrayListOf<QuestionTagItem>()

    /**
     * Each one points at an object inside its matching list, so changing isChecked through it also
     * changes what the grid draws on the next bind.
     */
    private var selectedGrade: QuestionTagItem? = null
    private var selectedSemester: QuestionTagItem? = null
    private var selectedTextBook: QuestionTagItem? = null

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFragment)
        readArguments()
    }

    /**
     * Items are appended only inside the callback, and each group stops the chain when its list is
     * null or empty. For example, with grades and terms present but no presses, the dialog is
     * never shown. The subscription is handed to the activity's disposables.
     */
    fun loadTagOptions(activity: BaseActivity) {
        val disposable = OralCalculationFacade.get().loadGradePressConfig()
            .subscribe(object : ValueListener.ValueListenerBase<OralGradeResponse>() {
                override fun onValue(value: OralGradeResponse) {
                    value.grades
                        ?.takeIf { it.isNotEmpty() }
                        ?.forEach { gradeItems.add(QuestionTagItem(it)) }
                        ?: return

                    value.terms
                        ?.takeIf { it.isNotEmpty() }
                        ?.forEach { semesterItems.add(QuestionTagItem(it)) }
                        ?: return

                    value.presses
                        ?.takeIf { it.isNotEmpty() }
                        ?.forEach { textBookItems.add(QuestionTagItem(it)) }
                        ?: return

                    showDialog(activity.supportFragmentManager)
                }
            })

        activity.addDisposable(disposable)
    }

    private fun readArguments() {
        // A null or empty argument becomes null, so it matches no item and the group falls back to
        // its first enabled item.
        val gradeName = arguments?.getString(KEY_GRADE).takeIf { StringUtils.isNotEmpty(it) }
        val semesterName = arguments?.getString(KEY_SEMESTER).takeIf { StringUtils.isNotEmpty(it) }
        val textBookVersionName = arguments?.getString(KEY_TEXT_BOOK_VERSION).takeIf { StringUtils.isNotEmpty(it) }

        // Names are compared exactly, so a null argument matches nothing. If two items share the
        // matching name, both are checked and the later one becomes selectedGrade.
        gradeItems.forEach {
            it.isChecked = it.name == gradeName

            if (it.isChecked) {
                selectedGrade = it
            }
        }

        semesterItems.forEach {
            it.isChecked = it.name == semesterName

            if (it.isChecked) {
                selectedSemester = it
            }
        }

        textBookItems.forEach {
            it.isChecked = it.name == textBookVersionName

            if (it.isChecked) {
                selectedTextBook = it
            }
        }

        // "六年级" and "沪教版" are mutually exclusive: when one is selected, the other is disabled.
        // This check is repeated in the fallback below, so a default skips a disabled item and
        // disables its counterpart.
        if (selectedGrade?.name == "六年级") {
            textBookItems.filter { it.name == "沪教版" }.firstOrNull()?.isEnable = false
        }

        if (selectedTextBook?.name == "沪教版") {
            gradeItems.filter { it.name == "六年级" }.firstOrNull()?.isEnable = false
        }


        //未设置的情况下，选择第一个项目
        if (selectedGrade == null) {
            // An enabled item is preferred, and the first item is used only when none is enabled.
            // At this point the only grade that can be disabled is "六年级", so the default skips it
            // when "沪教版" was passed in.
            selectedGrade = gradeItems.firstOrNull { it.isEnable } ?: gradeItems.firstOrNull()
            selectedGrade?.isChecked = true
            if (selectedGrade?.name == "六年级") {
                textBookItems.filter { it.name == "沪教版" }.firstOrNull()?.isEnable = false
            }
        }

        if (selectedSemester == null) {
            // Semesters have no enable rule, so the first item is taken as is.
            selectedSemester = semesterItems.firstOrNull()
            selectedSemester?.isChecked = true
        }


        if (selectedTextBook == null) {
            selectedTextBook = textBookItems.firstOrNull { it.isEnable } ?: textBookItems.firstOrNull()
            selectedTextBook?.isChecked = true
            if (selectedTextBook?.name == "沪教版") {
                gradeItems.filter { it.name == "六年级" }.firstOrNull()?.isEnable = false
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Pins the window to the bottom edge at full width with content height. ColorDrawable(0)
        // is fully transparent, so only the inflated layout is visible.
        dialog?.window?.run {
            val layoutParams = attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            attributes = layoutParams
            setBackgroundDrawable(ColorDrawable(0))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_oral_calculate_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setupViews()
    }

    private fun setupViews() {
        //设置Recycler View
        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(context)
            adapter = GroupAdapter(createGroupList())
        }


        //关闭
        requireView().findViewById<RelativeLayout>(R.id.rl_close).setOnClickListener {
            onBackPressed()
        }


        //确定
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // Each selection is normally set by readArguments once the lists are non-empty. These
            // checks stop the non-null assertions below from running if one is still missing.
            if (selectedGrade == null) {
                return@setOnClickListener
            }

            if (selectedSemester == null) {
                return@setOnClickListener
            }

            if (selectedTextBook == null) {
                return@setOnClickListener
            }

            // The listener is called before the settings are cached and tracked, so it receives
            // the same three item objects that are saved afterwards.
            listener?.onConfirmed(selectedGrade!!, selectedSemester!!, selectedTextBook!!)

            //应用教材设置
            CacheManager.getInstance().saveTextbookSettings(
                selectedGrade!!.name,
                selectedSemester!!.name,
                selectedTextBook!!.name
            )

            //postData三个选择项到埋点后台
            StatisticTracker.track(
                null,
                null,
                QuestionTagTempData(
                    selectedGrade!!.name,
                    selectedSemester!!.name,
                    selectedTextBook!!.name
                )
            )

            onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Runs on every destroy, whether the user confirmed or closed the dialog, so onDismissed
        // is not a cancel-only signal.
        listener?.onDismissed()

        super.onDestroy()
    }

    /**
     * The groups are added in the order grade, semester, textbook version. They pass the live
     * lists rather than copies, so isChecked and isEnable changes from clicks show up when the
     * adapters refresh.
     */
    private fun createGroupList(): MutableList<QuestionTagGroup> = mutableListOf<QuestionTagGroup>().apply {
        add(QuestionTagGroup(QuestionTagGroup.TYPE_GRADE, getString(R.string.grade_tag_title), gradeItems))
        add(QuestionTagGroup(QuestionTagGroup.TYPE_SEMESTER, getString(R.string.semester_tag_title), semesterItems))
        add(QuestionTagGroup(QuestionTagGroup.TYPE_TB_VERSION, getString(R.string.text_book_version_tag_title), textBookItems))
    }



    companion object {
        const val KEY_GRADE = "grade"
        const val KEY_SEMESTER = "semester"
        const val KEY_TEXT_BOOK_VERSION = "text_book_version"

        /**
         * Creates the dialog with the listener and the three preselected names. A null or empty
         * name makes readArguments fall back to a default item.
         */
        fun newInstance(
            listener: SelectionListener,
            gradeName: String?,
            semesterName: String?,
            textBookVersionName: String?
        ): SelectOralCalculateQuestionTagDialog {

            return SelectOralCalculateQuestionTagDialog().apply {
                setSelectionListener(listener)
                arguments = Bundle().apply {
                    putString(KEY_GRADE, gradeName)
                    putString(KEY_SEMESTER, semesterName)
                    putString(KEY_TEXT_BOOK_VERSION, textBookVersionName)
                }
            }
        }
    }

    interface SelectionListener {
        fun onDismissed() {}

        fun onConfirmed(
            grade: ItemBean,
            semester: ItemBean,
            textBookVersion: ItemBean
        )
    }

    /**
     * type tells ItemClickListener which selection field and which cross-group rule a tap affects.
     */
    data class QuestionTagGroup(val type: Int, override var groupTitle: String, override var itemChildList: List<ItemBean>) :
        GridItemBean(groupTitle, itemChildList) {

        companion object {
            const val TYPE_GRADE = 1
            const val TYPE_SEMESTER = 2
            const val TYPE_TB_VERSION = 3
        }

    }

    /**
     * Being a data class, equality compares name, isChecked and isEnable, and click handling
     * relies on this when it compares against the current selection.
     */
    data class QuestionTagItem(override var name: String, override var isChecked: Boolean = false, var isEnable: Boolean = true) : ItemBean(name, isChecked)


    inner class GroupAdapter(dataList: List<QuestionTagGroup>)
        : BaseQuickAdapter<QuestionTagGroup, BaseViewHolder>(R.layout.item_grid, dataList) {

        override fun convert(holder: BaseViewHolder?, item: QuestionTagGroup?) {
            holder?.let {
                val stage = it.getView<TextView>(R.id.tv_grade_state)
                val itemRecyclerView = it.getView<RecyclerView>(R.id.item_recycler_view)
                // A fresh three-column grid manager is set on every bind of the group row.
                itemRecyclerView.layoutManager = GridLayoutManager(it.itemView.context, 3)

                item?.let { group ->
                    stage.text = group.groupTitle
                    // The cast holds because createGroupList passes only the QuestionTagItem
                    // lists.
                    @Suppress("UNCHECKED_CAST")
                    itemRecyclerView.adapter = ItemAdapter(group.itemChildList as List<QuestionTagItem>, group.type)
                }
            }
        }

    }

    inner class ItemAdapter(dataList: List<QuestionTagItem>, private val groupType: Int)
        : BaseQuickAdapter<QuestionTagItem, BaseViewHolder>(R.layout.item_grid_child, dataList) {

        /**
         * A disabled item is drawn disabled and its whole row view is disabled too, and a disabled
         * Android view does not deliver clicks, so an excluded option cannot be tapped.
         */
        override fun convert(helper: BaseViewHolder?, item: QuestionTagItem?) {
            helper?.getView<TextView>(R.id.tv_grade_item)
                ?.apply {
                    text = item?.name ?: ""
                    isSelected = item?.isChecked ?: false
                    isEnabled = item?.isEnable ?: false
                    helper.itemView.isEnabled = item?.isEnable ?: false
                }

            // The tag is how ItemClickListener finds which item was tapped.
            helper?.itemView?.tag = item

            // Passing this adapter lets a tap that does not affect another group refresh only its
            // own grid.
            helper?.itemView?.setOnClickListener(ItemClickListener(this, groupType))
        }

    }

    inner class ItemClickListener(private val adapter: RecyclerView.Adapter<BaseViewHolder>, private val groupType: Int) : View.OnClickListener {

        /**
         * Moves the selection within one group and keeps the "六年级"/"沪教版" exclusion in step. It
         * then refreshes either the whole list or just the tapped grid.
         */
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)

            val item = v?.tag as? QuestionTagItem

            // This is set before the early return. Tapping the current selection leaves it checked
            // and changes nothing else.
            item?.isChecked = true

            var groupStateChanged = false

            when (groupType) {
                QuestionTagGroup.TYPE_GRADE -> {
                    // Equality is structural here, so another item with the same name and flags
                    // also counts as the current selection.
                    if (selectedGrade == item) {
                        return
                    }

                    // For example, with "六年级" selected, tapping another grade sets "沪教版" enabled
                    // and yields true, because the textbook grid must redraw. Moving between two
                    // other grades keeps "沪教版" enabled and yields false.
                    groupStateChanged = if (selectedGrade == null) {
                        false
                    } else {
                        textBookItems.filter { it.name == "沪教版" }.firstOrNull()?.isEnable = item?.name != "六年级"

                        (selectedGrade!!.name != "六年级" && item?.name == "六年级") ||
                            (selectedGrade!!.name == "六年级" && item?.name != "六年级")
                    }

                    // The previous item is unchecked before the field moves, so only one item per
                    // group stays checked.
                    selectedGrade?.isChecked = false
                    selectedGrade = item
                }

                QuestionTagGroup.TYPE_SEMESTER -> {
                    if (selectedSemester == item) {
                        return
                    }

                    selectedSemester?.isChecked = false
                    selectedSemester = item
                }

                QuestionTagGroup.TYPE_TB_VERSION -> {
                    if (selectedTextBook == item) {
                        return
                    }

                    groupStateChanged = if (selectedTextBook == null) {
                        false
                    } else {
                        // This mirrors the grade branch. Picking "沪教版" disables "六年级", and leaving
                        // it enables "六年级" again.
                        gradeItems.filter { it.name == "六年级" }.firstOrNull()?.isEnable = item?.name != "沪教版"

                        (selectedTextBook!!.name != "沪教版" && item?.name == "沪教版") ||
                            (selectedTextBook!!.name == "沪教版" && item?.name != "沪教版")
                    }

                    selectedTextBook?.isChecked = false
                    selectedTextBook = item
                }
            }


            // When the other group's enable state flipped, the outer adapter is rebound so both
            // grids redraw. Otherwise only the tapped grid is refreshed.
            if (groupStateChanged) {
                requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
                    adapter?.notifyDataSetChanged()
                }
            } else {
                adapter.notifyDataSetChanged()
            }
        }

    }

}
