/*
 * Full-screen dialog that offers the clipboard text for pasting and previews it either as plain
 * text or as a link card. When the view is created it closes at once if the clipboard is empty.
 * Otherwise, after 500 ms, it passes the text to a LinkAnalyzer built in onCreate, whose callback
 * chooses showText or showLink from the first result's state. The paste button hands the text to
 * the listener attached through newInstance, clears the clipboard and closes. onDestroy closes the
 * analyzer.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Extras
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.LinkAnalyzer
import org.ixnozo.blackboard.android.utils.ContentUtils

class AnalysisLinkDialog : BaseDialogFragment() {

    /**
     * Created in onCreate, so it already exists when onViewCreated schedules its use, and closed
     * in onDestroy.
     */
    private lateinit var mLinkHelper: LinkAnalyzer

    private var listener: TextPasteListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLinkHelper = LinkAnalyzer(object : LinkAnalyzer.LinkListener {
            override fun onLinksUpdated(links: List<LinkAnalyzer.LinkContainer>) {
                // The isAdded check stops late results from updating a dialog that has been
                // removed, because both show methods call requireView.
                if (isAdded && links.isNotEmpty()) {
                    // Only the first result matters. State 4 shows the text view, state 1 with a
                    // non-null link shows that link's card, and state 2 builds a card from the
                    // bare url. Any other state changes nothing.
                    if (links[0].state == 4) {
                        showText(links[0].url)
                    } else if (links[0].state == 1 &&
                        links[0].link != null) {
                        showLink(links[0].link!!)
                    } else if (links[0].state == 2) {
                        val link = Extras.ExtrasLink()
                        link.url = links[0].url
                        showLink(link)
                    }
                }
            }
        })
    }

    /**
     * Private, so newInstance is the only way to attach a listener. Without one, pasting still
     * clears the clipboard and closes.
     */
    private fun setListener(listener: TextPasteListener) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_analysis_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val clipText = ContentUtils.getClipboardText()
        // An empty clipboard closes the dialog before the buttons are wired or the delayed
        // analysis is posted.
        if (StringUtils.isEmpty(clipText) && isAdded) {
            onBackPressed()
            return
        }
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            EventDispatcher.onViewClick(it)
            onBackPressed()
        }
        view.findViewById<TextView>(R.id.btn_past_to_content).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // The text captured when the view was created is passed, not a fresh clipboard read.
            listener?.onTextPasted(clipText)
            ContentUtils.clearClipboard()
            onBackPressed()
        }
        // The analysis result arrives later through the listener registered in onCreate.
        view.postDelayed({ mLinkHelper.updateText(clipText, clipText, "") }, 500)

    }


    override fun onStart() {
        super.onStart()
        // The window is stretched to full screen in onStart, once the dialog window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog with the app's dialog style replaces the base class's dialog.
        return Dialog(requireContext(), R.style.dialog)
    }


    /**
     * The argument is not read. This only switches the view to the text state and sets the link
     * icon.
     */
    private fun showText(s: String) {
        requireView().findViewById<LinearLayout>(R.id.parent_content).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_32px_url_link)
    }

    private fun showLink(link: Extras.ExtrasLink) {
        requireView().findViewById<LinearLayout>(R.id.parent_content).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_analysis).visibility = View.GONE
        if (StringUtils.isNotEmpty(link.imageUrl)) {
            ImageLoader.getInstance().loadWithPlaceholder(context, link.imageUrl, R.drawable.img_32px_url_link,
                requireView().findViewById(R.id.iv_image))
        } else {
            requireView().findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_32px_url_link)
        }
        // A null, empty or whitespace-only title falls back to the view_link string. Missing
        // display content becomes an empty string.
        requireView().findViewById<TextView>(R.id.tv_title).text = if (StringUtils.isEmpty(link.title?.trim())) resources.getString(R.string.view_link) else link.title
        requireView().findViewById<TextView>(R.id.tv_content).text = if (StringUtils.isEmpty(link.displayContent)) "" else link.displayContent
    }

    override fun onDestroy() {
        // Releases the analyzer created in onCreate before the fragment finishes destroying.
        mLinkHelper.close()

        super.onDestroy()

    }

    interface TextPasteListener {
        fun onTextPasted(text: String)
    }

    companion object {
        fun newInstance(listener: TextPasteListener): AnalysisLinkDialog {
            val dialog = AnalysisLinkDialog()
            dialog.setListener(listener)
            return dialog
        }
    }
}
