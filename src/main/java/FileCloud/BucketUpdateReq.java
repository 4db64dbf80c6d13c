/*
 * Carries a request to change a bucket's settings, naming the bucket by path and carrying
 * credentials in auth, and converts it to and from the JCE tagged format using tags 0 through 10.
 * modflag is sent as a plain int under tag 2 and is not interpreted anywhere in this class.
 * Decoding treats every tag as optional, uses current values as defaults for the int fields, and
 * relies on static cache_ prototypes, built in the static blocks, to steer the struct, list and
 * map reads.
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

public final class BucketUpdateReq extends JceStruct implements Cloneable {
    /**
     * Prototype that readFrom uses to decode tag 0 as an stAuth. It is static and shared by every
     * instance, so it must not be modified.
     */
    static stAuth cache_auth;

    static int cache_modflag = 0;
    static int cache_eauth = 0;
    static ArrayList<String> cache_refers;
    static ArrayList<String> cache_cnames;
    static BucketVideoInfo cache_bucket_video_info;
    static Map<String, String> cache_reserved_attrs;
    static ArrayList<String> cache_blackrefers;
    static ArrayList<BucketCorsRule> cache_cors_rules;

    public stAuth auth = null;

    /**
     * Defaults to an empty string rather than null, so even a new request writes tag 1.
     */
    public String path = "";

    /**
     * Written under tag 2 even when 0, since an int cannot be skipped as null.
     */
    public int modflag = 0;

    /**
     * 鉴权方式
     */
    public int eauth = 0;

    public String biz_attr = "";

    public ArrayList<String> refers = null;

    public ArrayList<String> cnames = null;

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

    /**
     * CORS 配置
     */
    public ArrayList<BucketCorsRule> cors_rules = null;

    public BucketUpdateReq() {
    }

    /**
     * Stores each argument reference as given, so the caller's lists, map and nested structs
     * become this request's fields without copying.
     */
    public BucketUpdateReq(stAuth auth, String path, int modflag, int eauth, String biz_attr, ArrayList<String> refers, ArrayList<String> cnames, BucketVideoInfo bucket_video_info, Map<String, String> reserved_attrs, ArrayList<String> blackrefers, ArrayList<BucketCorsRule> cors_rules) {
        this.auth = auth;
        this.path = path;
        this.modflag = modflag;
        this.eauth = eauth;
        this.biz_attr = biz_attr;
        this.refers = refers;
        this.cnames = cnames;
        this.bucket_video_info = bucket_video_info;
        this.reserved_attrs = reserved_attrs;
        this.blackrefers = blackrefers;
        this.cors_rules = cors_rules;
    }

    public String className() {
        return "FileCloud.BucketUpdateReq";
    }

    public String fullClassName() {
        return "FileCloud.BucketUpdateReq";
    }

    /**
     * Reads tags 0 to 10 in order, all optional. modflag and eauth keep their current values when
     * their tags are absent, and the other fields take whatever the stream returns. The same-named
     * fields use different tags from BucketStatRsp (eauth is 3 here and 1 there), so encoded bytes
     * from one class cannot be decoded as the other.
     */
    @Override
    public void readFrom(JceInputStream _ios) {
        this.auth = (stAuth) _ios.read(cache_auth, 0, false);
        this.path = _ios.readString(1, false);
        this.modflag = _ios.read(this.modflag, 2, false);
        this.eauth = _ios.read(eauth, 3, false);
        this.biz_attr = _ios.readString(4, false);
        this.refers = (ArrayList<String>) _ios.read((Object) cache_refers, 5, false);
        this.cnames = (ArrayList<String>) _ios.read((Object) cache_cnames, 6, false);
        this.bucket_video_info = (BucketVideoInfo) _ios.read(cache_bucket_video_info, 7, false);
        this.reserved_attrs = (Map<String, String>) _ios.read((Object) cache_reserved_attrs, 8, false);
        this.blackrefers = (ArrayList<String>) _ios.read((Object) cache_blackrefers, 9, false);
        this.cors_rules = (ArrayList<BucketCorsRule>) _ios.read((Object) cache_cors_rules, 10, false);
    }

    /**
     * Skips null references and always writes modflag and eauth. A freshly constructed request
     * writes only tags 1, 2, 3 and 4, because path and biz_attr start as empty strings while auth
     * and every collection start null.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.auth != null) {
            _os.write(this.auth, 0);
        }
        if (this.path != null) {
            _os.write(this.path, 1);
        }
        _os.write(this.modflag, 2);
        _os.write(this.eauth, 3);
        if (this.biz_attr != null) {
            _os.write(this.biz_attr, 4);
        }
        if (this.refers != null) {
            _os.write(this.refers, 5);
        }
        if (this.cnames != null) {
            _os.write(this.cnames, 6);
        }
        if (this.bucket_video_info != null) {
            _os.write(this.bucket_video_info, 7);
        }
        if (this.reserved_attrs != null) {
            _os.write(this.reserved_attrs, 8);
        }
        if (this.blackrefers != null) {
            _os.write(this.blackrefers, 9);
        }
        if (this.cors_rules != null) {
            _os.write(this.cors_rules, 10);
        }
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.auth, "auth");
        _ds.display(this.path, "path");
        _ds.display(this.modflag, "modflag");
        _ds.display(this.eauth, "eauth");
        _ds.display(this.biz_attr, "biz_attr");
        _ds.display(this.refers, "refers");
        _ds.display(this.cnames, "cnames");
        _ds.display(this.bucket_video_info, "bucket_video_info");
        _ds.display(this.reserved_attrs, "reserved_attrs");
        _ds.display(this.blackrefers, "blackrefers");
        _ds.display(this.cors_rules, "cors_rules");
    }


    /**
     * The flag is true for each field except cors_rules, the last, so no separator trails the
     * output.
     */
    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.auth, true);
        _ds.displaySimple(this.path, true);
        _ds.displaySimple(this.modflag, true);
        _ds.displaySimple(this.eauth, true);
        _ds.displaySimple(this.biz_attr, true);
        _ds.displaySimple(this.refers, true);
        _ds.displaySimple(this.cnames, true);
        _ds.displaySimple(this.bucket_video_info, true);
        _ds.displaySimple(this.reserved_attrs, true);
        _ds.displaySimple(this.blackrefers, true);
        _ds.displaySimple(this.cors_rules, false);
    }

    /**
     * Returns false for null, then casts _o and compares the eleven fields in tag order with
     * JceUtil.equals, stopping at the first difference.
     */
    @Override
    public boolean equals(Object _o) {
        if (_o == null) {
            return false;
        }
        BucketUpdateReq t = (BucketUpdateReq) _o;
        return JceUtil.equals(this.auth, t.auth) && JceUtil.equals(this.path, t.path) && JceUtil.equals(this.modflag, t.modflag) && JceUtil.equals(this.eauth, t.eauth) && JceUtil.equals(this.biz_attr, t.biz_attr) && JceUtil.equals(this.refers, t.refers) && JceUtil.equals(this.cnames, t.cnames) && JceUtil.equals(this.bucket_video_info, t.bucket_video_info) && JceUtil.equals(this.reserved_attrs, t.reserved_attrs) && JceUtil.equals(this.blackrefers, t.blackrefers) && JceUtil.equals(this.cors_rules, t.cors_rules);
    }

    /**
     * Always prints a stack trace and returns 0, whatever the field values.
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
     * Returns null instead of throwing if super.clone() raises CloneNotSupportedException.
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
     * Plain accessors over the public fields. Setting a reference field to null removes its tag
     * from the next writeTo.
     */
    public stAuth getAuth() {
        return auth;
    }

    public void setAuth(stAuth auth) {
        this.auth = auth;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getModflag() {
        return modflag;
    }

    public void setModflag(int modflag) {
        this.modflag = modflag;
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

    public ArrayList<BucketCorsRule> getCors_rules() {
        return cors_rules;
    }

    public void setCors_rules(ArrayList<BucketCorsRule> cors_rules) {
        this.cors_rules = cors_rules;
    }


    static {
        // Runs at class load, so cache_auth exists before the first readFrom.
        cache_auth = new stAuth();
    }

    static {
        cache_refers = new ArrayList<String>();
        // The placeholder string gives the stream the element type for tags 5, 6 and 9.
        cache_refers.add("");
    }

    static {
        cache_cnames = new ArrayList<String>();
        cache_cnames.add("");
    }

    static {
        cache_bucket_video_info = new BucketVideoInfo();
    }

    static {
        cache_reserved_attrs = new HashMap<String, String>();
        // The placeholder entry supplies the key and value types for tag 8.
        cache_reserved_attrs.put("", "");
    }

    static {
        cache_blackrefers = new ArrayList<String>();
        cache_blackrefers.add("");
    }

    static {
        cache_cors_rules = new ArrayList<BucketCorsRule>();
        // The placeholder BucketCorsRule is the element template for tag 10.
        cache_cors_rules.add(new BucketCorsRule());
    }
}
