package org.ixnozo.blackboard.android.features.message.common.helper.linkify

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify.MatchFilter
import android.text.util.Linkify.TransformFilter
import android.view.View
import android.widget.TextView
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.utils.SpanUtils
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * linkHelper
 */
object LinkHelper {

    /**
     * linkify span.
     *
     * @param content        content
     * @param listener       listener
     */
    @JvmStatic
    fun linkifyContent(content: CharSequence, listener: LinkListener?): CharSequence {
        if (StringUtils.isEmpty(content)) {
            return ""
        }
        var currentPos = 0
        // Only content that itself begins with a URL prefix is rewritten; other text is returned
        // unchanged.
        if (content.startsWith("http://") || content.startsWith("https://")
                || content.startsWith("www.")) {
            val mask = MainApplication.installExceptionHandler().getString(R.string.url_mask)
            val pattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.))"
                    + "\\S+?\\.\\S+(?=(\\[|[\\u4e00-\\u9fa5]|&nbsp;|\\s|　|<br />|$|[<>]))",
                    Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(content)
            val spanUtils = SpanUtils()
            while (currentPos <= content.length && matcher.find()) {
                val matchUrl = matcher.group()
                val matchUrlStart = matcher.start()
                // Each matched URL is replaced by an icon plus the mask string, so the raw address
                // is not shown; the text before it is copied as is.
                spanUtils.append(content.subSequence(currentPos, matchUrlStart).toString())
                spanUtils.appendImage(SkinResources.getInstance().getDrawable(R.drawable.icon_16px_url_link__blue), 2)
                spanUtils.append(mask)
                spanUtils.setClickSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        EventDispatcher.onViewClick(view)
                        // The matched URL is captured per loop pass, so each click span reports
                        // its own address.
                        val link = matchUrl
                        if (listener != null) {
                            listener.onLinkClick(link)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.color = SkinResources.getInstance().getColor(R.color.vi_assist_color)
                    }
                })
                currentPos = matchUrlStart + matchUrl.length
            }
            // Trailing text after the last URL is dropped when it is only whitespace.
            if (currentPos < content.length) {
                val extra = content.subSequence(currentPos, content.length)
                if (!StringUtils.isEmpty(extra.toString().trim())) {
                    spanUtils.append(extra.toString())
                }
            }
            return spanUtils.create()
        }
        return content
    }

    /**
     * apply links
     *
     * @param text     text to apply links to
     * @param pattern  pattern to look for
     * @param prefix   the default prefix
     * @param listener the listener
     */
    @JvmStatic
    fun applyLinks(text: TextView, pattern: Pattern, prefix: String?, listener: LinkListener) {
        applyLinksFiltered(text, pattern, prefix, null, null, null, listener, -1)
    }

    /**
     * apply links filtered.
     *
     * @param text            text
     * @param pattern         pattern to look for.
     * @param prefix          the default prefix, added when no scheme matches
     * @param schemes         schemes
     * @param matchFilter     optional filter to reject pattern matches
     * @param transformFilter optional filter to alter url
     * @param listener        the listener
     * @param textColour      the text colour
     */
    @JvmStatic
    fun applyLinksFiltered(text: TextView, pattern: Pattern, prefix: String?, schemes: Array<String>?, matchFilter: MatchFilter?, transformFilter: TransformFilter?, listener: LinkListener,
                           textColour: Int) {
        val spannable = SpannableString.valueOf(text.text)
        val changed = linkifySpannable(spannable, pattern, prefix, schemes, matchFilter, transformFilter, listener, textColour)
        if (changed) {
            text.text = spannable
            enableLinkMovement(text)
        }
    }

    /**
     * linkify spannable.
     *
     * @param text            text
     * @param pattern         pattern
     * @param prefix          default prefix
     * @param schemes         schemes
     * @param matchFilter     match filter
     * @param transformFilter transform filter
     * @param listener        listener
     * @param textColour      the default text colour
     */
    @JvmStatic
    fun linkifySpannable(text: Spannable, pattern: Pattern, prefix: String?, schemes: Array<String>?, matchFilter: MatchFilter?, transformFilter: TransformFilter?, listener: LinkListener,
                         textColour: Int): Boolean {
        val spanRangeList = mutableListOf<LinkRange>()
        var containsAtTheEnd = false
        var hasLinks = false

        if (listener.shouldLinkify()) {
            // The default prefix becomes the first entry of the scheme list, so it is both matched
            // first and prepended when nothing matches; a null prefix becomes the empty string.
            var prefixWithSuffix = prefix ?: ""
            val schemesCopy = if (schemes == null || schemes.isEmpty()) {
                arrayOf()
            } else {
                schemes
            }
            // The initial strings are placeholders; every slot is overwritten just below.
            val schemes2 = Array(schemesCopy.size + 1) { "it = $it" }
            schemes2[0] = prefixWithSuffix.toLowerCase(Locale.ROOT)
            for (i in schemesCopy.indices) {
                schemes2[i + 1] = schemesCopy[i].toLowerCase(Locale.ROOT)
            }

            val matcher = pattern.matcher(text)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                if (matchFilter == null || matchFilter.acceptMatch(text, start, end)) {
                    var matchedText = matcher.group(0)
                    matchedText = normalizePrefix(matchedText, schemes2, matcher, transformFilter)
                    setLinkSpan(matchedText, start, end, text, listener, textColour)
                    spanRangeList.add(LinkRange(start, end))
                    hasLinks = true
                }
                // Checked for every match, accepted or not, so a rejected match at the end still
                // suppresses the trailing plain text span.
                if (end == text.length) {
                    containsAtTheEnd = true
                }
            }

        }
        if (listener.shouldSpanText()) {
            // add plain text span
            if (spanRangeList.isNotEmpty() && hasLinks) {
                var i = 0
                for (linkRange in spanRangeList) {
                    // i is incremented before indexing, so i - 2 is the previous range: for the
                    // second link (i becomes 2) the gap starts at the first link's end.
                    val start = if (i++ == 0) 0 else spanRangeList[i - 2].end
                    val end = linkRange.start
                    val textValue = text.subSequence(start, end).toString()
                    setTextSpan(textValue, start, end, text, listener)
                }

                if (!containsAtTheEnd) {
                    val linkRange = spanRangeList.last()
                    val textValue = text.subSequence(linkRange.end, text.length).toString()
                    setTextSpan(textValue, linkRange.end, text.length, text, listener)
                }
            } else {
                // add plain text span for entire text
                val textValue = text.toString()
                val start = 0
                val end = text.length
                setTextSpan(textValue, start, end, text, listener)
            }

        }
        return hasLinks
    }

    /**
     * normalize prefix
     *
     * @param matchedText     matched text
     * @param prefixes        prefixes
     * @param matcher         matcher
     * @param transformFilter transform filter
     * @return the normalized text
     */
    private fun normalizePrefix(matchedText: String, prefixes: Array<String>, matcher: Matcher, transformFilter: TransformFilter?): String {
        var matchedText = matchedText
        if (transformFilter != null) {
            matchedText = transformFilter.transformUrl(matcher, matchedText)
        }

        var foundPrefix = false
        for (prefix in prefixes) {
            // With an empty prefix in slot zero, this matches immediately and ends the search, so
            // no scheme is added.
            foundPrefix = matchedText.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)
            if (foundPrefix) {
                if (!matchedText.regionMatches(0, prefix, 0, prefix.length, ignoreCase = false)) {
                    // Replace prepend prefix with lowercase version of prefix.
                    matchedText = (prefix + matchedText.substring(prefix.length))
                }
                break
            }
        }

        if (!foundPrefix && prefixes.isNotEmpty()) {
            // add default prefix.
            matchedText = (prefixes[0] + matchedText)
        }
        return matchedText
    }

    /**
     * set link span.
     *
     * @param matchedUrl matchedUrl
     * @param start      start
     * @param end        end
     * @param text       text
     * @param listener   listener
     * @param textColour the default text colour
     */
    private fun setLinkSpan(matchedUrl: String, start: Int, end: Int, text: Spannable, listener: LinkListener, textColour: Int) {
        val span = LinkSpan(listener, matchedUrl)
        // -1 means keep the existing colour; any other value is applied as a foreground colour
        // under the link.
        if (textColour != -1) {
            text.setSpan(ForegroundColorSpan(textColour), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * set text span
     *
     * @param text     text
     * @param start    start
     * @param end      end
     * @param spanable spanable
     * @param listener listener
     */
    private fun setTextSpan(text: String, start: Int, end: Int, spanable: Spannable, listener: LinkListener) {
        spanable.setSpan(PlainTextSpan(listener, text), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * enable link movement
     *
     * @param text the text view
     */
    private fun enableLinkMovement(text: TextView) {
        // The movement method is replaced only when clicks are allowed and no link movement method
        // is set yet, so an existing one is kept.
        if (text.movementMethod !is LinkMovementMethod && text.linksClickable) {
            text.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * The Class LinkSpan.
     */
    private class LinkSpan
    /**
     * Creates the clickable span.
     *
     * @param listener the link listener
     * @param link     the link value
     */
    (
            /**
             * link listener
             */
            private val listener: LinkListener,
            /**
             * link value
             */
            private val link: String) : ClickableSpan() {

        // Reports the normalized URL, not the raw matched text.
        override fun onClick(widget: View) {
            EventDispatcher.onViewClick(widget)
            listener.onLinkClick(link)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

    /**
     * The Class PlainTextSpan.
     */
    private class PlainTextSpan
    /**
     * Creates the clickable span.
     *
     * @param listener the link listener
     * @param text     the text value
     */
    (
            /**
             * link listener
             */
            private val listener: LinkListener,
            /**
             * text value
             */
            private val text: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            EventDispatcher.onViewClick(widget)
            listener.onTextClick(text)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * The Class LinkRange.
     */
    class LinkRange
    /**
     * Creates the range.
     *
     * @param start the start
     * @param end   the end
     */
    (
            /**
             * the start
             */
            val start: Int,
            /**
             * the end
             */
            val end: Int)
}
