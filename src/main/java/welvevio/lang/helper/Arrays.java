/*
 * Static array helpers layered on Commons Lang ArrayUtils: they wrap varargs in a list, turn
 * collections into arrays of a runtime element type, and read an element with a fallback value. A
 * null collection yields null.
 */
package welvevio.lang.helper;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 数组快捷方式
 */
public abstract class Arrays extends ArrayUtils {

	/**
	 * 将values封装成集合
	 *
	 * @param values 值
	 * @param <T> 类型
	 * @return 结果集
	 */
	public static <T> List<T> asList(T... values) {
		return java.util.Arrays.asList(values);
	}

	/**
	 * 易于创建对象数组
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toObject(Collection<T> collection, Class<T> type) {
		if (collection == null) {
			return null;
		}
		// The array is created with the requested element type and sized to the collection, so
		// toArray fills it in place and the cast to T[] holds at runtime.
		Object[] array = (Object[]) Array.newInstance(type, collection.size());
		collection.toArray(array);
		return (T[]) array;
	}

	/**
	 * 集合转数组
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<T> collection) {
		// An empty collection also returns null, because there is no element to take a type from.
		if (collection == null || collection.isEmpty()) {
			return null;
		}
		T firstValue = collection.iterator().next();
		// The element type comes from the first element's class. A later element of another class,
		// such as a Long after an Integer, throws ArrayStoreException. A null first element throws
		// NullPointerException.
		Class<T> componentType = (Class<T>) firstValue.getClass();
		T[] array = (T[]) Array.newInstance(componentType, collection.size());
		int i = 0;
		for (T t : collection) {
			array[i] = t;
			i++;
		}
		return array;
	}

	/**
	 * 获取数组中指定下标的元素值
	 * 如果不存在值，则使用默认值代替
	 *
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public static <T> T getElement(T[] values, int index, T defaultValue) {
		if (values == null) {
			return defaultValue;
		}
		// Only indexes at or past the end fall back to the default. A negative index still throws
		// ArrayIndexOutOfBoundsException.
		if (index >= values.length) {
			return defaultValue;
		} else {
			T value = values[index];
			// A null element also yields the default.
			return value == null ? defaultValue : value;
		}
	}
}
