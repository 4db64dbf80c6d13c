package com.ixravel.coremedia.audio.model

/** 封装播放器状态 */
data class MediaPlayerState(
    var playWhenReady: Boolean,//是否播放
    var playbackState: Int  //播放的状态
)
