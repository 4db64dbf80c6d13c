/*
 * Reflection-based helpers for copying properties between objects and printing them. pick wraps an
 * object in a BeanCopier with null skipping turned on. Callers may chain ignoreNull and excludes,
 * then finish with copyFrom or copyTo. Both of those go through copy into Reflections.copy, with
 * the wrapped object as target or as source. toString prints fields in Commons Lang's short-prefix
 * style.
 */
package welvevio.lang.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.builder.ToStringBuilder;

import welvevio.exception.WelvevioException;

/**
 * 对象操作快捷方式
 */
public class Objects {

	public static Copier pick(Object source) {
		// With ignoreNull on, the flag passed to Reflections.copy is false.
		return new BeanCopier(source).ignoreNull(true);
	}

	/**
	 * 输出对象属性
	 */
	public static String toString(Object target) {
		return ToStringBuilder.reflectionToString(target, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public static class BeanCopier implements Copier {
		private Object original;
		private boolean ignoreNull;
		/**
		 * Exclusions build up across excludes calls and are never cleared, so a reused copier
		 * keeps its earlier exclusions.
		 */
		private List<String> excludes = new ArrayList<String>();

		public BeanCopier(Object original) {
			this.original = original;
		}

		@Override
		public Copier ignoreNull(boolean ignore) {
			this.ignoreNull = ignore;
			return this;
		}

		@Override
		public Copier excludes(String... propertyNames) {
			if (propertyNames != null) {
				// A null varargs array is ignored.
				Collections.addAll(this.excludes, propertyNames);
			}
			return this;
		}

		@Override
		public void copyFrom(Object source) {
			// copyFrom writes into the wrapped object, while copyTo reads from it.
			this.copy(this.original, source);
		}

		@Override
		public void copyTo(Object target) {
			this.copy(target, this.original);
		}

		protected void copy(Object target, Object source) {
			try {
				// Arrays.toArray returns null for an empty list, so when nothing is excluded
				// Reflections.copy receives null rather than an empty array. Any failure is
				// rethrown unchecked.
				Reflections.copy(target, source, !this.ignoreNull, null, Arrays.toArray(this.excludes));
			} catch (Exception e) {
				// Any reflection failure is wrapped in an unchecked WelvevioException.
				throw new WelvevioException("拷贝对象发生异常", e);
			}
		}
	}

	public static interface Copier {

		/**
		 * 忽略空属性
		 *
		 * @param ignore 是否忽略空属性
		 * @return Copier
		 */
		Copier ignoreNull(boolean ignore);

		/**
		 * 值屏蔽属性.如果不特殊设定,默认为空.
		 *
		 * @param propertyName 属性名称
		 * @return Copier
		 */
		Copier excludes(String... propertyName);

		/**
		 * 从目标对象拷贝属性并设置到封装对象中
		 *
		 * @param target 目标对象
		 */
		void copyFrom(Object target);

		/**
		 * 拷贝属性到目标对象中
		 *
		 * @param target 目标对象
		 */
		void copyTo(Object target);
	}
}
