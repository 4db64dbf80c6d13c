/*
 * Shows one student's oral calculation result in one of two modes: a single result loaded by id
 * through UserOralCalculateDetailFragment, or a pager over a passed list of results starting at a
 * given position. The launch role decides whether the two-page newbie guide is offered, and only
 * the admin and manager roles get it. The activity also acts as the detail fragment's join-item
 * listener, turning the selected item's counts into the title text.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.lifecircle.LifeCycleOwner
import com.ixravel.core.lifecircle.LifecycleObserver
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import com.ixravel.logic.model.oralcalculation.ResultView
import kotlinx.android.synthetic.main.activity_user_oral_calculate_detail.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.UserOralCalculateDetailFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.UserOralCalculatePagerFragment
import org.ixnozo.blackboard.android.features.xp.helper.XpHookObserver

class UserOralCalculateDetailActivity : BaseActivity(), UserOralCalculateDetailFragment.OnJoinItemSelectedListener {
    companion object Launcher {
        private const val EXTRA_RESULT_ID = "result_id"
        private const val KEY_ROLE = "role"
        private const val KEY_RESULT_LIST = "result_list"
        private const val KEY_POSITION = "start_position"
        private const val KEY_TAL_IMAGE_ID = "tal_image_id"

        /**
         * 启动拍照口算学生个人成绩界面
         */
        fun start(
            context: Context,
            resultId: String, role: Classroom.Role, talImageId: String?
        ) {
            val intent = Intent(context, UserOralCalculateDetailActivity::class.java)
            intent.putExtra(EXTRA_RESULT_ID, resultId)
            intent.putExtra(KEY_TAL_IMAGE_ID, talImageId)
            intent.putExtra(KEY_ROLE, role)
            context.startActivity(intent)
        }

        /**
         * @param position 首先显示的结果
         */
        fun startWithResults(
            context: Context, resultList: List<ResultView>, role: Classroom.Role,
            position: Int =0, talImageId: String? = ""
        ) {
            val intent = Intent(context, UserOralCalculateDetailActivity::class.java)
            val temp = ArrayList<ResultView>()
            // Copied into an ArrayList because putExtra needs a Serializable value, and the
            // incoming List type does not guarantee one.
            temp.addAll(resultList)
            intent.putExtra(KEY_RESULT_LIST, temp)
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_TAL_IMAGE_ID, talImageId)
            intent.putExtra(KEY_ROLE, role)
            context.startActivity(intent)
        }
    }

    private var fragment: Fragment? = null
    private val lifecycleHelper: XpHookObserver = XpHookObserver(this, this)
    private fun setTitle(title: String) {
        title_view.setTitleText(title)
    }

    override fun onCreate(bundle: Bundle?) {
        // Added before super.onCreate, so the observer is already attached when the base class's
        // creation runs.
        lifeCycle.addObserver(lifecycleHelper)
        super.onCreate(bundle)
    }

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_user_oral_calculate_detail)
        // A missing or wrong-type role falls back to COMMON, which shows no guide.
        val role = intent.getSerializableExtra(KEY_ROLE) as? Classroom.Role ?: Classroom.Role.COMMON
        val showGuide = role == Classroom.Role.ADMIN || role == Classroom.Role.MANAGER
        // A result list in the extras selects pager mode, which ignores the result id and does not
        // receive the guide flag. Otherwise the single-result fragment is built from the id.
        fragment = if (intent.getSerializableExtra(KEY_RESULT_LIST) != null) {
            val resultList: ArrayList<ResultView> =
                intent.getSerializableExtra(KEY_RESULT_LIST) as ArrayList<ResultView>
            UserOralCalculatePagerFragment.create(
                resultList,
                intent.getIntExtra(KEY_POSITION, 0),
                intent.getStringExtra(KEY_TAL_IMAGE_ID))
        } else {
            val resultId = intent.getStringExtra(EXTRA_RESULT_ID)
            UserOralCalculateDetailFragment.newInstance(
                resultId,
                intent.getStringExtra(KEY_TAL_IMAGE_ID),
                showGuide)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment!!,  "user_oral_calculate_detail").commit()
        // The guide is requested right after commit, which only schedules the transaction, so the
        // fragment may not be on screen yet.
        if (showGuide) {
            showGuide()
        }

        val myself = Myself.get()
        if (myself.isTeacher) {
            title_view.setBackBtnPadding(R.string.teacher_back_20125_1)
        }
        title_view.showBackBtn().setBackBtnOnClick { finish() }
    }
    /**
     * 显示拍照口算详情页引导页
     */
    private fun showGuide() {
        val builder = NewbieGuide.with(this)
        builder.addGuidePage(
            GuidePage.newInstance()
                .setLayoutRes(R.layout.view_1st_user_oral_calculate_datail_guide)
                .setEverywhereCancelable(true))
        builder.addGuidePage(
            GuidePage.newInstance()
                .setLayoutRes(R.layout.view_2nd_user_oral_calculate_datail_guide)
                .setEverywhereCancelable(true))
        // 只显示一次
        builder.setShowCounts(1)
        // 设置标记
        builder.setLabel("user-oral-calculate-detail-guide")
        // With alwaysShow false, the show count stored under the label applies, so after one
        // display the guide pages are not shown again for this label.
        builder.alwaysShow(false)
        builder.show()
    }

    /**
     * questionCnt 20 and rightCnt 17 give 3 incorrect, so the title uses the analysis text with 20
     * and 3. With rightCnt 20 the count is 0, and the all-right text with 20 is used. A zero or
     * negative difference both take the all-right branch.
     */
    override fun onJoinItemSelected(item: ResultJoinItem) {
        val totalNum = item.questionCnt
        val incorrectNum = item.questionCnt - item.rightCnt
        setTitle(
            if (incorrectNum > 0) getString(
                R.string.oral_calculate_exercise_analyze_text,
                totalNum,
                incorrectNum
            ) else getString(R.string.oral_calculate_exercise_all_right, totalNum))
    }
}
