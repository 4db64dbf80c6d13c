package org.ixnozo.blackboard.android.features.message.common.helper.linkify

import com.ixravel.commons.Logger2

/**
 * The link listener
 */
open class LinkListener {

    /**
     * on link click
     *
     * @param link the link value
     */
    open fun onLinkClick(link: String) {
        Logger2.logInfo("clickable link: $link")
    }

    /**
     * on text click
     *
     * @param text the text value
     */
    open fun onTextClick(text: String) {
        Logger2.logInfo("clickable text: $text")
    }

    /**
     * should span text
     *
     * @return the text click is supported or not
     */
    open fun shouldSpanText(): Boolean {
        // Off by default, so plain text between links gets no click span unless a subclass opts
        // in.
        return false
    }

    /**
     * should linkify text
     *
     * @return linkify is supported or not
     */
    open fun shouldLinkify(): Boolean {
        // On by default; returning false skips pattern matching entirely, so no links are made.
        return true
    }
}
