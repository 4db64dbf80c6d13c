/*
 * Image subclass for spoken-language content, with a static helper that builds a new OralImage
 * from an existing Image.
 */
package org.ixnozo.blackboard.android.model

import com.ixravel.logic.model.Image

/**
 * 口语图片
 */
class OralImage : Image() {
    companion object {
        /**
         * 从[Image]数据中拷贝数据
         * @param image [Image]对象
         * @return [OralImage]对象
         */
        @JvmStatic
        fun copyFromImage(image : Image) : OralImage {
            // The source is left untouched; the new object receives the seven values read through
            // the source's getters.
            val oralImage = OralImage()
            oralImage.setOriginal(image.getOriginal())
            oralImage.setThumbnail(image.getThumbnail())
            oralImage.setPreview(image.getPreview())
            oralImage.setSize(image.getSize())
            oralImage.setWidth(image.getWidth())
            oralImage.setHeight(image.getHeight())
            oralImage.isCompressed = image.isCompressed
            return oralImage
        }
    }


}
