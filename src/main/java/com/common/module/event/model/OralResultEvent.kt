package com.common.module.event.model

import com.ixravel.logic.model.Message

/**
 * Posted on "xp_event_send_oral_result" once an oral calculation started from an xp app is sent:
 * the sent message (null when none came back) and the id of the app that asked for it.
 */
class OralResultEvent(val message: Message?, val appId: String)
