/*
 * Whiteboard player listener that keeps AbstractPlayerEventListener's default handling unchanged.
 */
package org.ixnozo.blackboard.android.features.message.live.widget

import com.herewhite.sdk.AbstractPlayerEventListener

internal class ReplayPlayerListener : AbstractPlayerEventListener()
