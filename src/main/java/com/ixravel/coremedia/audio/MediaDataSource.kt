package com.ixravel.coremedia.audio

import com.ixravel.coremedia.audio.model.BaseMediaModel

/**
 * The list the audio player plays, in order; setData replaces it.
 */
class MediaDataSource private constructor() {

    private val items = ArrayList<BaseMediaModel>()

    val mediaList: List<BaseMediaModel>
        get() = items

    fun setData(mediaList: List<BaseMediaModel>) {
        items.clear()
        items.addAll(mediaList)
    }

    /**
     * The item with the player's media id (see MediaModelHelper), or null.
     */
    fun getMediaModel(mediaId: String?): BaseMediaModel? =
        items.firstOrNull { MediaModelHelper.getMediaId(it) == mediaId }

    companion object {
        private val INSTANCE = MediaDataSource()

        @JvmStatic
        fun get() = INSTANCE
    }
}
