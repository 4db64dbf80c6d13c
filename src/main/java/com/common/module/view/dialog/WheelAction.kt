/*
 * Holds one wheel's items and optional ContentStyle in a form that can be written to and read from
 * a Parcel.
 */
package com.common.module.view.dialog

import android.os.Parcel
import android.os.Parcelable

/**
 * One wheel of a WheelDialog: its texts and their style.
 */
class WheelAction(val items: List<*>, val style: ContentStyle?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Items go through writeList, so each must be a type a Parcel can write. The style follows
        // and is read back second.
        dest.writeList(items)
        dest.writeParcelable(style, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WheelAction> {
            override fun createFromParcel(source: Parcel): WheelAction {
                val items = ArrayList<Any?>()
                source.readList(items, WheelAction::class.java.classLoader)
                return WheelAction(items, source.readParcelable(ContentStyle::class.java.classLoader))
            }

            override fun newArray(size: Int) = arrayOfNulls<WheelAction>(size)
        }
    }
}
