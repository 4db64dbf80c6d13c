/*
 * Room callbacks that keep all behaviour of the SDK base class.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.herewhite.sdk.AbstractRoomCallbacks

class WhiteboardCallbacks : AbstractRoomCallbacks()
