/*
 * Serializable media record that implements BaseMediaModel. Its id, title, musicUrl and picUrl
 * back the interface getters. The companion holds string keys equal to each property name, and
 * helpers that narrow BaseMediaModel values back to MediaModel.
 */
package org.ixnozo.blackboard.android.model

import com.ixravel.coremedia.audio.model.BaseMediaModel
import java.io.Serializable

data class MediaModel(
        var id: String?= null,
        var title: String? = null,
        var picUrl: String? = null,
        var musicUrl: String? = null,

        var contentUrl: String? = null,
        var xpUrl: String? = null,
        var duration: Long?= null,
        var size: Long? = null,
        var isPlaying: Boolean? = null,
        var isManager: Boolean? = null
) : Serializable, BaseMediaModel {
    override fun getMediaId(): String? {
        return id
    }
    override fun getMediaTitle(): String? {
        return title
    }
    /**
     * The playable URL is musicUrl; contentUrl and xpUrl are not exposed through the interface.
     */
    override fun getMediaUrl(): String? {
        return musicUrl
    }
    override fun getMediaImageUrl(): String? {
        return picUrl
    }

    companion object {
        const val ID = "id"
        const val TITLE = "title"
        const val PIC_URL = "picUrl"
        const val MUSIC_URL = "musicUrl"

        const val CONTENT_URL = "contentUrl"
        const val XP_URL = "xpUrl"
        const val DURATION = "duration"
        const val SIZE = "size"
        const val IS_PLAYING = "isPlaying"
        const val IS_MANAGER = "isManager"

        @JvmStatic
        fun getList(mediaList: List<BaseMediaModel>?): List<MediaModel> {
            val list = mutableListOf<MediaModel>()
            if (mediaList.isNullOrEmpty()){
                return list
            }
            for (media in mediaList) {
                get(media)?.let {
                    list.add(it)
                }
            }
            return list
        }

        @JvmStatic
        fun get(media: BaseMediaModel?): MediaModel? {
            if (media is MediaModel) {
                return media as MediaModel?
            }
            return null
        }
    }
}
