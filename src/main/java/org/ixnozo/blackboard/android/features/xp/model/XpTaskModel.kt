/*
 * Holds an optional task id that can be overwritten from another instance and sent through a
 * Parcel as a presence flag followed by the id.
 */
package org.ixnozo.blackboard.android.features.xp.model

import android.os.Parcel
import android.os.Parcelable

class XpTaskModel(
	var taskId: Int? = null
) : Parcelable {

	/**
	 * Copies the id even when it is null, which clears this one.
	 */
	fun copyFrom(newData: XpTaskModel) {
		taskId = newData.taskId
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// A leading flag tells whether an id follows
		dest.writeInt(if (taskId != null) 1 else 0)

		taskId?.apply { dest.writeInt(this) }
	}

	class ParcelCreator : Parcelable.Creator<XpTaskModel> {
		override fun createFromParcel(source: Parcel): XpTaskModel {
			// Flag first, then id, matching writeToParcel: [0] yields null and [1, 7] yields 7.
			return XpTaskModel(
				taskId = if (source.readInt() != 0) source.readInt() else null
			)
		}

		override fun newArray(size: Int): Array<out XpTaskModel?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR = ParcelCreator()
	}
}
