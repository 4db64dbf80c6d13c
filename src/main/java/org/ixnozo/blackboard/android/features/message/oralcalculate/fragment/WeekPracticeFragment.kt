/*
 * Shows a paged list of week-practice templates, filtered by a "grade·semester·version" title in
 * the list header. That title's text is the only filter state. It starts from the cached question
 * tag or a default string, the tag dialog rewrites it, and loadTemplates parses it for request
 * parameters. The first load, load-more and dialog confirmation all run loadTemplates, and each
 * non-empty response replaces the adapter data. Tapping a template records the click and opens its
 * preview.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.dialog.module.ItemBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.OralWeekPracticeResponse
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralPeriodPreviewActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.WeekPracticeAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SelectOralCalculateQuestionTagDialog
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.PopupHelper

/**
 * 周练习
 */
class WeekPracticeFragment : BaseFragment() {
    companion object Factory {
        fun create(): WeekPracticeFragment {
            return WeekPracticeFragment()
        }
    }

    /**
     * Created once per fragment instance and attached to the RecyclerView built in onCreateView.
     */
    val adapter = WeekPracticeAdapter()

    /**
     * Holds the lastTimestamp of the latest non-empty response and is reset to 0 when a refresh
     * layout is passed in.
     */
    private var lastTimestamp = 0L

    /**
     * Assigned in onCreateView. showDescriptionTip checks it, but loadTemplates reads it without a
     * check, so loadTemplates must run only after onCreateView.
     */
    private lateinit var titleView : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.week_practice_fragment_layout, container, false)
        val listView = contentView.findViewById<RecyclerView>(R.id.rv_content)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        adapter.setPracticeMode(true)
        // Load-more sends the same request, built from the current title text.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadTemplates()
            }
        },listView)
        // The header is inflated against a throwaway RelativeLayout so its layout params resolve
        // without being attached to it.
        val headerView = LayoutInflater.from(context).inflate(R.layout.week_practice_fragment_layout_head_view, RelativeLayout(context), false)
        val descIv = headerView.findViewById<View>(R.id.tv_select_title)
        adapter.addHeaderView(headerView)
        adapter.setListener(object : WeekPracticeAdapter.OnTemplateClickListener{
            override fun onClick( holder: BaseViewHolder?, template: OralCalculationTemplate?) {
                if (template != null) {
                    // A null template is ignored. Otherwise the click is reported to the facade
                    // before the preview opens.
                    OralCalculationFacade.getInstance().clickTemplate(template.id)
                    OralPeriodPreviewActivity.start(requireActivity(),template)
                }
            }
        })
        titleView = headerView.findViewById(R.id.tv_select_title)
        DbCacheManager.get().oralQuestionTag?.let {
            // For example, a cached tag with grade A, semester B and version C gives the title
            // "A·B·C", which loadTemplates can parse.
            titleView.text = "${it.grade}·${it.semester}·${it.tbVersion}"
        }?:let {
            titleView.text = getString(R.string.week_practice_def_title)
        }
        titleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventDispatcher.onViewClick(v)
                var titles = titleView.text.toString().split("·")
                // A full grade·semester·version title preselects the dialog's options; the default
                // title preselects none, so each group starts on its first option.
                if(titles.size < 3) {
                    titles = listOf("", "", "")
                }
                val dialog = SelectOralCalculateQuestionTagDialog.newInstance(object : SelectOralCalculateQuestionTagDialog.SelectionListener {
                    override fun onConfirmed(
                        grade: ItemBean,
                        semester: ItemBean,
                        tbVersion: ItemBean
                    ) {
                        // Rewriting the title changes what loadTemplates parses. No refresh layout
                        // is passed, so lastTimestamp is not reset here.
                        titleView.text = "${grade.name}·${semester.name}·${tbVersion.name}"
                        loadTemplates()
                    }
                },titles[0],titles[1],titles[2])
                // The dialog loads its options through the host activity, which must be a
                // BaseActivity or the cast throws.
                dialog.loadTagOptions(getActivity() as BaseActivity)
            }
        })
        // The first load runs only after titleView is assigned, because loadTemplates reads it.
        loadTemplates()
        return contentView
    }

    /**
     * 提示描述文字
     */
    fun showDescriptionTip(){
        if(::titleView.isInitialized){
            PopupHelper.showHintPopup(activity as Activity, titleView,  getString(R.string.oral_homepage_week_practice_desc))
        }
    }

    /**
     * 加载数据
     */
    fun loadTemplates(refreshLayout: SmartRefreshLayout? = null){
        if(refreshLayout != null){
            lastTimestamp = 0
        }
        // With fewer than three parts, as for a title the dialog code treats as default, no
        // request is sent and the list is left as it is.
        val titles = titleView.text.toString().split("·")
        if(titles.size < 3) {
            return
        }
        addDisposable(
            OralCalculationFacade.getInstance().loadTemplates(titles[2],titles[0]).subscribe(object : ValueListener.ValueListenerBase<OralWeekPracticeResponse>(){
                override fun onValue(value: OralWeekPracticeResponse?) {
                    handleResponse(value as OralWeekPracticeResponse?)
                }

                private fun handleResponse(resp : OralWeekPracticeResponse?){
                    // The refresh indicator is stopped on every value, including null.
                    refreshLayout?.finishRefresh()
                    resp?.let {
                        // An empty template list leaves both the adapter data and lastTimestamp
                        // unchanged. Otherwise the data is replaced and load-more stays enabled
                        // according to isHasMore.
                        if(it.templates.isNotEmpty()){
                            adapter.setNewDataWithLoadMore(it.templates,it.isHasMore)
                            lastTimestamp = it.lastTimestamp
                        }
                    }
                }
            })
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
