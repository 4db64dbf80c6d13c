/*
 * Shows one AI speech template's title and content under a title bar with cancel and use buttons,
 * and reports the user's choice to a listener. newInstance stores the template as a Serializable
 * argument and onCreate reads it back. onAttach picks the listener, and onViewCreated wires the
 * buttons and fills the text views. When no listener is found or the template is missing, the
 * buttons do nothing and the text views are set to null.
 */
package org.ixnozo.blackboard.android.features.message.template.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.module.facade.base.ui.BaseFragment
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.template.AiSpeechTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.TitleView

class AiSpeechTlDetailFragment : BaseFragment() {
    private var template: AiSpeechTemplate? = null
    private var listener: TemplateSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        template = arguments?.getSerializable("template_info") as? AiSpeechTemplate
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 优先使用父Fragment，如果没有则使用Activity
        val parent = parentFragment
        // A parent fragment that implements the listener wins over the host activity; if neither
        // does, listener stays null and both title buttons become no-ops.
        if (parent is AiSpeechTlDetailFragment.TemplateSelectionListener) {
            listener = parent
        } else if (context is AiSpeechTlDetailFragment.TemplateSelectionListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate( R.layout.fragment_ai_speech_template_detail, container, false )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TitleView>(R.id.title_view).setTitleText(R.string.template_details)
        requireView().findViewById<TitleView>(R.id.title_view).setLeftTextBtn( R.string.cancel ) { v: View? ->
            EventDispatcher.onViewClick(v)
            listener?.onCancel()
        }
        requireView().findViewById<TitleView>(R.id.title_view).setRightBtnPadding( R.string.use_ai_speech_template_20032_55 )
        requireView().findViewById<TitleView>(R.id.title_view).setRightBtn( org.ixnozo.blackboard.android.R.string.album_use) { v: View? ->
            EventDispatcher.onViewClick(v)
            // Selection is reported only when a template was read from the arguments in onCreate.
            template?.let { listener?.onTemplateSelected2(it) }
        }

        requireView().findViewById<TextView>(R.id.tv_title).text = template?.title
        requireView().findViewById<TextView>(R.id.tv_content).text = template?.content
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(template: AiSpeechTemplate): AiSpeechTlDetailFragment {
            val fragment = AiSpeechTlDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("template_info", template)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Callbacks this fragment needs from its parent fragment or host activity: one for using the
     * shown template and one for backing out.
     */
    interface TemplateSelectionListener {
        fun onTemplateSelected2(template: AiSpeechTemplate)
        fun onCancel()
    }
}
