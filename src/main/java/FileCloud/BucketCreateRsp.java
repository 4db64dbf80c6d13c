/*
 * Holds the reply to a bucket creation as a JCE struct: an stResult status, the creation time, the
 * bound path and three URLs for reaching the bucket. readFrom decodes tags 0 to 5 into the fields,
 * taking the nested result's type from the static cache_result, and writeTo encodes them back
 * under the same tags. display and displaySimple print the fields in that same order.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class BucketCreateRsp extends JceStruct implements Cloneable {

	/**
	 * Type sample for decoding the nested result; it is created in the static block when the class
	 * loads, so it exists before any readFrom call uses it.
	 */
	static stResult	cache_result;
	static {
		cache_result = new stResult();
	}
	public stResult result = null;

	/**
	 * bucket的创建时间
	 */
	public long ctime = 0L;

	/**
	 * bucket的访问链接
	 */
	public String access_url = "";

	/**
	 * bucket绑定的path
	 */
	public String path = "";

	/**
	 * bucket的源站访问url
	 */
	public String source_url = "";

	/**
	 * bucket的源站内网访问url
	 */
	public String inner_source_url = "";

	public BucketCreateRsp() {
	}

	public BucketCreateRsp(stResult result, long ctime, String access_url, String path, String source_url, String inner_source_url) {
		this.result = result;
		this.ctime = ctime;
		this.access_url = access_url;
		this.path = path;
		this.source_url = source_url;
		this.inner_source_url = inner_source_url;
	}

	public String className() {
		return "FileCloud.BucketCreateRsp";
	}

	/**
	 * The shallow copy from Object.clone shares the result object with the original; the other
	 * fields are immutable strings or a long.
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
		_ds.display(this.result, "result");
		_ds.display(this.ctime, "ctime");
		_ds.display(this.access_url, "access_url");
		_ds.display(this.path, "path");
		_ds.display(this.source_url, "source_url");
		_ds.display(this.inner_source_url, "inner_source_url");
	}

	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer _ds = new JceDisplayer(sb, l);
		_ds.displaySimple(this.result, true);
		_ds.displaySimple(this.ctime, true);
		_ds.displaySimple(this.access_url, true);
		_ds.displaySimple(this.path, true);
		_ds.displaySimple(this.source_url, true);
		// Only the last field passes false, so no separator follows inner_source_url.
		_ds.displaySimple(this.inner_source_url, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		BucketCreateRsp t = (BucketCreateRsp) o;
		// Compares all six fields through JceUtil, so two responses are equal only when the result
		// and every other field match.
		return (JceUtil.equals(this.result, t.result) && JceUtil.equals(this.ctime, t.ctime) && JceUtil.equals(this.access_url, t.access_url) && JceUtil.equals(this.path, t.path) && JceUtil.equals(this.source_url, t.source_url) && JceUtil.equals(this.inner_source_url, t.inner_source_url));
	}

	public String fullClassName() {
		return "FileCloud.BucketCreateRsp";
	}

	public String getAccess_url() {
		return access_url;
	}

	public long getCtime() {
		return ctime;
	}

	public String getInner_source_url() {
		return inner_source_url;
	}

	public String getPath() {
		return path;
	}

	public stResult getResult() {
		return result;
	}

	public String getSource_url() {
		return source_url;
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
	 * Every field is read as optional; ctime passes its current value, so a missing tag 1 leaves
	 * it at 0 on a new instance.
	 */
	public void readFrom(JceInputStream _ic) {
		this.result = ((stResult) _ic.read(cache_result, 0, false));
		this.ctime = _ic.read(this.ctime, 1, false);
		this.access_url = _ic.readString(2, false);
		this.path = _ic.readString(3, false);
		this.source_url = _ic.readString(4, false);
		this.inner_source_url = _ic.readString(5, false);
	}

	public void setAccess_url(String access_url) {
		this.access_url = access_url;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setInner_source_url(String inner_source_url) {
		this.inner_source_url = inner_source_url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setResult(stResult result) {
		this.result = result;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	/**
	 * A null result and null strings are skipped, while ctime, a long, is always written under tag
	 * 1.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != this.result) {
			_os.write(this.result, 0);
		}
		_os.write(this.ctime, 1);
		if (null != this.access_url) {
			_os.write(this.access_url, 2);
		}
		if (null != this.path) {
			_os.write(this.path, 3);
		}
		if (null != this.source_url) {
			_os.write(this.source_url, 4);
		}
		if (null != this.inner_source_url) {
			_os.write(this.inner_source_url, 5);
		}
	}
}
