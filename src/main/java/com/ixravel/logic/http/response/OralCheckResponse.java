/*
 * Holds one page of image briefs with paging data: whether more pages exist, the total and the
 * last timestamp. parse reads the paging values with defaults of false and 0, then builds the
 * list.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.ImageBrief;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OralCheckResponse extends HttpResponseData {

	private long lastTimestamp;
	private boolean hasMore;
	private List<ImageBrief> list;
	private long total;

	public static OralCheckResponse parse(JSONObject json) {
		OralCheckResponse response = new OralCheckResponse();
		response.setHasMore(SafeJson.optBoolean(json, "hasMore", false));
		response.setTotal(SafeJson.optLong2(json, "total", 0));
		response.setLastTimestamp(SafeJson.optLong2(json, "lastTimestamp", 0));
		JSONArray array = SafeJson.optJsonArray(json, "list");
		List<ImageBrief> imageList = new ArrayList<ImageBrief>();

		// getJSONObject throws on an element that is not an object, which ends the loop. The catch
		// keeps the items parsed so far, so for [obj, 5, obj] the list holds only the first item.
		try {
			for (int i = 0; i < array.length(); i++) {
				imageList.add(ImageBrief.parse(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The list is set even after a failure, so once parse returns, getList gives a list rather
		// than null.
		response.setList(imageList);

		return response;
	}

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(long lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public List<ImageBrief> getList() {
		return list;
	}

	public void setList(List<ImageBrief> list) {
		this.list = list;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
