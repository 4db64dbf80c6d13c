/*
 * Message subclass for locally built entries holding a description, an optional type string and an
 * optional icon, action text, click listener and title-expanded flag. Every constructor that takes
 * desc chains through the two-argument one, which copies desc into id as well. Only the
 * constructors fill the public fields, since their setters are private. expireTime alone can
 * change later, through setExpireTime, and getMessageExpireTime reports it.
 */
package org.ixnozo.blackboard.android.features.message.common.model

import android.view.View
import com.ixravel.logic.model.Message

class MessageOther : Message {

    var desc: String = ""
        private set
    var otherType: String? = null
        private set
    var resId: Int? = null
        private set
    var titleLeftResId: Int? = null
        private set
    var actionDesc: String? = null
        private set
    var listener: View.OnClickListener? = null
        private set
    var isTitleExpanded: Boolean? = null
        private set
    private var expireTime: Long = 0L

    constructor() : super()

    constructor(otherType: String? = null, desc: String) : this() {
        this.id = desc
        this.otherType = otherType
        this.desc = desc
    }

    constructor(
        otherType: String? = null,
        desc: String,
        resId: Int?
    ) : this(otherType, desc) {
        this.resId = resId
    }

    constructor(
        otherType: String? = null,
        desc: String,
        resId: Int?,
        actionDesc: String?,
        listener: View.OnClickListener?
    ) : this(otherType, desc, resId) {
        this.actionDesc = actionDesc
        this.listener = listener
    }

    /**
     * This constructor skips the resId constructor, so resId stays null while titleLeftResId and
     * isTitleExpanded are set.
     */
    constructor(
        otherType: String? = null,
        desc: String,
        titleLeftResId: Int?,
        isTitleExpanded: Boolean,
        listener: View.OnClickListener?
    ) : this(otherType, desc) {
        this.titleLeftResId = titleLeftResId
        this.isTitleExpanded = isTitleExpanded
        this.listener = listener
    }

    override fun getMessageExpireTime(): Long {
        return expireTime
    }

    fun setExpireTime(expireTime: Long) {
        this.expireTime = expireTime
    }
}
