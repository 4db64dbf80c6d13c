package welvevio.http;

import java.io.File;
import java.io.InputStream;

/**
 * Multi part 请求
 */
public interface HttpMultipartRequest extends HttpRequest<HttpMultipartRequest> {

	/**
	 * 部件正文（文本形式）
	 * 
	 * @param name
	 *            部件参数名
	 * @param content
	 *            正文内容
	 * @return
	 */
	HttpMultipartRequest part(String name, String content);

	/**
	 * 部件正文（文件形式）
	 * 
	 * @param name
	 *            部件参数名
	 * @param mimeType
	 *            类型
	 * @param file
	 *            文件对象
	 */
	HttpMultipartRequest part(String name, String mimeType, File file);

	/**
	 * 部件正文（数据流形式）
	 * 
	 * @param name
	 *            部件参数名
	 * @param mimeType
	 *            类型
	 * @param in
	 *            数据流
	 */
	HttpMultipartRequest part(String name, String mimeType, InputStream in);

	/**
	 * 部件正文（数据流形式）
	 * 
	 * @param name
	 *            部件参数名
	 * @param mimeType
	 *            类型
	 * @param in
	 *            数据流
	 * @param length
	 *            数据流长度
	 */
	HttpMultipartRequest part(String name, String mimeType, InputStream in, long length);
}
