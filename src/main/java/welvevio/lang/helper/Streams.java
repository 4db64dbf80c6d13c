package welvevio.lang.helper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import welvevio.exception.WelvevioException;

/**
 * 流快捷方式
 */
public abstract class Streams extends IOUtils {

	/**
	 * 获取数据流的字节长度
	 *
	 * @param inputStream 数据流
	 * @return 字节长度
	 */
	public static int length(InputStream inputStream) {
		try {
			// This is only the number of bytes readable without blocking, which is not necessarily
			// the whole stream length.
			return inputStream.available();
		} catch (IOException e) {
			// The checked IOException is turned into an unchecked WelvevioException.
			throw new WelvevioException("无法获取流长度", e);
		}
	}
}
