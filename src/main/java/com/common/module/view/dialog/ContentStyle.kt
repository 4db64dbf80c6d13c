/*
 * Carries a text's size, colour resource and typeface style as one value that can be written to
 * and read from a Parcel. The Builder turns a bold flag into Typeface.BOLD or Typeface.NORMAL, and
 * defaults to 17 sp and colour 0.
 */
package com.common.module.view.dialog

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes

/**
 * How a dialog text is drawn: size in sp, colour resource (0 keeps the layout's colour) and
 * Typeface style.
 */
class ContentStyle(val textSize: Float, @ColorRes val colorRes: Int, val textStyle: Int) : Parcelable {

    /**
     * Writes the three fields in constructor order, and CREATOR reads them back in the same order,
     * so the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(textSize)
        dest.writeInt(colorRes)
        dest.writeInt(textStyle)
    }

    override fun describeContents() = 0

    class Builder private constructor() {
        private var textSize = 17f
        private var colorRes = 0
        private var bold = false

        fun setTextSize(textSize: Float): Builder {
            this.textSize = textSize
            return this
        }

        fun setTextColor(@ColorRes colorRes: Int): Builder {
            this.colorRes = colorRes
            return this
        }

        fun setBold(bold: Boolean): Builder {
            this.bold = bold
            return this
        }

        fun build() = ContentStyle(textSize, colorRes, if (bold) Typeface.BOLD else Typeface.NORMAL)

        companion object {
            @JvmStatic
            fun create() = Builder()
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContentStyle> {
            // Reads a float, then two ints, matching writeToParcel: size, colour, then style.
            override fun createFromParcel(source: Parcel) =
                ContentStyle(source.readFloat(), source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ContentStyle>(size)
        }
    }
}
