/*
 * Creates a HashSet that refuses null elements instead of storing them.
 */
package welvevio.lang.helper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Set快捷方式
 */
public class Sets {

	/**
	 * HashSet丢弃null值，如果将null插入，则会被忽略
	 * @param <E> 元素泛型
	 * @return HashSet对象
	 */
	public static <E> Set<E> newOmitNullHashSet() {
		return new HashSet<E>() {
			private static final long serialVersionUID = 7503779842757554890L;

			@Override
			public boolean add(E e) {
				// A null element returns false and leaves the set unchanged.
				boolean result = e != null && super.add(e);
				return result;
			}

			@Override
			public boolean addAll(Collection<? extends E> c) {
				// This returns true only when every element was newly added. For example, [x,
				// null] adds x but returns false.
				boolean result = true;
				for (E e : c) {
					result &= this.add(e);
				}
				return result;
			}
		};
	}
}
