package welvevio.lang.helper;

/**
 * 枚举值快捷方式
 */
public class Enums {

	/**
	 * 获取指定名称的枚举值
	 *
	 * @param name 名称
	 * @param type 枚举类型
	 * @param <T>  枚举类型泛型
	 * @return 枚举值
	 */
	public static <T extends Enum> T get(String name, Class<T> type) {
		// A non-enum class is rejected here, because getEnumConstants would return null for it.
		if (!type.isEnum()) {
			throw new IllegalArgumentException(type + "不是枚举类型");
		}
		for (Object object : type.getEnumConstants()) {
			Enum value = (Enum) object;
			// Matching ignores case, and the first constant that matches wins.
			if (Strings.equalsIgnoreCase(value.name(), name)) {
				//noinspection unchecked
				return (T) value;
			}
		}
		// An unknown or null name gives null, not an exception.
		return null;
	}

	/**
	 * 获取指定名称的枚举值，如果没有找到，则返回一个默认值
	 *
	 * @param name         名称
	 * @param type         枚举类型
	 * @param defaultValue 默认值
	 * @param <T>          枚举类型泛型
	 * @return 枚举值
	 */
	public static <T extends Enum> T get(String name, Class<T> type, T defaultValue) {
		T value = get(name, type);
		return value == null ? defaultValue : value;
	}

}
