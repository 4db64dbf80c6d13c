package welvevio.http;

import java.io.File;
import java.io.InputStream;

/**
 * 正文请求
 */
public interface HttpBodyRequest extends HttpRequest<HttpBodyRequest> {

	/**
	 * 字节数组请求正文
	 * 
	 * @param mimeType
	 * @param bytes
	 */
	HttpBodyRequest bytes(String mimeType, byte[] bytes);

	/**
	 * 文件请求正文
	 * 
	 * @param mimeType
	 * @param file
	 */
	HttpBodyRequest file(String mimeType, File file);

	/**
	 * JSON请求正文
	 * 
	 * @param element
	 */
	HttpBodyRequest json(Object element);

	/**
	 * 输入流请求正文
	 * 
	 * @param mimeType
	 * @param in
	 */
	HttpBodyRequest stream(String mimeType, InputStream in);

	/**
	 * 文本请求正文
	 */
	HttpBodyRequest string(String mimeType, String text);

	/**
	 * XML请求正文
	 * 
	 * @param element
	 */
	HttpBodyRequest xml(Object element);
}
