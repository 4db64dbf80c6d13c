/*
 * Holds what is needed to load a task page: url, query url, version info, display ratio and mode.
 * It also decides whether a newer instance should trigger a reload. needsUpdate compares against
 * the time recorded by refreshTimestamp, and copyFrom then adopts the new values. The Parcel form
 * leaves out that time and the cached Uri.
 */
package org.ixnozo.blackboard.android.features.xp.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ixravel.logic.model.XpVersionInfo

class XpTaskParamsModel(
	private var url: String,
	private var queryUrl: String?,
	private var versionInfo: XpVersionInfo,
	private var ratio: Float = 1.0f,
	private var mode: Int = 0
) : Parcelable {
	private var uri: Uri? = null

	private var lastUpdated: Long = 0

	fun getUri(): Uri? {
		if (uri == null) {
			uri = Uri.parse(url.run { if (startsWith("/")) "file://$this" else this })
		}
		return uri
	}

	// A ratio outside (0, 1) is replaced by 0.8 for alert pages and 1.0 otherwise
	fun getRatio(): Float {
		// A null queryUrl keeps ratio as it is, even when it is out of range. Otherwise a ratio of
		// 1.5 with isAlert=1 in the query becomes 0.8, and that value is stored back.
		return (if ((ratio > 0 && ratio < 1) || queryUrl == null) ratio else (if (isAlert) 0.8f else 1.0f)).also {
			ratio = it
		}
	}

	val isAlert: Boolean
		get() {
			return "1" == Uri.parse(queryUrl).getQueryParameter("isAlert")
		}

	val isFullyCached: Boolean
		get() {
			return getRatio() == 1.0f && versionInfo.isCached
		}

	val isPrimaryMode: Boolean
		get() {
			return mode == 1
		}

	val isSecondaryMode: Boolean
		get() {
			return mode == 2
		}

	fun needsUpdate(newData: XpTaskParamsModel): Boolean {
		if (newData.versionInfo!!.isForceUpdate) {
			return true
		}
		// cacheInterval is treated as seconds against milliseconds. lastUpdated is 0 until
		// refreshTimestamp runs, so the cache counts as expired before that.
		val expired = lastUpdated + versionInfo.cacheInterval * 1000 < System.currentTimeMillis()
		// With the same queryUrl, cached version info and an interval of 60 refreshed 10 seconds
		// ago, this is false. New data in mode 1 never updates unless forced.
		val changed = !(queryUrl == newData.queryUrl && !expired && versionInfo.isCached)
		return (changed
				&& newData.mode != 1)
	}

	/**
	 * mode and lastUpdated are kept. Only uri is reset, so getUri reparses the new url.
	 */
	fun copyFrom(newData: XpTaskParamsModel) {
		url = newData.url
		queryUrl = newData.queryUrl
		versionInfo = newData.versionInfo
		ratio = newData.ratio
		uri = null
	}

	fun getUrl(): String {
		return url
	}

	fun getQueryUrl(): String? {
		return queryUrl
	}

	fun getVersionInfo(): XpVersionInfo {
		return versionInfo
	}

	fun refreshTimestamp() {
		lastUpdated = System.currentTimeMillis()
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(url)
		dest.writeString(queryUrl)
		dest.writeSerializable(versionInfo)
		dest.writeFloat(ratio)
		dest.writeInt(mode)
	}

	class ParcelCreator : Parcelable.Creator<XpTaskParamsModel> {
		override fun createFromParcel(source: Parcel): XpTaskParamsModel {
			val paramsModel = XpTaskParamsModel(
				url = source.readString(),
				queryUrl = source.readString(),
				versionInfo = source.readSerializable() as XpVersionInfo,
				ratio = source.readFloat(),
				mode = source.readInt()
			)
			return paramsModel
		}

		override fun newArray(size: Int): Array<out XpTaskParamsModel?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR = ParcelCreator()
	}
}
