package welvevio.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import welvevio.lang.Handybean;
import welvevio.lang.Typer;

/** HTTP响应结果 */
public interface HttpResponse {

	/**
	 * 响应内容
	 */
	Body body();

	/**
	 * 获取响应代码
	 */
	int code();

	/**
	 * 响应代码是200吗？
	 */
	HttpResponse ensureStatusOk();

	/**
	 * 响应代码在200-299之间吗？
	 */
	HttpResponse ensureSuccessful();

	/**
	 * 获取响应头信息（单个值）
	 * 
	 * @param name
	 *            键
	 */
	String header(String name);

	/**
	 * 获取响应头信息
	 * 
	 * @param name
	 *            键
	 */
	List<String> headers(String name);

	/**
	 * 获取响应头信息（集合）
	 */
	Map<String, List<String>> headers();

	/**
	 * 验证响应结果是否成功
	 * 
	 * @return 如果返回码是200-300之间返回真，否则返回False
	 */
	boolean isSuccessful();

	/**
	 * 响应结果消息
	 */
	String statusMessage();

	/** 表示响应内容 */
	public interface Body {

		/**
		 * Reads the whole body into memory.
		 */
		byte[] bytes();

		/**
		 * 响应头中是否有content-length值？如果有则返回，否则返回-1
		 * 
		 * @return
		 */
		long contentLength();

		/**
		 * 响应头中是否有contentType值? 如果有则返回，否则返回null
		 * 
		 * @return
		 */
		String contentType();

		/**
		 * 如果Spica检测到有JSON支持，同时响应结果确实是JSON报文，则将返回JSON的每一个属性封装的Handybean对象
		 * 
		 * @return
		 */
		Handybean handybean();

		/**
		 * List form of handybean(), for a body that is a JSON array.
		 */
		List<Handybean> handybeans();

		/**
		 * 返回指定类型对象
		 * <p>
		 * 如果Spica检测到有JSON支持，同时响应结果确实是JSON报文，则将返回反序列化后的 clazz对象的一个实例
		 * 
		 * @param clazz
		 * @return
		 */
		<T> T json(Class<T> clazz);

		/**
		 * 返回指定元素类型的对象集合
		 * <p>
		 * 如果Spica检测到有JSON支持，同时响应结果确实是JSON报文，则将返回反序列化后的 typer对象的集合
		 * 
		 * @param typer
		 * @return
		 */
		<T> T json(Typer<T> typer);

		/**
		 * 如果Spica检测到有JSON支持，同时响应结果确实是JSON报文，则返回JSON的第一层级属性对象
		 * 
		 * @return
		 */
		Handybean json();

		/** 输出读取器 */
		Reader reader();

		/** 输出数据流 */
		InputStream stream();

		/**
		 * 返回字符串
		 */
		String string();

		/**
		 * 传输数据流
		 * 
		 * @param sink
		 *            输出数据流
		 */
		void transfer(OutputStream sink);

		/**
		 * 返回指定类型对象
		 * <p>
		 * 如果Spica检测到有JAXB支持，同时响应结果确实是JAXB报文，则将返回反序列化后的 clazz对象的一个实例
		 * 
		 * @param clazz
		 * @return
		 */
		<T> T xml(Class<T> clazz);

		/**
		 * 返回指定元素类型的对象集合
		 * <p>
		 * 如果Spica检测到有JAXB支持，同时响应结果确实是JAXB报文，则将返回反序列化后的 typer对象的集合
		 * 
		 * @param typer
		 * @return
		 */
		<T> T xml(Typer<T> typer);

		/**
		 * 如果Spica检测到有JAXB支持，同时响应结果确实是JAXB报文，则返回JAXB的第一层级 属性对象
		 * 
		 * @return
		 */
		Handybean xml();

	}

}
