package welvevio.lang.helper;

import java.util.Locale;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 数字快捷方式
 */
public abstract class Numbers extends NumberUtils {

	/**
	 * byte[]转数字
	 */
	public static int toInt(byte[] values, int offset) {
		// Reads four bytes big-endian starting at offset; for example, bytes 00 00 01 02 give 258.
		return ((values[offset] & ((int) 0xFF)) << ((int) 0x18)) |
				((values[offset + 1] & ((int) 0xFF)) << ((int) 0x10)) |
				((values[offset + 2] & ((int) 0xFF)) << ((int) 0x08)) |
				((values[offset + 3] & ((int) 0xFF)));
	}

	public static int toInt(byte[] value) {
		return toInt(value, 0);
	}

	/**
	 * 获取一个随机整数值
	 *
	 * @param min 最小值
	 * @param max 最大值
	 * @return 随机值
	 */
	public static int randomInt(final int min, final int max) {
		// The range includes min and excludes max.
		return RandomUtils.nextInt(min, max);
	}

	/**
	 * 获取一个随机小数值
	 *
	 * @param min 最小值
	 * @param max 最大值
	 * @return 小数结果
	 */
	public static double randomDouble(final double min, final double max) {
		return RandomUtils.nextDouble(min, max);
	}

	/**
	 * 获取一个随机小数值
	 *
	 * @param min 最小值
	 * @param max 最大值
	 * @return 小数结果
	 */
	public static float randomFloat(final float min, final float max) {
		return RandomUtils.nextFloat(min, max);
	}

	/**
	 * 获取随机数
	 *
	 * @param min 最小值
	 * @param max 最大值
	 * @return 随机值
	 */
	public static float randomLong(final long min, final long max) {
		return RandomUtils.nextLong(min, max);
	}

	/**
	 * 获取随机byte数组
	 *
	 * @param count byte个数
	 * @return 随机byte数组
	 */
	public static byte[] randomByteArray(int count) {
		return RandomUtils.nextBytes(count);
	}


	/**
	 * 将double乘以100，并返回一个整数
	 *
	 * @param value 属性值
	 * @return 乘以100后的值
	 */
	public static int centuple(double value) {
		// Rounds half up to the nearest cent; for example, 12.345 gives 1235.
		return (int) Math.round(value * 100);
	}

	/**
	 * 将一个int值转换为double值，该值的小数和百分位为原int值除以100
	 *
	 * @param value int
	 * @return 计算后的double值
	 */
	public static double percentile(int value) {
		double doubleValue = value / 100.0;
		// The value is formatted to two decimals and parsed back to fix the precision; for
		// example, 1234 gives 12.34.
		return Double.parseDouble(String.format(Locale.ROOT, "%.2f", doubleValue));
	}

	/**
	 * 将数字转成byte[]
	 */
	public static byte[] toByteArray(int value) {
		// Writes the value big-endian, as the inverse of toInt; for example, 258 gives 00 00 01
		// 02.
		return new byte[]{
				(byte) ((value >> 24) & 0xFF),
				(byte) ((value >> 16) & 0xFF),
				(byte) ((value >> 8) & 0xFF),
				(byte) (value & 0xFF)
		};
	}
}
