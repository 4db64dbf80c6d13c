/*
 * Shows one student's graded oral-calculation result: a ViewPager with one page per submission,
 * the sender's avatar and name, a time label, an "n of total" label and, for teachers, a praise
 * toggle. Data arrives either as a serialized ResultView in the arguments or is fetched by id
 * through OralCalculationFacade, and both paths end in bindData, which fills the views and selects
 * the page matching the tal_image_id argument. Every page selection refreshes the labels and
 * notifies the OnJoinItemSelectedListener that onAttach resolved. A touch listener shows an edge
 * toast to class admins and managers, and tapping a question opens a dialog of wrong answers.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import com.ixravel.logic.model.oralcalculation.ResultView
import kotlinx.android.synthetic.main.fragment_user_oral_calculate_detail.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ext.clickWithTrigger
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ResultPagerAdapter
import org.ixnozo.blackboard.android.ui.dialog.WrongQuestionDialog
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView

/**
 * 口算用户批改详情页面
 * 显示学生提交的口算批改结果，支持分页查看每次提交
 */
class UserOralCalculateDetailFragment : BaseFragment() {

    /**
     * Loaded result; null until the arguments or the network supply it, so every reader falls back
     * to an empty list or empty string.
     */
    private var result: ResultView? = null
    /**
     * Resolved in onAttach; stays null when neither the parent fragment nor the host context
     * implements the interface.
     */
    private var listener: OnJoinItemSelectedListener? = null
    /**
     * True only in the dragging state; settling and idle both clear it, so only finger-driven
     * drags can trigger edge hints.
     */
    private var scrolling: Boolean = false
    /**
     * Looked up from the result's classroomId; its role decides whether edge hints appear.
     */
    private var classroom: Classroom? = null
    private var isTeacher: Boolean = false
    /**
     * X of the previous move event in the current gesture; -1 means no reference point yet.
     */
    private var touchX: Int = -1
    /**
     * Limits the edge toast to once per gesture; reset on up or cancel.
     */
    private var canShowHint: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so it is set before onViewCreated can reach bindData.
        isTeacher = arguments?.getBoolean("is_teacher", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_user_oral_calculate_detail, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked first, so a nested fragment reports to its parent even
        // when the activity also implements the interface.
        if (parentFragment != null && parentFragment is OnJoinItemSelectedListener) {
            listener = requireParentFragment() as? OnJoinItemSelectedListener
        } else if (context is OnJoinItemSelectedListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewPager 页面切换监听
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            
            // Mirrors the tail of bindData so labels and listener stay in step for swipes;
            // position is zero-based, e.g. position 2 of 5 items passes 3 and 5 to the pager
            // label.
            override fun onPageSelected(position: Int) {
                val joinItems = result?.joinItems ?: ArrayList()
                if (joinItems.isEmpty()) return
                
                val item = joinItems[position]
                updateTimeLabel(item.createTime)
                updatePagerLabel(position + 1, joinItems.size)
                listener?.onJoinItemSelected(item)
            }
            
            override fun onPageScrollStateChanged(state: Int) {
                scrolling = state == ViewPager.SCROLL_STATE_DRAGGING
            }
        })

        // 班级管理员触摸事件监听 - 边界提示
        run {
            view_pager.setOnTouchListener { v, event ->
                if (classroom?.role != Classroom.Role.ADMIN && classroom?.role != Classroom.Role.MANAGER) return@setOnTouchListener false
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // Moves outside a drag are ignored; the first move of a drag only records
                        // the reference point.
                        if (!scrolling) return@setOnTouchListener false
                        
                        val x = event.x.toInt()
                        if (touchX == -1) {
                            touchX = x
                            return@setOnTouchListener false
                        }
                        
                        // Negative means the finger moved left, toward the next page; e.g. touchX
                        // 300 and x 280 give -20, which on the last page shows the "last result"
                        // toast.
                        val differX = x - touchX
                        // With no adapter the count falls back to 0, so the last index is -1 and
                        // never matches.
                        if (differX < 0 && view_pager.currentItem == (view_pager.adapter?.count ?: 0) - 1 && canShowHint) {
                            ToastHelper.ToastUtils.show(R.string.oral_calculate_last_result_hint)
                            canShowHint = false
                            // The reference point moves even after a toast, so the next delta is
                            // measured from here.
                            touchX = x
                            return@setOnTouchListener false
                        }
                        
                        if (differX > 0 && view_pager.currentItem == 0 && canShowHint) {
                            ToastHelper.ToastUtils.show(R.string.oral_calculate_first_result_hint)
                            canShowHint = false
                        }
                        touchX = x
                    }
                    
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        canShowHint = true
                        touchX = -1
                    }
                }
                // Always false, so the ViewPager still handles every event and the listener only
                // observes.
                false
            }
        }

        // 加载数据
        if (arguments?.getSerializable("result") != null) {
            result = arguments?.getSerializable("result") as? ResultView
            classroom = ClassroomFacade.getInstance().getClassroom(result?.classroomId ?: "", false)
            
            // 检查数据是否完整
            if (result?.joinItems?.isNullOrEmpty() == true || 
                result?.joinItems?.firstOrNull()?.questionImgs.isNullOrEmpty()) {
                this.loadResult(result?.id ?: "")
            } else {
                bindData()
            }
        } else {
            arguments?.getString("result_id")?.let { this.loadResult(it) }
        }
    }

    private fun updatePagerLabel(pages: Int, total: Int) {
        // requireView throws if this runs while the fragment has no view.
        requireView().findViewById<TextView>(R.id.tv_pager).text = getString(R.string.pager_number, pages, total)
    }

    private fun updateTimeLabel(createTime: Long) {
        requireView().findViewById<TextView>(R.id.tv_time).text = org.ixnozo.blackboard.android.utils.DateUtils.formatDateWithPattern(createTime, null)
    }

    private fun bindData() {
        val talImageId = arguments?.getString("tal_image_id")
        // Stays 0 when no tal_image_id is given or nothing matches; with duplicate ids the last
        // match wins.
        var selectedIndex = 0
        if (StringUtils.isNotEmpty(talImageId)) {
            result?.joinItems?.forEachIndexed { index, item ->
                if (item.talImageId == talImageId) {
                    selectedIndex = index
                }
            }
        }
        
        // 加载用户头像
        ImageLoader.getInstance().loadInFragmentWithPlaceholder(this, result?.sender?.avatar, R.drawable.img_people, requireView().findViewById<AvatarImageView>(R.id.iv_user))
        requireView().findViewById<TextView>(R.id.tv_name).text = result?.sender?.displayName ?: ""
        
        // 设置题目点击监听
        val joinItems = result?.joinItems ?: ArrayList()
        // A new adapter replaces any previous one on every bindData call, including after a
        // reload.
        val adapter = ResultPagerAdapter(joinItems)
        view_pager.adapter = adapter
        adapter.setQuestionClickListener(object : ResultPagerAdapter.QuestionClickListener {
            override fun onQuestionClick(questions: List<OralCalculationQuestion>, position: Int) {
                // The result is re-read at click time, and the image comes from the submission
                // currently on screen.
                val joinItems = result?.joinItems ?: ArrayList()
                val item = joinItems[view_pager.currentItem]
                val wrongQuestions = ArrayList<OralCalculationQuestion>()
                
                for (question in questions) {
                    if (question.answerResult == OralCalculationQuestion.AnswerResult.WRONG) {
                        wrongQuestions.add(question)
                    }
                }
                
                // No dialog opens when the tapped page has no wrong answers; position is passed
                // through unchanged.
                if (wrongQuestions.isNotEmpty()) {
                    WrongQuestionDialog.newInstance(item.imageUrl, wrongQuestions, position).showDialog(childFragmentManager)
                }
            }
        })
        
        if (joinItems.isNotEmpty()) {
            // Keeps the index valid even if the list changed under it.
            if (selectedIndex < 0 || selectedIndex >= joinItems.size) selectedIndex = 0
            // Labels and listener are then updated directly rather than relying on the page-change
            // callback for the first page.
            view_pager.setCurrentItem(selectedIndex, false)
            
            joinItems[selectedIndex]?.let { item ->
                updateTimeLabel(item.createTime)
                updatePagerLabel(selectedIndex + 1, joinItems.size)
                listener?.onJoinItemSelected(item)
            }
        }
        
        // 教师显示点赞功能
        if (isTeacher) {
            layout_praise.visibility = View.VISIBLE
            updatePraiseState(result?.isPraise ?: false)
            layout_praise.clickWithTrigger { togglePraise() }
        } else {
            layout_praise.visibility = View.GONE
        }
    }

    /**
     * Subscription is registered via addDisposable; on a value the result and classroom are
     * replaced and bindData runs again, so a null value binds empty data with a blank name.
     */
    private fun loadResult(resultId: String) {
        addDisposable(OralCalculationFacade.getInstance().loadResultDetail(resultId)
                .subscribe(object : ValueListener.Base<ResultView>() {
                    override fun onValue(value: ResultView?) {
                        handleResult(value as ResultView?)
                    }

                    fun handleResult(value: ResultView?) {
                        result = value
                        classroom = ClassroomFacade.getInstance().getClassroom(result?.classroomId ?: "", false)
                        bindData()
                    }
                }))
    }

    /**
     * 更新点赞状态显示
     */
    private fun updatePraiseState(isPraise: Boolean) {
        // The icon is resolved through the skin resources so it follows the active skin.
        val skinResources = SkinResources.getInstance()
        iv_praise.setImageDrawable(
            skinResources.getDrawable2(if (isPraise) R.drawable.icon_16px_thumb_pressed else R.drawable.icon_16px_thumb)
        )
        tv_praise.setText(if (isPraise) R.string.praised else R.string.praise)
    }

    /**
     * 切换点赞状态
     */
    private fun togglePraise() {
        val exerciseId = result?.exerciseId ?: ""
        val studentId = result?.sender?.id ?: ""
        
        // With either id missing nothing happens, not even the local toggle.
        if (exerciseId.isEmpty() || studentId.isEmpty()) return
        
        // The state is flipped and broadcast before the request is sent; the event carries the
        // same mutated ResultView.
        result?.let {
            it.isPraise = !it.isPraise
            updatePraiseState(it.isPraise)
            RxBusUtils.postEvent("UPDATE_ORAL_CALCULATE_PRAISE", it)
        }
        
        // The request is sent after the UI has already changed.
        addDisposable(OralCalculationFacade.getInstance().praiseSingle(exerciseId, studentId).subscribe(PraiseCallback()))
    }

    /**
     * 点赞回调
     */
    class PraiseCallback : ValueListener.Base<BooleanResponse>() {
        /**
         * Forwards the server reply to onPraiseResponse.
         */
        override fun onValue(data: BooleanResponse?) {
            onPraiseResponse(data as BooleanResponse?)
        }
        fun onPraiseResponse(data: BooleanResponse?) {}
    }

    /**
     * 提交记录选择回调接口
     */
    interface OnJoinItemSelectedListener {
        /**
         * Receives the submission now shown, both on the initial bind and on each page change.
         */
        fun onJoinItemSelected(resultJoinItem: ResultJoinItem)
    }

    companion object {

        /**
         * 创建详情页Fragment（通过ID加载）
         */
        fun newInstance(resultId: String, talImageId: String?, isTeacher: Boolean): UserOralCalculateDetailFragment {
            // Fetch path: bindData waits for loadResult; a null talImageId leaves the first page
            // selected.
            val fragment = UserOralCalculateDetailFragment()
            val args = Bundle().apply {
                putString("result_id", resultId)
                putString("tal_image_id", talImageId)
                putBoolean("is_teacher", isTeacher)
            }
            fragment.arguments = args
            return fragment
        }
        /**
         * 创建详情页Fragment（直接传递数据）
         */
        fun newInstanceWithResult(result: ResultView, talImageId: String?): UserOralCalculateDetailFragment {
            // Always opens in teacher mode; ResultView must be Serializable because it travels in
            // the arguments bundle.
            return UserOralCalculateDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("result", result)
                    putString("tal_image_id", talImageId)
                    putBoolean("is_teacher", true)
                }
            }
        }
    }
}
