/*
 * Holds the address and parameters of a child page and lets it travel through a Parcel. The url is
 * turned into a Uri and the parameter text into a JSONObject only when first asked for. Both stay
 * cached until update replaces the source strings. getJsonParams also drops the cached object when
 * it fills empty params from the query. Title, background and shouldShow all read from that parsed
 * object.
 */
package org.ixnozo.blackboard.android.features.xp.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ixravel.CommonUtils
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.logic.statistics.XpPageObserver
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry

class XpChildPageParamsModel(
	private var url: String,
	val query: String? = null,
	private var jsonParams: String? = "",
	private val cacheable: Boolean,
	private val fullScreen: Boolean
) : Parcelable {
	private var cachedUri: Uri? = null

	private var json: JSONObject? = null

	fun getUri(): Uri? {
		if (cachedUri == null) {
			cachedUri = Uri.parse(url.run { if (startsWith("/")) "file://$this" else this })
		}
		return cachedUri
	}

	val isCacheable: Boolean
		get() = cacheable

	val isFullScreen: Boolean
		get() = fullScreen

	fun getJson(): JSONObject? {
		// A null or empty jsonParams parses as an empty object.
		val text = jsonParams?.takeIf { it.isNotEmpty() } ?: "{}"
		// Until getJsonParams has filled empty params from the query, this parses "{}" and caches
		// an empty object.
		if (json == null) {
			json = JSONObject(text)
		}
		return json
	}

	fun getTitle(): String? {
		return SafeJson.optStringOrEmpty(getJson(), "title")
	}

	fun shouldShow(appId: Int): Boolean {
		val model = XpStackRegistry.getStack(appId)
		// True when no stack is registered for appId, when background is "push", or when that
		// stack hides its close button.
		return model == null || StringUtils.equalsNullSafe(SafeJson.optStringOrEmpty(getJson(), "background"), "push") || model
				.hideCloseButton
	}

	val background: String?
		get() = SafeJson.optStringOrEmpty(getJson(), "background")

	fun getJsonParams(): String? {
		// Without explicit params, build them from the query parameters
		if (StringUtils.isEmpty(jsonParams)) {
			// Each entry of the parsed query becomes a string property. The text is stored, so
			// later calls return it unchanged, and the parsed object is cleared so getJson
			// reparses it.
			val params = CommonUtils.parseQueryParams(query) as HashMap<String, String>
			val entries = params.entries
			val json = JSONObject()
			for ((key, value) in entries) {
				json.put(key, value)
			}
			jsonParams = json.toString()
			this.json = null
		}
		return jsonParams
	}

	fun getEncodedParams(): String? {
		return XpPageObserver.parseRouteName(getJsonParams())
	}

	fun update(url: String, params: String) {
		jsonParams = params
		this.url = url
		cachedUri = null
		json = null
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(url)
		dest.writeString(query)
		dest.writeString(jsonParams)
		dest.writeInt(if (cacheable) 1 else 0)
		dest.writeInt(if (fullScreen) 1 else 0)
	}

	class ParcelCreator : Parcelable.Creator<XpChildPageParamsModel> {
		override fun createFromParcel(source: Parcel): XpChildPageParamsModel {
			// Fields are read in the order writeToParcel wrote them. The cached Uri and JSONObject
			// are not sent; they are rebuilt on demand.
			return XpChildPageParamsModel(
				url = source.readString(),
				query = source.readString(),
				jsonParams = source.readString(),
				cacheable = source.readInt() != 0,
				fullScreen = source.readInt() != 0
			)
		}

		override fun newArray(size: Int): Array<out XpChildPageParamsModel?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR = ParcelCreator()
	}
}
