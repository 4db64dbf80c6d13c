/*
 * Adds a message-template picker to the release bottom bar. The panel is built on first request
 * and cached. It has a horizontal row of template groups and a four-column grid showing the
 * selected group's templates. A "more" button opens MsgTemplateListDialog. At inflation the
 * provider asks MessageTemplateViewModel for templates according to templateType, and it observes
 * templateResponse for the life of the hosting FragmentActivity. Each response refills the groups,
 * toggles the empty state and shows the first group. A template picked from the grid or the dialog
 * goes to TemplateSelectListener along with templateType. Set templateType before the panel is
 * created, since only the keyword setter reloads afterwards.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.region.DensityUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.MessageTemplateResponse
import com.ixravel.logic.model.template.TemplateGroup
import com.ixravel.logic.model.template.Templet
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.template.adapter.TempletAdapter
import org.ixnozo.blackboard.android.features.message.template.adapter.TemplateGroupAdapter
import org.ixnozo.blackboard.android.features.message.template.viewmodel.MessageTemplateViewModel
import org.ixnozo.blackboard.android.ui.dialog.MsgTemplateListDialog
import org.ixnozo.blackboard.android.ui.widget.decoration.DividerItemDecoration
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils

class TemplateFunction : BottomFunction(
        R.drawable.bottom_template_func_selector,
        MainApplication.getAppInstance().resources.getString(R.string.bottom_template_name),
        R.string.use_template_20032_4) {

    /**
     * Every selection callback uses a safe call on this field, so picks made before setListener is
     * called are dropped.
     */
    private var listener: TemplateSelectListener? = null
    /**
     * 1:学校模板,2:个人模板,3:我的模板,4：班级模板,5：群组模板
     */
    var templateType = 0

    var keyword = ""
        /**
         * 模板关键字（模板分组标识）
         */
        set(value) {
            // Assigning the same keyword returns early, so no duplicate request is sent.
            if (field == value) {
                return
            }
            field = value
            (viewFactory as TemplateSelectProvider).apply {
                if (rootView != null) {
                    refresh()
                }
            }
        }

    init {
        viewFactory = TemplateSelectProvider()
    }

    fun setListener(listener: TemplateSelectListener) {
        this.listener = listener
    }

    inner class TemplateSelectProvider : Observer<MessageTemplateResponse>, BottomFunction.ViewFactory {
        /**
         * The view is inflated only once, so the listeners and the LiveData observer are
         * registered only once. Later calls return the cached rootView.
         */
        override fun createView(container: ViewGroup) = (if (rootView == null) {
            val context = container.context
            inflateView(context).also {
                rootView = it
            }
        } else rootView!!)

        var rootView: View? = null

        private lateinit var tagRecyclerView: RecyclerView
        private lateinit var moreButton: View
        private lateinit var templateGridView: RecyclerView
        private lateinit var tagAdapter: TemplateGroupAdapter
        private lateinit var templateAdapter: TempletAdapter

        /**
         * These two lists are shared with the adapters, so refilling them in place is what the
         * adapters display.
         */
        private val groups = mutableListOf<TemplateGroup>()
        private val templets = mutableListOf<Templet>()
        /**
         * This is the tag of the group shown in the grid, and the dialog opens with it. It becomes
         * empty when no group is shown.
         */
        private var currentTag = ""

        private val templateViewModel = MessageTemplateViewModel()

        private fun inflateView(context: Context): View {
            val view = View.inflate(context, R.layout.view_template_select_panel, null)

            tagRecyclerView = view.findViewById<RecyclerView>(R.id.rv_template_type)

            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            tagRecyclerView.layoutManager = linearLayoutManager

            tagRecyclerView.addItemDecoration(DividerItemDecoration(DensityUtils.dip2px(context, 15f), 0, 0))

            tagAdapter = TemplateGroupAdapter(context, groups).also {
                tagRecyclerView.adapter = it
            }.apply {
                setTemplateSelectedListener(object : TemplateGroupAdapter.TemplateSelectionListener {
                    override fun onTemplateSelected(group: TemplateGroup?) {
                        showGroup(group)
                        // If the item view is not laid out, findViewByPosition returns null and no
                        // scroll happens.
                        val index = groups.indexOf(group)
                        val layoutManager = tagRecyclerView.layoutManager
                        layoutManager?.let { manager ->
                            manager.findViewByPosition(index)?.apply {
                                // This centres the tapped tag. For example, with left 300, width
                                // 100 and a list 1000 wide, 300 + 50 − 500 = −150, so the list
                                // scrolls 150px back.
                                val moveToX = left + width / 2 - tagRecyclerView.width / 2
                                tagRecyclerView.smoothScrollBy(moveToX, 0)
                            }
                        }
                    }
                })
            }

            templateAdapter = TempletAdapter(templets).apply {
                setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        // The item comes back from the adapter by position and is forwarded with
                        // the current templateType.
                        listener?.onTemplateSelected(templateAdapter.getItem(position) as Templet, templateType)
                    }
                })
            }
            templateGridView = view.findViewById<RecyclerView>(R.id.gv_template).also {
                with(it) {
                    layoutManager = GridLayoutManager(context, 4)
                    addItemDecoration(GridSpacingDecoration(0, DensityUtils.dip2px(context, 5f)))
                    adapter = templateAdapter
                }
            }.apply {
                // The observer is bound to the activity resolved from the context, so responses
                // stop arriving after that activity is destroyed.
                templateViewModel.templateResponse.observe(ContentUtils.getActivity(context) as FragmentActivity, this@TemplateSelectProvider)
            }

            moreButton = view.findViewById<View>(R.id.btn_more).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        EventDispatcher.onClick(view)
                        if (view.context is ContextWrapper) {
                            // The Activity is taken from the view's context or, for a wrapper,
                            // from its baseContext.
                            showTemplateDialog(if (view.context is Activity) view.context as Activity else (view.context as ContextWrapper).baseContext as Activity, templateType)
                        }
                    }
                })
            }
            // Loading starts only after the adapters and the observer are in place, so the
            // response finds ready views.
            reload()
            return view
        }

        override fun onChanged(response: MessageTemplateResponse?) {
            // Null responses are ignored, and the previous groups stay on screen.
            response?.let {
                setResponse(it)
            }
        }

        fun refresh() {
            loadTemplets()
        }

        private fun updateEmptyState(isEmpty: Boolean) {
            if (isEmpty) {
                // These lookups run on rootView and do nothing while it is still null.
                rootView?.findViewById<View>(R.id.ll_content)?.visibility = View.GONE
                rootView?.findViewById<View>(R.id.empty_view)?.visibility = View.VISIBLE
            } else {
                rootView?.findViewById<View>(R.id.ll_content)?.visibility = View.VISIBLE
                rootView?.findViewById<View>(R.id.empty_view)?.visibility = View.GONE
            }
        }

        private fun setResponse(response: MessageTemplateResponse) {
            groups.clear()
            // A missing group list is treated as empty, which shows the empty view and clears the
            // grid.
            groups.addAll(response.templateGroupList ?: arrayListOf())
            updateEmptyState(groups.isEmpty())
            showGroup(if (groups.isEmpty()) null else groups[0])
        }

        private fun showGroup(group: TemplateGroup?) {
            templets.clear()
            // A null group leaves the grid empty and resets currentTag to an empty string.
            group?.let {
                templets.addAll(group.items)
            }
            tagAdapter.setSelectedGroup(group)
            templateAdapter.setNewData(templets)
            currentTag = group?.tag ?: ""
        }

        private fun reload() {
            loadTemplets()
        }

        private fun loadTemplets() {
            // Any value outside 1–6 sends no request, so the panel keeps its current content.
            when (templateType) {
                1 -> templateViewModel.loadSchoolTemplates()
                2 -> templateViewModel.loadPersonalTemplates()
                3 -> templateViewModel.loadMyTemplates()
                4 -> templateViewModel.loadClassTemplates()
                5 -> templateViewModel.loadGroupTemplates()
                6 -> templateViewModel.loadTemplatesById(keyword)
            }
        }

        private fun showTemplateDialog(context: Activity, templateType: Int) {
            if (context is FragmentActivity) {
                // The dialog receives the type, the current group tag and the keyword so it lists
                // matching templates.
                val dialog = MsgTemplateListDialog.newInstance(templateType, currentTag, keyword)
                val supportFragmentManager = context.getSupportFragmentManager()
                dialog.showDialog(supportFragmentManager)
                // Choosing a template in the dialog reports it with the same templateType and then
                // dismisses the dialog.
                dialog.setListener(object : MsgTemplateListDialog.OnTemplateClickListener {
                    override fun onTemplateClick(template: Templet) {
                        listener?.onTemplateSelected(template, templateType)
                        dialog.dismiss()
                    }
                })
            }

        }
    }

    interface TemplateSelectListener {
        fun onTemplateSelected(templet: Templet, templateType: Int)
    }
}
