/*
 * Handybean backed by a map; a null map and a missing key both read as null, and the map is kept
 * as given.
 */
package welvevio.lang.support;

import java.util.Map;

import welvevio.lang.Handybean;

public class MappedHandybean implements Handybean {

    private final Map<String, Object> map;

    public MappedHandybean(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Object get(String name) {
        return map == null ? null : map.get(name);
    }
}
