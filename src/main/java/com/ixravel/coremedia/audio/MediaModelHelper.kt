package com.ixravel.coremedia.audio

import android.support.v4.media.MediaMetadataCompat
import com.ixravel.coremedia.audio.model.BaseMediaModel

/**
 * The player's id of an audio item: its own id and its URL together, so the same item at
 * another URL counts as another item.
 */
object MediaModelHelper {

    @JvmStatic
    fun createMediaId(id: String?, url: String?): String = "${id ?: ""}|${url ?: ""}"

    @JvmStatic
    fun getMediaId(model: BaseMediaModel): String = createMediaId(model.mediaId, model.mediaUrl)

    /** The id the session put in the metadata of the item it plays. */
    @JvmStatic
    fun getMediaId(metadata: MediaMetadataCompat): String =
        metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: ""
}
