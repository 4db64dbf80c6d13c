/*
 * Carries a bucket-creation request as a JCE struct: an stAuth block, the bucket path, a business
 * attribute string, referer white and black lists, bound domain names, a bucket type with optional
 * video settings, and a map of reserved attributes. writeTo emits the fields under tags 0 to 9,
 * and readFrom decodes them under the same tags. readFrom uses the static cache_ objects as type
 * samples for the nested structs, lists and map. display and displaySimple print the fields in tag
 * order. No field is checked beyond its initial value.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BucketCreateReq extends JceStruct implements Cloneable {
	/**
	 * The object templates below are passed to the JCE reader in readFrom as samples of the
	 * struct, list-element and map-entry types to decode; the collections get their sample entries
	 * in the static block at the end.
	 */
	static stAuth cache_auth = new stAuth();
	static int cache_eauth = 0;
	static ArrayList<String> cache_refers = new ArrayList<String>();
	static ArrayList<String> cache_cnames = new ArrayList<String>();
	static int cache_bucket_type = 0;
	static BucketVideoInfo cache_bucket_video_info = new BucketVideoInfo();
	static Map<String, String> cache_reserved_attrs = new HashMap<String, String>();
	static ArrayList<String> cache_blackrefers = new ArrayList<String>();

	public stAuth auth = null;

	public String path = "";

	/**
	 * 业务定制属性
	 */
	public String biz_attr = "";

	public int eauth = 0;

	/**
	 * 防盗链的白名单,默认为空
	 */
	public ArrayList<String> refers = null;

	/**
	 * 与Bucket绑定的域名
	 */
	public ArrayList<String> cnames = null;

	public int bucket_type = 0;

	public BucketVideoInfo bucket_video_info = null;

	/**
	 * 保留属性信息
	 */
	public Map<String, String> reserved_attrs = null;

	public ArrayList<String> blackrefers = null;

	public BucketCreateReq() {
	}

	/**
	 * Keeps references to the lists and map passed in, so later changes the caller makes to them
	 * show up in this request and in what writeTo sends.
	 */
	public BucketCreateReq(stAuth auth, String path, String biz_attr, int eauth, ArrayList<String> refers, ArrayList<String> cnames, int bucket_type, BucketVideoInfo bucket_video_info, Map<String, String> reserved_attrs, ArrayList<String> blackrefers) {
		this.auth = auth;
		this.path = path;
		this.biz_attr = biz_attr;
		this.eauth = eauth;
		this.refers = refers;
		this.cnames = cnames;
		this.bucket_type = bucket_type;
		this.bucket_video_info = bucket_video_info;
		this.reserved_attrs = reserved_attrs;
		this.blackrefers = blackrefers;
	}

	public String className() {
		return "FileCloud.BucketCreateReq";
	}

	/**
	 * The shallow copy from Object.clone shares auth, the three lists, the video info and the map
	 * with the original, so mutating any of them through one object affects both.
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
		_ds.display(this.auth, "auth");
		_ds.display(this.path, "path");
		_ds.display(this.biz_attr, "biz_attr");
		_ds.display(this.eauth, "eauth");
		_ds.display(this.refers, "refers");
		_ds.display(this.cnames, "cnames");
		_ds.display(this.bucket_type, "bucket_type");
		_ds.display(this.bucket_video_info, "bucket_video_info");
		_ds.display(this.reserved_attrs, "reserved_attrs");
		_ds.display(this.blackrefers, "blackrefers");
	}

	public void displaySimple(StringBuilder sb, int l) {
		JceDisplayer _ds = new JceDisplayer(sb, l);
		_ds.displaySimple(this.auth, true);
		_ds.displaySimple(this.path, true);
		_ds.displaySimple(this.biz_attr, true);
		_ds.displaySimple(this.eauth, true);
		_ds.displaySimple(this.refers, true);
		_ds.displaySimple(this.cnames, true);
		_ds.displaySimple(this.bucket_type, true);
		_ds.displaySimple(this.bucket_video_info, true);
		_ds.displaySimple(this.reserved_attrs, true);
		// Only the final field passes false, which ends the separator-joined output without a
		// trailing separator.
		_ds.displaySimple(this.blackrefers, false);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		BucketCreateReq t = (BucketCreateReq) o;
		// Compares all ten fields through JceUtil, so requests are equal only when every field,
		// including the lists and the map, matches.
		return (JceUtil.equals(this.auth, t.auth) && JceUtil.equals(this.path, t.path) && JceUtil.equals(this.biz_attr, t.biz_attr) && JceUtil.equals(this.eauth, t.eauth) && JceUtil.equals(this.refers, t.refers) && JceUtil.equals(this.cnames, t.cnames) && JceUtil.equals(this.bucket_type, t.bucket_type) && JceUtil.equals(this.bucket_video_info, t.bucket_video_info) && JceUtil.equals(this.reserved_attrs, t.reserved_attrs) && JceUtil.equals(this.blackrefers, t.blackrefers));
	}

	public String fullClassName() {
		return "FileCloud.BucketCreateReq";
	}

	public stAuth getAuth() {
		return auth;
	}

	public String getBiz_attr() {
		return biz_attr;
	}

	public ArrayList<String> getBlackrefers() {
		return blackrefers;
	}

	public int getBucket_type() {
		return bucket_type;
	}

	public BucketVideoInfo getBucket_video_info() {
		return bucket_video_info;
	}

	public ArrayList<String> getCnames() {
		return cnames;
	}

	public int getEauth() {
		return eauth;
	}

	public String getPath() {
		return path;
	}

	public ArrayList<String> getRefers() {
		return refers;
	}

	public Map<String, String> getReserved_attrs() {
		return reserved_attrs;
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
	 * Reads all ten fields as optional in tag order 0 to 9; the cache_ arguments supply the types
	 * to build, and the lists and map are cast back from Object because the reader returns them
	 * untyped.
	 */
	public void readFrom(JceInputStream _ic) {
		this.auth = ((stAuth) _ic.read(cache_auth, 0, false));
		this.path = _ic.readString(1, false);
		this.biz_attr = _ic.readString(2, false);
		// For the int fields the current value is passed in, so a new request keeps eauth and
		// bucket_type at 0 when tag 3 or tag 6 is absent.
		this.eauth = _ic.read(this.eauth, 3, false);
		this.refers = ((ArrayList<String>) _ic.read((Object) cache_refers, 4, false));
		this.cnames = ((ArrayList<String>) _ic.read((Object) cache_cnames, 5, false));
		this.bucket_type = _ic.read(this.bucket_type, 6, false);
		this.bucket_video_info = ((BucketVideoInfo) _ic.read(cache_bucket_video_info, 7, false));
		this.reserved_attrs = ((Map<String,String>) _ic.read((Object) cache_reserved_attrs, 8, false));
		this.blackrefers = ((ArrayList<String>) _ic.read((Object) cache_blackrefers, 9, false));
	}

	public void setAuth(stAuth auth) {
		this.auth = auth;
	}

	public void setBiz_attr(String biz_attr) {
		this.biz_attr = biz_attr;
	}

	public void setBlackrefers(ArrayList<String> blackrefers) {
		this.blackrefers = blackrefers;
	}

	public void setBucket_type(int bucket_type) {
		this.bucket_type = bucket_type;
	}

	public void setBucket_video_info(BucketVideoInfo bucket_video_info) {
		this.bucket_video_info = bucket_video_info;
	}

	public void setCnames(ArrayList<String> cnames) {
		this.cnames = cnames;
	}

	public void setEauth(int eauth) {
		this.eauth = eauth;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRefers(ArrayList<String> refers) {
		this.refers = refers;
	}

	public void setReserved_attrs(Map<String, String> reserved_attrs) {
		this.reserved_attrs = reserved_attrs;
	}

	/**
	 * Null reference fields are left out, so a request built with the no-argument constructor
	 * sends no auth, refers, cnames, video info, reserved attributes or blacklist; eauth and
	 * bucket_type are ints and always go out, as 0 if never set.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != this.auth) {
			_os.write(this.auth, 0);
		}
		if (null != this.path) {
			_os.write(this.path, 1);
		}
		if (null != this.biz_attr) {
			_os.write(this.biz_attr, 2);
		}
		_os.write(this.eauth, 3);
		if (null != this.refers) {
			_os.write(this.refers, 4);
		}
		if (null != this.cnames) {
			_os.write(this.cnames, 5);
		}
		_os.write(this.bucket_type, 6);
		if (null != this.bucket_video_info) {
			_os.write(this.bucket_video_info, 7);
		}
		if (null != this.reserved_attrs) {
			_os.write(this.reserved_attrs, 8);
		}
		if (null != this.blackrefers) {
			_os.write(this.blackrefers, 9);
		}
	}

	static {
		// Each sample collection gets one empty-string entry so the JCE reader can see String as
		// the element type of the lists and as the key and value types of the map.
		cache_refers.add("");
		cache_cnames.add("");
		cache_reserved_attrs.put("", "");
		cache_blackrefers.add("");
	}
}
