/*
 * Carries an optional page id across a Parcel, written as an int flag followed by the id only when
 * the id is present.
 */
package org.ixnozo.blackboard.android.features.xp.model

import android.os.Parcel
import android.os.Parcelable

class XpChildPageModel(
	var pageId: Int? = null
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// A leading flag tells whether an id follows
		dest.writeInt(if (pageId != null) 1 else 0)

		pageId?.apply { dest.writeInt(this) }
	}

	class ParcelCreator : Parcelable.Creator<XpChildPageModel> {
		override fun createFromParcel(source: Parcel): XpChildPageModel {
			// The flag is read before the id, in the same order writeToParcel writes them, so id 5
			// arrives as [1, 5] and null as [0].
			return XpChildPageModel(
				pageId = if (source.readInt() != 0) source.readInt() else null
			)
		}

		override fun newArray(size: Int): Array<out XpChildPageModel?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR = ParcelCreator()
	}
}
