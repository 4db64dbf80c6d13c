/*
 * Holds a fixed key paired with a value of type T that can be replaced.
 */
package welvevio.android.repository;

/**
 * Key:[T]Value类型
 */
public interface KeyValue<T> {

	public String getKey();

	public T getValue();

	public void setValue(T value);
}
