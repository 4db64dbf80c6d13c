/*
 * Hosts a message-editing text field that marks web links inside the typed text with an
 * icon-and-mask span. Each edit goes through a TextChangeDispatcher to a LinkAnalyzer, which
 * reports its link list back through LinksChangeAdapter. That adapter notifies the outside
 * listener, stores the list and restyles the whole text by searching it for every reported URL.
 * The watcher is taken off while the styled text is written back, so that rewrite does not
 * re-enter the analyzer; the analyzer is closed when the view leaves the window.
 */
package org.ixnozo.blackboard.android.features.message.common.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.helper.LinkAnalyzer
import org.ixnozo.blackboard.android.features.message.common.helper.LinkAnalyzer.LinkContainer
import org.ixnozo.blackboard.android.ui.event.ImageTextSpan
import org.ixnozo.blackboard.android.ui.event.TextChangeDispatcher
import org.ixnozo.blackboard.android.ui.widget.PasteObservableEditText
import org.ixnozo.blackboard.android.utils.applyFaceSpans
import org.ixnozo.blackboard.android.utils.closeQuietly
import org.ixnozo.blackboard.android.utils.mapList

class AnalysisLinkEditText : PasteObservableEditText {

    private val urlMask = MainApplication.getAppContext().getString(R.string.url_mask)
    /**
     * Holds the links from the analyzer's latest report; it is cleared and refilled on each
     * update, not merged.
     */
    private val links = mutableListOf<LinkContainer>()
    private val linkWatcher = TextChangeDispatcher()
    private val analyzer = LinkAnalyzer(LinksChangeAdapter())
    private var listener :LinkChangeListener ?= null

    init {
        linkWatcher.addListener(object : TextChangeDispatcher.TextChangeListener {
            // Receives every text edit and forwards the full text plus the removed and added parts
            // to the analyzer.
            override fun onTextEdited(s: String, remove: String, add: String) {
                analyzer.updateText(s, add, remove)
            }
        })
        addTextChangedListener(linkWatcher)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    interface LinkChangeListener {
        fun onLinksChanged(results: List<LinkContainer>)
    }

    fun setLinkChangeListener(listener :LinkChangeListener) {
        this.listener = listener
    }

    fun setContent(content :CharSequence) {
        analyzer.analyze(content)
    }

    fun analyze(url :String) {
        analyzer.resolveLink(url)
    }

    /**
     * Without detaching the watcher, setText would raise another edit, feed the analyzer again and
     * could loop; the selection is saved first because setText resets it.
     */
    private fun updateLinkSpans() {
        with(linkWatcher) { removeTextChangedListener(this) }
        val content = super.getText().toString()
        val masks = links.mapList(LinkTextMapper)
        val styledSpans = buildSpannedText(content, masks)
        val start = selectionStart
        val end = selectionEnd
        setText(styledSpans)
        setSelection(start, end)
        with(linkWatcher) { addTextChangedListener(this) }
    }

    /**
     * Face spans are applied and any ImageTextSpan is removed before the link spans are added, so
     * spans from the previous pass do not carry over; a null or empty list leaves the text without
     * link spans.
     */
    private fun buildSpannedText(content: String, findLinks: List<String>?): SpannableString {
        val readUrlSource = StringBuilder(content)
        val styledChars = SpannableString(content)
        applyFaceSpans(styledChars, start = 0)
        styledChars.getSpans(0, styledChars.length, ImageTextSpan::class.java).forEach { styledChars.removeSpan(it) }
        repeat(findLinks?.size ?: 0) { maskLinks(readUrlSource, styledChars, findLinks!![it], start = 0) }
        return styledChars
    }

    private fun maskLinks(
        content: StringBuilder,
        styledChars: SpannableString,
        url: String,
        start: Int = 0
    ) {
        val index = content.indexOf(url, start)
        if (index < 0) return
        applyLinkSpan(styledChars, url, index, index + url.length)
        // Blank out the matched link so the next search continues past it
        val placeholder = CharArray(url.length) { ' ' }
        content.replace(index, index + url.length, String(placeholder))
        // Stops when the match ends at the text's end, since there is nothing left to search.
        if (index + url.length >= content.length) {
            return
        }
        maskLinks(content, styledChars, url, start = index + url.length)
    }

    /**
     * The span covers the original characters and carries the URL icon, the mask string from
     * resources and the assist color.
     */
    private fun applyLinkSpan(styledChars: SpannableString, mask: String, from: Int, end: Int) {
        val drawable =
            SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_url_link__blue)
        val maskText = urlMask
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        styledChars.setSpan(
            ImageTextSpan(drawable, maskText, ContextCompat.getColor(context, R.color.vi_assist_color)),
            from, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        analyzer.closeQuietly()
    }

    private object LinkTextMapper : Transformer<LinkContainer, String> {
        override fun transform(t: LinkContainer): String = t.url
    }

    private inner class LinksChangeAdapter : LinkAnalyzer.LinkListener {

        /**
         * The listener hears about the new list before the spans are rebuilt.
         */
        override fun onLinksUpdated(results: List<LinkContainer>) {
            with(listener) { this?.onLinksChanged(results) }
            links.clear()
            links.addAll(results)
            updateLinkSpans()
        }

    }


}
