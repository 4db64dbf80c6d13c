package org.ixnozo.blackboard.android.features.message.live

/**
 * The RTM step whose outcome RtmManager reports through onStatusChanged.
 */
enum class RtmStatus {
    LOGIN,
    LOGOUT,
    CREATE_CHANNEL,
    JOIN_CHANNEL,
    LEAVE,
    SEND_CHANNEL_MESSAGE,
    SUBSCRIBE_PEERS_ONLINE_STATUS
}
