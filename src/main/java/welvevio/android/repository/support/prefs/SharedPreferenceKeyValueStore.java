/*
 * Keeps each value as marshalled JSON text in SharedPreferences. set stringifies the value and
 * commits it, get reads the text back and unmarshalls it to the requested class, and every typed
 * getter goes through get.
 */
package welvevio.android.repository.support.prefs;

import android.content.SharedPreferences;

import welvevio.android.repository.KeyValue;
import welvevio.android.repository.KeyValueStore;
import welvevio.android.repository.support.KeyValueImpl;
import welvevio.marshaller.WelvevioMarshaller;

/**
 * 基于SharedPreferences的键值存储，值以JSON文本保存
 */
public class SharedPreferenceKeyValueStore implements KeyValueStore {

	private WelvevioMarshaller marshaller = WelvevioMarshaller.JSON;

	private SharedPreferences delegate;

	public SharedPreferenceKeyValueStore(SharedPreferences delegate) {
		this.delegate = delegate;
	}

	@Override
	public <T> KeyValue<T> get(String key, Class<T> clazz) {
		// A missing key is read as the given default instead of null, and whatever the marshaller
		// returns for it becomes the value.
		String json = delegate.getString(key, "");
		T v = marshaller.unmarshall(json, clazz);
		return new KeyValueImpl<T>(key, v);
	}

	@Override
	public Double getDouble(String key) {
		return get(key, Double.class).getValue();
	}

	@Override
	public Float getFloat(String key) {
		return get(key, Float.class).getValue();
	}

	@Override
	public Integer getInteger(String key) {
		return get(key, Integer.class).getValue();
	}

	@Override
	public Long getLong(String key) {
		return get(key, Long.class).getValue();
	}

	@Override
	public String getString(String key) {
		return get(key, String.class).getValue();
	}

	@Override
	public <T> void set(String key, T value) {
		// commit() writes to storage before returning, so a get right after sees the new text.
		delegate.edit().putString(key, marshaller.stringify(value)).commit();
	}

}
