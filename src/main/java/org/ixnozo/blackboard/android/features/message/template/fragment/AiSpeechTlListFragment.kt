/*
 * Shows one subject's AI speech templates in a three-column grid, with a search bar that can take
 * the place of the title bar. onCreate reads the tag from the arguments, and onViewCreated wires
 * up the grid and listeners and starts the repository fetch, whose result reaches the grid through
 * applyTemplates and showTemplates. The templates list holds the full set: onSearch shows a
 * filtered copy of it and onClose puts the full set back. A tapped item goes to the
 * OnTemplateSelectListener chosen in onAttach.
 */
package org.ixnozo.blackboard.android.features.message.template.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.region.DensityUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.response.AiSpeechTemplateResponse
import com.ixravel.logic.model.template.AiSpeechTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.template.adapter.AiSpeechTemplateAdapter
import org.ixnozo.blackboard.android.ui.widget.EditSearchView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration

/**
 * 语文、外语模板列表
 * */
class AiSpeechTlListFragment : BaseFragment(), 
    EditSearchView.KeyDelegate,
    EditSearchView.OnCloseSearchListener,
    EditSearchView.OnTextChangedListener 
{
    
    // Set in onAttach; stays null when neither the parent fragment nor the host implements the
    // interface, and then taps on items are ignored.
    private var listener: OnTemplateSelectListener? = null

    // Chooses which part of the response is shown; it stays empty when the argument is missing,
    // which leads to an empty grid.
    private var templateTag = ""
    // Full unfiltered result of the last load; search results are built from it and onClose
    // restores it.
    private var templates = mutableListOf<AiSpeechTemplate>()
    private var adapter = AiSpeechTemplateAdapter(mutableListOf())
    
    companion object {
        /**
         * 创建AI口语模板列表Fragment实例
         * 
         * @param tag 模板标签（如"语文"、"外语"）
         * @return 返回新创建的AiSpeechTlListFragment实例，设置模板标签参数
         */
        fun newInstance(tag: String) = AiSpeechTlListFragment().apply {
            // The tag travels in the arguments bundle so that onCreate can read it back.
            arguments = Bundle().apply {
                putString("template_tag", tag)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        templateTag = arguments?.getString("template_tag") ?: ""
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_ai_speech_template_list, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Focus is not taken automatically here; it is requested only when the search icon is
        // tapped.
        requireView().findViewById<EditSearchView>(R.id.search_view).setAutoRequestFocus(false)

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { 
            EventDispatcher.onViewClick(it)

            // Back closes the whole host activity, not just this fragment.
            hostActivity.finish()
        }

        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener { 
            EventDispatcher.onViewClick(it)
            // Search mode swaps the title bar for the search view; onClose swaps them back.
            requireView().findViewById<EditSearchView>(R.id.search_view).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.parent_title_view).visibility = View.GONE
            requireView().findViewById<EditSearchView>(R.id.search_view).requestFocus()
        }

        requireView().findViewById<EditSearchView>(R.id.search_view).setOnTextChangedListener(this)
        requireView().findViewById<EditSearchView>(R.id.search_view).setKeyDelegate(this)
        requireView().findViewById<EditSearchView>(R.id.search_view).setOnCloseSearchListener(this)

        requireView().findViewById<RecyclerView>(R.id.gv_template).layoutManager = GridLayoutManager(hostActivity, 3)
        // 5dp is converted to pixels before it is passed to the spacing decoration.
        requireView().findViewById<RecyclerView>(R.id.gv_template).addItemDecoration(GridSpacingDecoration(0, DensityUtils.dpToPx(5F)))

        requireView().findViewById<RecyclerView>(R.id.gv_template).adapter = adapter

        // getItem can return null, and the item is type-checked before it is passed to the
        // listener.
        adapter.setOnItemClickListener { adapter, view, position ->
            adapter.getItem(position)?.let {
                if(it is AiSpeechTemplate) listener?.onTemplateSelected(it)
            }
        }
        
        // Runs after the adapter is attached, so the loaded data lands in a grid that is already
        // set up.
        loadTemplates()
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When both implement the listener, the parent fragment takes priority over the host
        // activity.
        if (parentFragment is OnTemplateSelectListener) {
            listener = parentFragment as OnTemplateSelectListener
        } else if (context is OnTemplateSelectListener) {
            listener = context
        }
    }
    
    /**
     * 加载模板数据
     */
    private fun loadTemplates() {
        // The subscription is handed to addDisposable from BaseFragment; each delivered value goes
        // to applyTemplates.
        addDisposable(
            HomeworkRepository.getInstance().fetchAiSpeechTemplates()
                .subscribe(object : ValueListener.Base<AiSpeechTemplateResponse>() {
                    override fun onValue(value: AiSpeechTemplateResponse?) {
                        applyTemplates(value as AiSpeechTemplateResponse?)
                    }
                })
        )
    }

    private fun applyTemplates(response: AiSpeechTemplateResponse?) {
        // For example, tag "外语" shows englishTemplate; any other tag, or a null response, ends in
        // an empty list.
        when (templateTag) {
            "语文" -> {
                showTemplates(response?.chineseTemplate)
            }

            "外语" -> {
                showTemplates(response?.englishTemplate)
            }

            else -> {
                showTemplates(null)
            }
        }
    }

    private fun showTemplates(list: List<AiSpeechTemplate>?) {
        // templates is cleared and refilled in place, and a null list becomes empty, so search and
        // close work from the latest load.
        templates.clear()
        templates.addAll(list ?: emptyList())
        adapter.replaceData(templates)
    }

    override fun onTextChanged2(text: String) {
    }

    override fun onSearch(editText: EditText) {
        val list = this.filterByTitle(editText.text.toString())
        // The filtered list replaces the adapter data, but templates itself is left untouched.
        adapter.replaceData(list)
    }

    override fun onClose() {
        // Restores the full list, whatever the last search showed.
        adapter.replaceData(templates)
        requireView().findViewById<EditSearchView>(R.id.search_view).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.parent_title_view).visibility = View.VISIBLE
    }

    // Case-sensitive substring match on the title; an empty query matches every template, so a
    // query of "" over 5 templates returns all 5.
    private fun filterByTitle(s:String): ArrayList<AiSpeechTemplate> {
        val list = arrayListOf<AiSpeechTemplate>()
        for (aiSpeechTemplate in templates) {
            val title = aiSpeechTemplate.title
            if(title.contains(s)) list.add(aiSpeechTemplate)
        }
        return list
    }

    // Implemented by the parent fragment or the host activity to receive the tapped template.
    interface OnTemplateSelectListener {
        fun onTemplateSelected(template: AiSpeechTemplate)
    }
}
