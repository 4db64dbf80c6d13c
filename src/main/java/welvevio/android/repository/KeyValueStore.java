/*
 * Stores values under string keys; get wraps a value read as the given class, and the typed
 * getters return plain values.
 */
package welvevio.android.repository;

/**
 * Android下制定的统一存储接口
 */
public interface KeyValueStore {

	<T> KeyValue<T> get(String key, Class<T> clazz);

	Double getDouble(String key);

	Float getFloat(String key);

	Integer getInteger(String key);

	Long getLong(String key);

	String getString(String key);

	<T> void set(String key, T value);
}
