/*
 * Holds the reply that describes a bucket's settings and converts it to and from the JCE tagged
 * binary format. writeTo emits each field under a fixed numeric tag from 0 to 15, and readFrom
 * decodes the same tags back into the fields. Decoding of struct, list and map fields is guided by
 * the static cache_ prototypes, which the static blocks at the end of the class build once and
 * which every instance shares. display, displaySimple and equals all visit the fields in the same
 * tag order.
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

public final class BucketStatRsp extends JceStruct implements Cloneable {
    /**
     * The cache_ fields are prototype objects passed to the input stream so it knows which type to
     * build for each struct, list or map tag. They are static and shared by all instances, and
     * readFrom only reads them.
     */
    static stResult cache_result;
    static int cache_eauth = 0;
    static ArrayList<String> cache_refers;
    static ArrayList<String> cache_cnames;
    static int cache_bucket_type;
    static BucketVideoInfo cache_bucket_video_info;
    static Map<String, String> cache_reserved_attrs;
    static ArrayList<String> cache_blackrefers;
    static ArrayList<BucketCorsRule> cache_cors_rules;

    /**
     * Starts null, and while it stays null writeTo leaves tag 0 out of the output.
     */
    public stResult result = null;

    /**
     * 鉴权方式
     */
    public int eauth = 0;

    public String biz_attr = "";

    /**
     * Primitive fields have no null state, so ctime and mtime are written under tags 3 and 4 even
     * when they are 0.
     */
    public long ctime = 0;

    public long mtime = 0;

    /**
     * Null means the tag is absent on the wire. That differs from an empty list, because a
     * non-null empty list is still written under tag 5.
     */
    public ArrayList<String> refers = null;

    public ArrayList<String> cnames = null;

    /**
     * 访问域名的 Url
     */
    public String access_url = "";

    /**
     * Bucket路径
     */
    public String path = "";

    /**
     * Bucket类型
     */
    public int bucket_type = 0;

    /**
     * 点播信息
     */
    public BucketVideoInfo bucket_video_info = null;

    /**
     * 保留属性
     */
    public Map<String, String> reserved_attrs = null;

    /**
     * 防盗链黑名单
     */
    public ArrayList<String> blackrefers = null;

    public String source_url = "";

    public String inner_source_url = "";

    /**
     * CORS 配置
     */
    public ArrayList<BucketCorsRule> cors_rules = null;

    public BucketStatRsp() {
    }

    /**
     * Assigns each argument as given, so the lists, map and nested structs are shared with the
     * caller rather than copied. Passing null for any reference argument keeps that field's tag
     * out of writeTo's output.
     */
    public BucketStatRsp(stResult result, int eauth, String biz_attr, long ctime, long mtime, ArrayList<String> refers, ArrayList<String> cnames, String access_url, String path, int bucket_type, BucketVideoInfo bucket_video_info, Map<String, String> reserved_attrs, ArrayList<String> blackrefers, String source_url, String inner_source_url, ArrayList<BucketCorsRule> cors_rules) {
        this.result = result;
        this.eauth = eauth;
        this.biz_attr = biz_attr;
        this.ctime = ctime;
        this.mtime = mtime;
        this.refers = refers;
        this.cnames = cnames;
        this.access_url = access_url;
        this.path = path;
        this.bucket_type = bucket_type;
        this.bucket_video_info = bucket_video_info;
        this.reserved_attrs = reserved_attrs;
        this.blackrefers = blackrefers;
        this.source_url = source_url;
        this.inner_source_url = inner_source_url;
        this.cors_rules = cors_rules;
    }

    /**
     * Returns the same literal as fullClassName. Both are fixed strings, so moving or renaming the
     * class leaves them unchanged.
     */
    public String className() {
        return "FileCloud.BucketStatRsp";
    }

    public String fullClassName() {
        return "FileCloud.BucketStatRsp";
    }

    /**
     * Decodes tags 0 through 15 in ascending order, and each one is optional (false). For the int
     * and long fields the current value is passed as the default, so a missing tag leaves that
     * field unchanged. For the other fields the value returned by the stream replaces the field.
     * The tag numbers here must stay identical to those in writeTo, or values land in the wrong
     * fields.
     */
    @Override
    public void readFrom(JceInputStream _ios) {
        this.result = (stResult) _ios.read(cache_result, 0, false);
        this.eauth = _ios.read(eauth, 1, false);
        this.biz_attr = _ios.readString(2, false);
        this.ctime = _ios.read(this.ctime, 3, false);
        this.mtime = _ios.read(this.mtime, 4, false);
        // The (Object) cast picks the generic read overload, which takes the element type from the
        // placeholder string inside cache_refers.
        this.refers = (ArrayList<String>) _ios.read((Object) cache_refers, 5, false);
        this.cnames = (ArrayList<String>) _ios.read((Object) cache_cnames, 6, false);
        this.access_url = _ios.readString(7, false);
        this.path = _ios.readString(8, false);
        this.bucket_type = _ios.read(this.bucket_type, 9, false);
        this.bucket_video_info = (BucketVideoInfo) _ios.read(cache_bucket_video_info, 10, false);
        this.reserved_attrs = (Map<String, String>) _ios.read((Object) cache_reserved_attrs, 11, false);
        this.blackrefers = (ArrayList<String>) _ios.read((Object) cache_blackrefers, 12, false);
        this.source_url = _ios.readString(13, false);
        this.inner_source_url = _ios.readString(14, false);
        this.cors_rules = (ArrayList<BucketCorsRule>) _ios.read((Object) cache_cors_rules, 15, false);
    }

    /**
     * Writes tags in ascending order. Reference fields are written only when non-null, while
     * eauth, ctime, mtime and bucket_type are always written. Example: a freshly constructed
     * instance writes tags 1, 2, 3, 4, 7, 8, 9, 13 and 14, which are the int and long fields plus
     * the string fields, whose defaults are empty strings rather than null.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.result != null) {
            _os.write(this.result, 0);
        }
        _os.write(this.eauth, 1);
        if (this.biz_attr != null) {
            _os.write(this.biz_attr, 2);
        }
        _os.write(this.ctime, 3);
        _os.write(this.mtime, 4);
        if (this.refers != null) {
            _os.write(this.refers, 5);
        }
        if (this.cnames != null) {
            _os.write(this.cnames, 6);
        }
        if (this.access_url != null) {
            _os.write(this.access_url, 7);
        }
        if (this.path != null) {
            _os.write(this.path, 8);
        }
        _os.write(this.bucket_type, 9);
        if (this.bucket_video_info != null) {
            _os.write(this.bucket_video_info, 10);
        }
        if (this.reserved_attrs != null) {
            _os.write(this.reserved_attrs, 11);
        }
        if (this.blackrefers != null) {
            _os.write(this.blackrefers, 12);
        }
        if (this.source_url != null) {
            _os.write(this.source_url, 13);
        }
        if (this.inner_source_url != null) {
            _os.write(this.inner_source_url, 14);
        }
        if (this.cors_rules != null) {
            _os.write(this.cors_rules, 15);
        }
    }

    /**
     * Appends each field with its name at the nesting level _level, in tag order, so the text
     * lines up with the wire layout.
     */
    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.result, "result");
        _ds.display(this.eauth, "eauth");
        _ds.display(this.biz_attr, "biz_attr");
        _ds.display(this.ctime, "ctime");
        _ds.display(this.mtime, "mtime");
        _ds.display(this.refers, "refers");
        _ds.display(this.cnames, "cnames");
        _ds.display(this.access_url, "access_url");
        _ds.display(this.path, "path");
        _ds.display(this.bucket_type, "bucket_type");
        _ds.display(this.bucket_video_info, "bucket_video_info");
        _ds.display(this.reserved_attrs, "reserved_attrs");
        _ds.display(this.blackrefers, "blackrefers");
        _ds.display(this.source_url, "source_url");
        _ds.display(this.inner_source_url, "inner_source_url");
        _ds.display(this.cors_rules, "cors_rules");
    }


    /**
     * Compact form without field names. The flag is true for every field except cors_rules, the
     * last, so no separator follows the final value.
     */
    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.result, true);
        _ds.displaySimple(this.eauth, true);
        _ds.displaySimple(this.biz_attr, true);
        _ds.displaySimple(this.ctime, true);
        _ds.displaySimple(this.mtime, true);
        _ds.displaySimple(this.refers, true);
        _ds.displaySimple(this.cnames, true);
        _ds.displaySimple(this.access_url, true);
        _ds.displaySimple(this.path, true);
        _ds.displaySimple(this.bucket_type, true);
        _ds.displaySimple(this.bucket_video_info, true);
        _ds.displaySimple(this.reserved_attrs, true);
        _ds.displaySimple(this.blackrefers, true);
        _ds.displaySimple(this.source_url, true);
        _ds.displaySimple(this.inner_source_url, true);
        _ds.displaySimple(this.cors_rules, false);
    }

    /**
     * Returns false for null, and otherwise treats _o as a BucketStatRsp. It compares all sixteen
     * fields with JceUtil.equals in tag order and stops at the first mismatch.
     */
    @Override
    public boolean equals(Object _o) {
        if (_o == null) {
            return false;
        }
        BucketStatRsp t = (BucketStatRsp) _o;
        return JceUtil.equals(this.result, t.result) && JceUtil.equals(this.eauth, t.eauth) && JceUtil.equals(this.biz_attr, t.biz_attr) && JceUtil.equals(this.ctime, t.ctime) && JceUtil.equals(this.mtime, t.mtime) && JceUtil.equals(this.refers, t.refers) && JceUtil.equals(this.cnames, t.cnames) && JceUtil.equals(this.access_url, t.access_url) && JceUtil.equals(this.path, t.path) && JceUtil.equals(this.bucket_type, t.bucket_type) && JceUtil.equals(this.bucket_video_info, t.bucket_video_info) && JceUtil.equals(this.reserved_attrs, t.reserved_attrs) && JceUtil.equals(this.blackrefers, t.blackrefers) && JceUtil.equals(this.source_url, t.source_url) && JceUtil.equals(this.inner_source_url, t.inner_source_url) && JceUtil.equals(this.cors_rules, t.cors_rules);
    }

    /**
     * Ignores every field: each call creates and catches an exception, prints its stack trace and
     * returns 0, so all instances share one hash code.
     */
    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Delegates to super.clone(). If that throws CloneNotSupportedException, the exception is
     * dropped and null is returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }

    /**
     * The accessors read and assign the public fields directly, with no checks. Giving a setter
     * null for a reference field makes the next writeTo skip that field's tag.
     */
    public stResult getResult() {
        return result;
    }

    public void setResult(stResult result) {
        this.result = result;
    }

    public int getEauth() {
        return eauth;
    }

    public void setEauth(int eauth) {
        this.eauth = eauth;
    }

    public String getBiz_attr() {
        return biz_attr;
    }

    public void setBiz_attr(String biz_attr) {
        this.biz_attr = biz_attr;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public ArrayList<String> getRefers() {
        return refers;
    }

    public void setRefers(ArrayList<String> refers) {
        this.refers = refers;
    }

    public ArrayList<String> getCnames() {
        return cnames;
    }

    public void setCnames(ArrayList<String> cnames) {
        this.cnames = cnames;
    }

    public String getAccess_url() {
        return access_url;
    }

    public void setAccess_url(String access_url) {
        this.access_url = access_url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBucket_type() {
        return bucket_type;
    }

    public void setBucket_type(int bucket_type) {
        this.bucket_type = bucket_type;
    }

    public BucketVideoInfo getBucket_video_info() {
        return bucket_video_info;
    }

    public void setBucket_video_info(BucketVideoInfo bucket_video_info) {
        this.bucket_video_info = bucket_video_info;
    }

    public Map<String, String> getReserved_attrs() {
        return reserved_attrs;
    }

    public void setReserved_attrs(Map<String, String> reserved_attrs) {
        this.reserved_attrs = reserved_attrs;
    }

    public ArrayList<String> getBlackrefers() {
        return blackrefers;
    }

    public void setBlackrefers(ArrayList<String> blackrefers) {
        this.blackrefers = blackrefers;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getInner_source_url() {
        return inner_source_url;
    }

    public void setInner_source_url(String inner_source_url) {
        this.inner_source_url = inner_source_url;
    }

    public ArrayList<BucketCorsRule> getCors_rules() {
        return cors_rules;
    }

    public void setCors_rules(ArrayList<BucketCorsRule> cors_rules) {
        this.cors_rules = cors_rules;
    }


    static {
        // Static blocks run once when the class loads, before any readFrom call, so every
        // prototype is ready by the first decode.
        cache_result = new stResult();
    }

    static {
        cache_refers = new ArrayList<String>();
        // The single empty-string element tells the stream that the list holds strings. An empty
        // cache list would give it no element to take the type from.
        cache_refers.add("");
    }

    static {
        cache_cnames = new ArrayList<String>();
        cache_cnames.add("");
    }

    static {
        cache_bucket_type = 0;
        cache_bucket_video_info = new BucketVideoInfo();
    }

    static {
        cache_reserved_attrs = new HashMap<String, String>();
        // One placeholder entry likewise supplies the key and value types for decoding the map
        // under tag 11.
        cache_reserved_attrs.put("", "");
    }

    static {
        cache_blackrefers = new ArrayList<String>();
        cache_blackrefers.add("");
    }

    static {
        cache_cors_rules = new ArrayList<BucketCorsRule>();
        // The placeholder BucketCorsRule is the template for each element decoded under tag 15.
        cache_cors_rules.add(new BucketCorsRule());
    }
}
