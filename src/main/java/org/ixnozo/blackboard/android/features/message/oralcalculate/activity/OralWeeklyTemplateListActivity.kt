/*
 * Shows weekly oral-calculation practice templates filtered by a grade, term and publisher
 * selection, and opens a detail screen when one is tapped. The selection comes from the launch
 * extras, then the cached question tag, then the first options from the server, and it can be
 * changed in a selection dialog. Every path that completes a selection ends in applySelection
 * followed by loadTemplates. The three nullable filter fields are shared by the dialog, the title
 * text and the template request. Closing the dialog while any of them is empty finishes the
 * activity.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.dialog.module.ItemBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.OralWeekPracticeResponse
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import com.ixravel.logic.model.oralcalculation.OralGradeResponse
import kotlinx.android.synthetic.main.activity_oral_weekly_template_list.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.WeekPracticeAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SelectOralCalculateQuestionTagDialog
import org.ixnozo.blackboard.android.utils.AppPreferences

/**
 * 口算周练列表
 */
class OralWeeklyTemplateListActivity : BaseActivity() {

    companion object {
        /**
         * Empty strings mean "not given", because initData treats an empty extra as absent and
         * falls back to the cached tag. A non-empty pressExtra overwrites the "press" extra, so
         * launch(a, press = "X", pressExtra = "Y") delivers "Y".
         */
        fun launch(context: Activity, grade: String = "", term: String = "", press: String = "", pressExtra: String = "" ,requestCode: Int = Activity.RESULT_OK) {
            context.startActivityForResult(Intent(context, OralWeeklyTemplateListActivity::class.java).apply {
                putExtra("grade", grade)
                putExtra("term", term)
                putExtra("press", press)
                if (pressExtra.isNotEmpty()) putExtra("press", pressExtra)
            }, requestCode)
        }
    }

    /**
     * These are nullable because the intent extras, the cached tag and the server lists can all
     * yield null. They are read with !! only after an emptiness check.
     */
    private var grade: String? = "" //筛选的年级
    private var term: String? = "" //筛选的学期
    private var press: String? = "" //筛选的出版社

    /**
     * This same list is passed to the adapter in loadTemplates, so item-click positions index into
     * it directly.
     */
    private val templates = arrayListOf<OralCalculationTemplate>() //周练模板列表
    private val adapter: WeekPracticeAdapter = WeekPracticeAdapter() //适配器

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_oral_weekly_template_list)
        initViews()
        initData()
    }

    private fun initViews() {
        title_view.setTitleText(R.string.select_oral_week_exercise)
        title_view.showBackBtn().setBackBtnOnClick { finish() }
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler_view)
        // Two click routes reach startDetail: this one for the whole row by position, and the
        // adapter's own listener below, which skips a null template.
        adapter.setOnItemClickListener { _, _, position ->
            startDetail(templates[position])
        }
        adapter.setListener(object : WeekPracticeAdapter.OnTemplateClickListener {
            override fun onClick(holder: BaseViewHolder?, template: OralCalculationTemplate?) {
                if (template != null){
                    startDetail(template)
                }
            }
        })
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        /**
         * 刷新
         */
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            // Passing true makes loadTemplates stop the pull-to-refresh spinner when the request
            // ends.
            loadTemplates(true)
        })
        ll_search_view.setOnClickListener {
            onForeground()
        }
    }

    private fun startDetail(template: OralCalculationTemplate) = WeeklyTemplateDetailActivity.start(this, template)


    private fun initData() {
        val cacheManager = DbCacheManager.get()
        val tag = cacheManager.oralQuestionTag
        // Each value takes the intent extra when it is non-empty, otherwise the cached tag's
        // field. The three fall back independently, so a grade from the extra can be paired with a
        // cached term.
        grade = intent.getStringExtra("grade").takeIf { StringUtils.isNotEmpty(it) } ?: tag?.grade
        term = intent.getStringExtra("term").takeIf { StringUtils.isNotEmpty(it) } ?: tag?.semester
        press = intent.getStringExtra("press").takeIf { StringUtils.isNotEmpty(it) } ?: tag?.tbVersion

        val appPreferences = AppPreferences.getInstance()
        // The preference is cleared before the dialog opens, so the automatic prompt happens only
        // once across launches.
        if (appPreferences.showOralQuestionTagDialog){
            appPreferences.showOralQuestionTagDialog = false
            onForeground()
        }
        // If any filter is still empty, the server's option lists fill them in. Otherwise the
        // selection is shown, loaded and saved to the cache. Only this branch calls
        // saveTextbookSettings, and choices made in the dialog are not saved here.
        if (StringUtils.isEmpty(grade) || StringUtils.isEmpty(term) || StringUtils.isEmpty(press)){
            loadGradeOptions()
        } else {
            applySelection(grade!!, term!!, press!!)

            loadTemplates(false)

            DbCacheManager.get().saveTextbookSettings(grade!!, term!!, press!!)
        }
    }

    private fun applySelection(gradeName: String, termName: String, pressName: String) {
        grade = gradeName
        term = termName
        press = pressName

        // Joins the three values with a middle dot, so "A", "B" and "C" become "A·B·C".
        tv_select_title.text = "${grade}·${term}·${press}"
    }

    private fun rotateSwitchIcon(clockwise: Boolean) {
        iv_switch.rotation = if (clockwise) 180f else 0f
    }

    private fun loadGradeOptions() {
        val facade = OralCalculationFacade.get()
        addDisposable(facade.loadGradePressConfig().subscribe(object : ValueListener.ValueListenerBase<OralGradeResponse>() {
            override fun onValue(value: OralGradeResponse) {
                // Takes the first entry of each list. An empty or null list leaves that filter
                // null, and then nothing is shown or loaded.
                grade = value.grades?.takeIf { it.isNotEmpty() }?.first()
                term = value.terms?.takeIf { it.isNotEmpty() }?.first()
                press = value.presses?.takeIf { it.isNotEmpty() }?.first()

                if (StringUtils.isNotEmpty(grade) && StringUtils.isNotEmpty(term) && StringUtils.isNotEmpty(press)) {
                    applySelection(grade!!, term!!, press!!)
                    loadTemplates(false)
                }
            }
        }))
    }

    private fun onForeground() {
        rotateSwitchIcon(clockwise = true)
        SelectOralCalculateQuestionTagDialog.newInstance(object : SelectOralCalculateQuestionTagDialog.SelectionListener {
            override fun onConfirmed(grade: ItemBean, semester: ItemBean, tbVersion: ItemBean) {
                applySelection(grade.name, semester.name, tbVersion.name)

                loadTemplates(false)

                rotateSwitchIcon(clockwise = false)
            }

            override fun onDismissed() {
                super.onDismissed()
                rotateSwitchIcon(clockwise = false)

                // If any filter is still empty when the dialog closes, there is nothing to list,
                // so the screen closes.
                if (StringUtils.isEmpty(grade) || StringUtils.isEmpty(term) || StringUtils.isEmpty(press)){
                    finish()
                }
            }
        }, grade, term, press)
                .loadTagOptions(activity = this)

    }

    /**
     * 并非每一次都会刷新页面，有时只是重新加载数据
     * Template：口算周练模板
     */
    private fun loadTemplates(refresh: Boolean) {
        // Only press and grade are sent, so term changes the header but not this request.
        addDisposable(OralCalculationFacade.get().loadTemplates(press, grade).subscribe(object : ValueListener.ValueListenerBase<OralWeekPracticeResponse?>() {
            override fun onValue(response: OralWeekPracticeResponse?) {
                if (refresh) smartRefreshLayout?.finishRefresh()
                val newTemplates = response?.templates
                // A null response or null template list leaves the current list unchanged.
                // Otherwise the list is replaced wholesale.
                if (response != null && newTemplates != null) {
                    templates.clear()
                    templates.addAll(newTemplates)
                    adapter.setNewData(templates)
                }
            }

            override fun onError(throwable: Throwable) {
                // The spinner is stopped before the base error handler runs, so a failed
                // pull-to-refresh doesn't keep spinning.
                if (refresh) smartRefreshLayout?.finishRefresh()
                super.onError(throwable)
            }
        }))
    }

}
