/*
 * Immutable holder of a user id, token and channel name.
 */
package org.ixnozo.blackboard.android.features.message.live

class LiveChannelInfo(val userId: String, val userToken: String, val channelName: String)
