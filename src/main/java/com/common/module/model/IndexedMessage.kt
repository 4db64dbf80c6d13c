package com.common.module.model

import com.ixravel.logic.model.Message

/**
 * A message just sent, with the index of the way it was sent (the send type).
 */
class IndexedMessage(val index: Int, val message: Message?)
