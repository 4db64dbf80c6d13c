/*
 * Shows a full-screen dialog where the user picks a message template, with a horizontal strip of
 * template groups above a three-column grid of the selected group's templates. Factory.newInstance
 * stores the template type, tag and homework subject in arguments, and onCreate reads them back
 * with defaults. onViewCreated starts observing the view model, builds both lists, then asks the
 * view model to load templates for the type. Each response goes through handleResponse, which
 * fills the groups, shows the first group and then switches to the group whose tag matches.
 * Tapping a group tab calls showGroup, and tapping a template reports it to
 * OnTemplateClickListener.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.MessageTemplateResponse
import com.ixravel.logic.model.template.TemplateGroup
import com.ixravel.logic.model.template.Templet
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.widget.ConnectTextView
import org.ixnozo.blackboard.android.features.message.template.adapter.TempletAdapter
import org.ixnozo.blackboard.android.features.message.template.adapter.TemplateGroupAdapter
import org.ixnozo.blackboard.android.features.message.template.viewmodel.MessageTemplateViewModel
import org.ixnozo.blackboard.android.ui.widget.decoration.DividerItemDecoration
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration

class MsgTemplateListDialog : BaseDialogFragment() {

    private var listener: OnTemplateClickListener? = null
    /**
     * Chooses which loader applyTemplateType calls; values 1 to 6 are handled, and the default 1
     * loads school templates.
     */
    private var templateType: Int = 1
    /**
     * When empty, selectTagGroup skips its search and the first group stays selected.
     */
    private var templateTag = ""
    private var homeworkSubject = ""
    /**
     * groups and templets are the lists the two adapters are built with; handleResponse and
     * showGroup refill them in place rather than replacing them.
     */
    private val groups: MutableList<TemplateGroup> = mutableListOf()
    private val templets: MutableList<Templet> = mutableListOf()
    /**
     * Created with the fragment; its pending requests are cancelled in onDestroyView.
     */
    private val viewModel = MessageTemplateViewModel()
    /**
     * Both adapters are assigned in onViewCreated and used by handleResponse and showGroup, so
     * those methods rely on the view having been created first.
     */
    private lateinit var pagerAdapter: TemplateGroupAdapter
    private lateinit var templateAdapter: TempletAdapter

    fun setListener(listener: OnTemplateClickListener) {
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field falls back to its default: type 1, an empty tag and an
        // empty subject. A null homeworkSubject given to newInstance is stored as null and becomes
        // an empty string here.
        templateType = arguments?.getInt("template_type", 1) ?: 1
        templateTag = arguments?.getString("template_tag") ?: ""
        homeworkSubject = arguments?.getString("homework_subject") ?: ""
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_msg_template, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered before applyTemplateType starts a load at the end of this
        // method, and they are bound to viewLifecycleOwner so responses stop being handled once
        // the view is destroyed.
        observeTemplates()

        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener{
            EventDispatcher.onViewClick(it)
            dismiss()
        }
        requireView().findViewById<ConnectTextView>(R.id.tv_slip_optimal_scheme).apply {
            setTextMsg(R.string.model_optimal_scheme)
            // The text is set, but the view is hidden and takes no space.
            visibility = View.GONE
        }

        val linearLayoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        requireView().findViewById<RecyclerView>(R.id.rv_template_type).layoutManager = linearLayoutManager
        pagerAdapter = TemplateGroupAdapter(context, this.groups)
        requireView().findViewById<RecyclerView>(R.id.rv_template_type).adapter = pagerAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_template_type).addItemDecoration(DividerItemDecoration(
            DensityUtils.dp2px(context, 15f), 0, 0))

        pagerAdapter.setTemplateSelectedListener(object : TemplateGroupAdapter.TemplateSelectionListener{
            override fun onTemplateSelected(group: TemplateGroup) {
                showGroup(group)
                val index = groups.indexOf(group)
                // Scrolls the selected group tab towards the middle of the list
                requireView().findViewById<RecyclerView>(R.id.rv_template_type).layoutManager?.let {
                    it.findViewByPosition(index)?.let { view->
                        val offsetX = view.left + view.width / 2 - requireView().findViewById<RecyclerView>(R.id.rv_template_type).width / 2
                        requireView().findViewById<RecyclerView>(R.id.rv_template_type).smoothScrollBy(offsetX, 0)
                    }
                }
            }
        })

        templateAdapter = TempletAdapter(templets).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                // position indexes templets, which showGroup and handleResponse keep equal to the
                // list last passed to replaceTemplets.
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    listener?.onTemplateClick(templets[position])
                }
            })
        }
        // Templates are laid out three per row.
        val manager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.gv_template).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.gv_template).addItemDecoration(
            GridSpacingDecoration(0, DensityUtils.dp2px(context, 5f))
        )
        requireView().findViewById<RecyclerView>(R.id.gv_template).adapter = templateAdapter
        applyTemplateType()
    }

    override fun onDestroyView() {
        // Requests are cancelled before super.onDestroyView, while the view model and its
        // observers are still in place.
        viewModel.cancelRequests()
        super.onDestroyView()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.translation_up_down_style)
    }

    private fun observeTemplates() {
        // Loading values go to a shared observer that discards them, so loadingState has an active
        // observer without any UI reacting to it.
        viewModel.loadingState.observe(viewLifecycleOwner, NoOpBooleanObserver.instance)
        viewModel.templateResponse.observe(viewLifecycleOwner, t@{ response ->
            response ?: return@t
            handleResponse(response)
        })
    }

    private fun applyTemplateType() {
        // Any other value matches no branch, so nothing is loaded and both lists stay empty. Type
        // 6 passes the subject, which may be the empty default.
        when (templateType) {
            1 -> viewModel.loadSchoolTemplates()
            2 -> viewModel.loadPersonalTemplates()
            3 -> viewModel.loadMyTemplates()
            4 -> viewModel.loadClassTemplates()
            5 -> viewModel.loadGroupTemplates()
            6 -> viewModel.loadTemplatesById(homeworkSubject)
        }

    }

    private fun handleResponse(resp: MessageTemplateResponse) {
        groups.clear()
        // A null group list counts as an empty one.
        groups += resp.templateGroupList ?: arrayListOf()
        // With no groups only groups is cleared; templets and both adapters keep what they showed
        // before.
        if (groups.isNotEmpty()) {
            templets.clear()
            templets += groups[0].items
            templateAdapter.replaceTemplets(templets)
            pagerAdapter.setGroups(groups)
            pagerAdapter.setSelectedGroup(groups[0])
        }
        // Runs after the first group is selected, so a matching tag overrides that default choice.
        selectTagGroup()
    }

    private fun selectTagGroup() {
        // Only the first group whose tag equals templateTag is used. If that is the third group,
        // showGroup shows its items and the tab strip scrolls to position 2; with no match the
        // first group stays selected.
        if (StringUtils.isNotEmpty(templateTag) && groups.isNotEmpty()) {
            val size = groups.size
            for (i in 0 until size) {
                val group = groups[i]
                if (templateTag == group.tag) {
                    showGroup(group)
                    requireView().findViewById<RecyclerView>(R.id.rv_template_type).smoothScrollToPosition(i)
                    break
                }
            }
        }
    }

    private fun showGroup(group: TemplateGroup) {
        // templets is cleared and refilled rather than replaced, so the item click handler, which
        // indexes it, sees the same items that replaceTemplets receives.
        templets.clear()
        templets += group.items
        templateAdapter.replaceTemplets(templets)
        pagerAdapter.setSelectedGroup(group)
    }

    companion object Factory {
        /**
         * homeworkSubject may be null; onCreate turns a stored null into an empty string.
         */
        fun newInstance(templateType : Int, templateTag : String, homeworkSubject : String?): MsgTemplateListDialog {
            val bundle = Bundle()
            bundle.putInt("template_type", templateType)
            bundle.putString("template_tag", templateTag)
            bundle.putString("homework_subject", homeworkSubject)
            return MsgTemplateListDialog().apply {
                arguments = bundle
            }
        }
    }

    interface OnTemplateClickListener {
        fun onTemplateClick(templet: Templet)
    }

    /**
     * One shared instance is enough because onChanged keeps no state and does nothing.
     */
    private class NoOpBooleanObserver : Observer<Boolean> {
        companion object {
            @JvmField
            val instance = NoOpBooleanObserver()
        }

        override fun onChanged(t: Boolean?) {

        }
    }
}
