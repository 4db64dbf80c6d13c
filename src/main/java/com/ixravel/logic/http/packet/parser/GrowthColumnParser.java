/*
 * Parses a JSON array into GrowthColumn objects and then regroups them by groupId into a list of
 * lists. The private constructor leaves the class with static methods only.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.growth.GrowthColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class GrowthColumnParser {
    private GrowthColumnParser() {
    }

    /**
     * 解析成二维数组，按groupId首次出现的顺序分组.<br>
     * <b>注意：groupId相同的栏目分成同一组</b>
     */
    public static List<List<GrowthColumn>> groupByGroupId(JSONArray array) {
        List<List<GrowthColumn>> groupedColumns = new ArrayList<>();
        List<GrowthColumn> columns = parseColumns(array);

        // LinkedHashMap keeps keys in first-insertion order, and putting an existing key again
        // does not move it. For example, groupIds 2, 1, 2, 3 for columns c0 to c3 give the groups
        // [c0, c2], [c1], [c3].
        Map<Integer, List<GrowthColumn>> sources = new LinkedHashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            GrowthColumn column = columns.get(i);
            int groupId = column.getGroupId();
            List<GrowthColumn> values = sources.get(groupId);
            if (values == null)
                values = new ArrayList<>();
            values.add(column);
            sources.put(groupId, values);
        }

        for (Map.Entry<Integer, List<GrowthColumn>> e : sources.entrySet()) {
            groupedColumns.add(e.getValue());
        }
        return groupedColumns;
    }

    private static List<GrowthColumn> parseColumns(JSONArray array) {
        List<GrowthColumn> columns = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element goes through SafeJson.optJsonObject and then GrowthColumn.get, in array
            // order, so an empty array yields no groups at all.
            columns.add(GrowthColumn.get(SafeJson.optJsonObject(array, i)));
        }
        return columns;
    }

}
