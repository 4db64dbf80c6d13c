/*
 * Copies a list of images into new Image objects in the same order, blanking the fields that fail
 * its checks.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.utils.StringHelper

object ImageCopier {

    @JvmStatic
    fun copyImages(list: List<Image>): ArrayList<Image> {
        // Always a fresh list, so empty input gives an empty list rather than the argument itself.
        val itemsCopy = ArrayList<Image>()

        for (item in list) {
            var original: String? = item.original
            var thumb: String? = item.thumbnail

            // Preview and size are kept or dropped together. An empty preview also zeroes the
            // size, so an item with size 2048 and no preview is copied with size 0.
            var preview = ""
            var size = 0L
            if (!StringHelper.isEmpty(item.preview)) {
                preview = item.preview
                size = item.size
            }

            // An original that fails the url check is copied as an empty image
            if (!StringHelper.isHttpUrl(original)) {
                original = ""
                thumb = ""
                preview = ""
                size = 0
            }

            itemsCopy.add(
                Image(
                    original,
                    thumb,
                    preview,
                    size
                )
            )
        }

        return itemsCopy
    }
}
