/*
 * Holds one cross-origin sharing rule for a bucket as a JCE struct: the Origin value, the request
 * methods, whether cookies may be sent, the allowed and exposed headers, and how long an OPTIONS
 * answer stays valid. writeTo and readFrom carry the six fields under tags 1 to 6, so a field's
 * tag must match on both sides. display and displaySimple print the same fields in the same order.
 * Instances are mutable holders with getters and setters, and no field is validated.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 跨域资源共享规则
 */
public final class BucketCorsRule extends JceStruct implements Cloneable {

	/**
	 * 请求头Origin的值
	 */
	public String origin = "";

	/**
	 * 请求方法
	 */
	public String methods = "";

	/**
	 * 是否允许带cookie信息,默认不允许
	 */
	public boolean credentials = false;

	/**
	 * 实际请求中允许携带的 Header,默认为空
	 */
	public String allow_headers = "";

	/**
	 * 暴露头部,默认为空
	 */
	public String expose_headers = "";

	/**
	 * OPTION请求的有效时间
	 */
	public long max_age = 0L;

	public BucketCorsRule() {
	}

	/**
	 * Stores each argument as given; a null string passed here is later left out by writeTo rather
	 * than written.
	 */
	public BucketCorsRule(String origin, String methods, boolean credentials, String allow_headers, String expose_headers, long max_age) {
		this.origin = origin;
		this.methods = methods;
		this.credentials = credentials;
		this.allow_headers = allow_headers;
		this.expose_headers = expose_headers;
		this.max_age = max_age;
	}

	public String className() {
		return "FileCloud.BucketCorsRule";
	}

	/**
	 * Object.clone makes a shallow copy, but every field is a String, boolean or long, so the copy
	 * shares only immutable values with the original.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
		}
		return o;
	}

	public void display(StringBuilder sb, int l) {
		JceDisplayer _ds = new JceDisplayer(sb, l);
		_ds.display(this.origin, "origin");
		_ds.display(this.methods, "methods");
		_ds.display(this.credentials, "credentials");
		_ds.display(this.allow_headers, "allow_headers");
		_ds.display(this.expose_headers, "expose_headers");
		_ds.display(this.max_age, "max_age");
	}

	/**
	 * The boolean after each value tells whether a separator follows, so only the last field,
	 * max_age, passes false.
	 */
	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer _ds = new JceDisplayer(sb, l);
		_ds.displaySimple(this.origin, true);
		_ds.displaySimple(this.methods, true);
		_ds.displaySimple(this.credentials, true);
		_ds.displaySimple(this.allow_headers, true);
		_ds.displaySimple(this.expose_headers, true);
		_ds.displaySimple(this.max_age, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		BucketCorsRule t = (BucketCorsRule) o;
		// Compares all six fields through JceUtil, so two rules are equal only when every field
		// matches.
		return (JceUtil.equals(this.origin, t.origin) && JceUtil.equals(this.methods, t.methods) && JceUtil.equals(this.credentials, t.credentials) && JceUtil.equals(this.allow_headers, t.allow_headers) && JceUtil.equals(this.expose_headers, t.expose_headers) && JceUtil.equals(this.max_age, t.max_age));
	}

	public String fullClassName() {
		return "FileCloud.BucketCorsRule";
	}

	public String getAllow_headers() {
		return allow_headers;
	}

	public boolean getCredentials() {
		return credentials;
	}

	public String getExpose_headers() {
		return expose_headers;
	}

	public long getMax_age() {
		return max_age;
	}

	public String getMethods() {
		return methods;
	}

	public String getOrigin() {
		return origin;
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Each field is read as optional under the tag writeTo uses for it; the primitive reads pass
	 * the current value, so a freshly built rule keeps false and 0 when tag 3 or tag 6 is absent.
	 */
	public void readFrom(JceInputStream _ic) {
		this.origin = _ic.readString(1, false);
		this.methods = _ic.readString(2, false);
		this.credentials = _ic.read(this.credentials, 3, false);
		this.allow_headers = _ic.readString(4, false);
		this.expose_headers = _ic.readString(5, false);
		this.max_age = _ic.read(this.max_age, 6, false);
	}

	public void setAllow_headers(String allow_headers) {
		this.allow_headers = allow_headers;
	}

	public void setCredentials(boolean credentials) {
		this.credentials = credentials;
	}

	public void setExpose_headers(String expose_headers) {
		this.expose_headers = expose_headers;
	}

	public void setMax_age(long max_age) {
		this.max_age = max_age;
	}

	public void setMethods(String methods) {
		this.methods = methods;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * Null strings are skipped, so their tags are simply absent from the output, while credentials
	 * and max_age are primitives and are always written.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != this.origin) {
			_os.write(this.origin, 1);
		}
		if (null != this.methods) {
			_os.write(this.methods, 2);
		}
		_os.write(this.credentials, 3);
		if (null != this.allow_headers) {
			_os.write(this.allow_headers, 4);
		}
		if (null != this.expose_headers) {
			_os.write(this.expose_headers, 5);
		}
		_os.write(this.max_age, 6);
	}
}
