/*
 * Builds insertion-ordered maps that silently drop entries with null values. The array overload
 * pairs keys and values by index and stores them through that same filtering put.
 */
package welvevio.lang.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map快捷方式
 */
public class Maps {

	/**
	 * 创建一个新的Map，但是会忽略值为null的键值对
	 */
	public static <K, V> Map<K, V> newOmitNullMap() {
		return new LinkedHashMap<K, V>() {
			private static final long serialVersionUID = -4753313706284161294L;

			@Override
			public V put(K key, V value) {
				// A null value stores nothing and returns null. An existing mapping for the key is
				// left unchanged rather than removed.
				if (value != null) {
					return super.put(key, value);
				}
				return null;
			}

			@Override
			public void putAll(Map<? extends K, ? extends V> m) {
				// Route every entry through put so that null values are dropped as well.
				for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
					put(e.getKey(), e.getValue());
				}
			}
		};
	}

	/**
	 * 创建一个新的Map，但是会忽略值为null的键值对
	 */
	public static <K, V> Map<K, V> newOmitNullMap(K[] keyAry, V[] valueAry) {
		if (keyAry == null || valueAry == null) {
			throw new IllegalArgumentException("key/value不允许为null");
		}
		if (keyAry.length != valueAry.length) {
			throw new IllegalArgumentException("key/value长度不一致");
		}
		Map<K, V> map = newOmitNullMap();
		for (int i = 0; i < keyAry.length; i++) {
			// Duplicate keys keep the last non-null value. For example, keys [a, a] with values
			// [1, null] give a=1.
			map.put(keyAry[i], valueAry[i]);
		}
		return map;
	}
}
