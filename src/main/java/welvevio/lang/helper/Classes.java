/*
 * Looks up an annotation on a class, including inherited ones, and returns null when the class
 * itself is null.
 */
package welvevio.lang.helper;

import java.lang.annotation.Annotation;

/**
 * 类快捷方式
 */
public class Classes {

	/**
	 * 获取指定类上的注解
	 */
	public static <T extends Annotation> T getAnnotation(Class<?> type, Class<T> annotationClass) {
		return type == null ? null : type.getAnnotation(annotationClass);
	}
}
