/*
 * Holds a possibly null Message together with an xpId string, both read-only.
 */
package com.common.module.model

import com.ixravel.logic.model.Message

class MessageWrapper(value: Message?, xpId: String) {
    val xpId: String
    val message: Message?

    init {
        this.xpId = xpId
        message = value
    }
}
