/*
 * Holds the attributes of one bucket as a JCE struct and moves them to and from a tagged binary
 * stream. writeTo emits each field under a fixed numeric tag from 1 to 15, and readFrom reads the
 * same tags back, so the two methods must keep identical tag numbers and types. Reference fields
 * that are null are left out of the output, while the long and int fields are always written. The
 * static prototype values below are handed to the reader so it knows which element types to build
 * for the lists, the map and the nested video struct.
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

public final class BucketInfo extends JceStruct implements Cloneable
{
    /**
     * Starts every string field empty, the numbers at zero, and the collections and video struct
     * null. writeTo on a fresh instance therefore emits the strings and numbers but skips the null
     * fields.
     */
    public BucketInfo()
    {
        name = "";
        biz_attr = "";
        ctime = 0L;
        mtime = 0L;
        eauth = 0;
        access_url = "";
        refers = null;
        cnames = null;
        path = "";
        bucket_type = 0;
        video_info = null;
        reserved_attrs = null;
        blackrefers = null;
        source_url = "";
        inner_source_url = "";
    }

    /**
     * Stores each argument as given, including null, and keeps references to the caller's lists,
     * map and video struct rather than copies, so later changes to those objects show up here too.
     * The defaults assigned first are all overwritten by the argument values that follow.
     */
    public BucketInfo(String name, String biz_attr, long ctime, long mtime, int eauth, String access_url, ArrayList<String> refers, ArrayList<String> cnames, String path, 
            int bucket_type, BucketVideoInfo video_info, Map<String, String> reserved_attrs, ArrayList<String> blackrefers, String source_url, String inner_source_url)
    {
        this.name = "";
        this.biz_attr = "";
        this.ctime = 0L;
        this.mtime = 0L;
        this.eauth = 0;
        this.access_url = "";
        this.refers = null;
        this.cnames = null;
        this.path = "";
        this.bucket_type = 0;
        this.video_info = null;
        this.reserved_attrs = null;
        this.blackrefers = null;
        this.source_url = "";
        this.inner_source_url = "";
        this.name = name;
        this.biz_attr = biz_attr;
        this.ctime = ctime;
        this.mtime = mtime;
        this.eauth = eauth;
        this.access_url = access_url;
        this.refers = refers;
        this.cnames = cnames;
        this.path = path;
        this.bucket_type = bucket_type;
        this.video_info = video_info;
        this.reserved_attrs = reserved_attrs;
        this.blackrefers = blackrefers;
        this.source_url = source_url;
        this.inner_source_url = inner_source_url;
    }

    /**
     * className and fullClassName both return the same package-qualified name.
     */
    public String className()
    {
        return "FileCloud.BucketInfo";
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same lists, map and video struct
     * with the original. Since the class implements Cloneable, the catch path that yields null is
     * not expected to run.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException ex) { }
        return null;
    }

    /**
     * Appends every field with its name label through JceDisplayer, indented by level, in the same
     * order as the wire tags.
     */
    public void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(name, "name");
        displayer.display(biz_attr, "biz_attr");
        displayer.display(ctime, "ctime");
        displayer.display(mtime, "mtime");
        displayer.display(eauth, "eauth");
        displayer.display(access_url, "access_url");
        displayer.display(refers, "refers");
        displayer.display(cnames, "cnames");
        displayer.display(path, "path");
        displayer.display(bucket_type, "bucket_type");
        displayer.display(video_info, "video_info");
        displayer.display(reserved_attrs, "reserved_attrs");
        displayer.display(blackrefers, "blackrefers");
        displayer.display(source_url, "source_url");
        displayer.display(inner_source_url, "inner_source_url");
    }

    /**
     * Lists the same fields without labels. Every call but the last passes true, so a separator
     * follows all values except inner_source_url.
     */
    public void displaySimple(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(name, true);
        displayer.displaySimple(biz_attr, true);
        displayer.displaySimple(ctime, true);
        displayer.displaySimple(mtime, true);
        displayer.displaySimple(eauth, true);
        displayer.displaySimple(access_url, true);
        displayer.displaySimple(refers, true);
        displayer.displaySimple(cnames, true);
        displayer.displaySimple(path, true);
        displayer.displaySimple(bucket_type, true);
        displayer.displaySimple(video_info, true);
        displayer.displaySimple(reserved_attrs, true);
        displayer.displaySimple(blackrefers, true);
        displayer.displaySimple(source_url, true);
        displayer.displaySimple(inner_source_url, false);
    }

    /**
     * Returns false for null, otherwise compares all fifteen fields pair by pair with
     * JceUtil.equals and stops at the first difference.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            BucketInfo other = (BucketInfo)obj;
            return JceUtil.equals(name, other.name) && JceUtil.equals(biz_attr, other.biz_attr) && JceUtil.equals(ctime, other.ctime) && JceUtil.equals(mtime, other.mtime) && JceUtil.equals(eauth, other.eauth) && JceUtil.equals(access_url, other.access_url) && JceUtil.equals(refers, other.refers) && JceUtil.equals(cnames, other.cnames) && JceUtil.equals(path, other.path) && JceUtil.equals(bucket_type, other.bucket_type) && JceUtil.equals(video_info, other.video_info) && JceUtil.equals(reserved_attrs, other.reserved_attrs) && JceUtil.equals(blackrefers, other.blackrefers) && JceUtil.equals(source_url, other.source_url) && JceUtil.equals(inner_source_url, other.inner_source_url);
        }
    }

    public String fullClassName()
    {
        return "FileCloud.BucketInfo";
    }

    /**
     * Getters and setters hand out and accept the live field references, so a collection returned
     * here is the very one writeTo serializes.
     */
    public String getAccess_url()
    {
        return access_url;
    }

    public String getBiz_attr()
    {
        return biz_attr;
    }

    public ArrayList<String> getBlackrefers()
    {
        return blackrefers;
    }

    public int getBucket_type()
    {
        return bucket_type;
    }

    public ArrayList<String> getCnames()
    {
        return cnames;
    }

    public long getCtime()
    {
        return ctime;
    }

    public int getEauth()
    {
        return eauth;
    }

    public String getInner_source_url()
    {
        return inner_source_url;
    }

    public long getMtime()
    {
        return mtime;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public ArrayList<String> getRefers()
    {
        return refers;
    }

    public Map<String, String> getReserved_attrs()
    {
        return reserved_attrs;
    }

    public String getSource_url()
    {
        return source_url;
    }

    public BucketVideoInfo getVideo_info()
    {
        return video_info;
    }

    // No key fields are defined for this struct, so hashing is unsupported.
    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Every instance therefore hashes to 0.
        return 0;
    }

    /**
     * Reads tags 1 to 15 in the order writeTo writes them, and the false flag marks every one as
     * optional. For the long and int fields the current value is passed in as the default; for the
     * collections and video_info, the static prototypes supply the element types.
     */
    public void readFrom(JceInputStream in)
    {
        name = in.readString(1, false);
        biz_attr = in.readString(2, false);
        ctime = in.read(ctime, 3, false);
        mtime = in.read(mtime, 4, false);
        eauth = in.read(eauth, 5, false);
        access_url = in.readString(6, false);
        // The raw ArrayList and Map casts are unchecked, and the element types come only from the
        // prototype passed in.
        refers = (ArrayList)in.read(((Object) (cache_refers)), 7, false);
        cnames = (ArrayList)in.read(((Object) (cache_cnames)), 8, false);
        path = in.readString(9, false);
        bucket_type = in.read(bucket_type, 10, false);
        video_info = (BucketVideoInfo)in.read(((com.qq.taf.jce.JceStruct) (cache_video_info)), 11, false);
        reserved_attrs = (Map)in.read(((Object) (cache_reserved_attrs)), 12, false);
        blackrefers = (ArrayList)in.read(((Object) (cache_blackrefers)), 13, false);
        source_url = in.readString(14, false);
        inner_source_url = in.readString(15, false);
    }

    public void setAccess_url(String access_url)
    {
        this.access_url = access_url;
    }

    public void setBiz_attr(String biz_attr)
    {
        this.biz_attr = biz_attr;
    }

    public void setBlackrefers(ArrayList<String> blackrefers)
    {
        this.blackrefers = blackrefers;
    }

    public void setBucket_type(int bucket_type)
    {
        this.bucket_type = bucket_type;
    }

    public void setCnames(ArrayList<String> cnames)
    {
        this.cnames = cnames;
    }

    public void setCtime(long ctime)
    {
        this.ctime = ctime;
    }

    public void setEauth(int eauth)
    {
        this.eauth = eauth;
    }

    public void setInner_source_url(String inner_source_url)
    {
        this.inner_source_url = inner_source_url;
    }

    public void setMtime(long mtime)
    {
        this.mtime = mtime;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setRefers(ArrayList<String> refers)
    {
        this.refers = refers;
    }

    public void setReserved_attrs(Map<String, String> reserved_attrs)
    {
        this.reserved_attrs = reserved_attrs;
    }

    public void setSource_url(String source_url)
    {
        this.source_url = source_url;
    }

    public void setVideo_info(BucketVideoInfo video_info)
    {
        this.video_info = video_info;
    }

    /**
     * Writes in ascending tag order. Each reference field is written only when non-null, so a null
     * field is simply absent from the stream, whereas ctime, mtime, eauth and bucket_type are
     * always present, zero included.
     */
    public void writeTo(JceOutputStream out)
    {
        if(name != null)
            out.write(name, 1);
        if(biz_attr != null)
            out.write(biz_attr, 2);
        out.write(ctime, 3);
        out.write(mtime, 4);
        out.write(eauth, 5);
        if(access_url != null)
            out.write(access_url, 6);
        if(refers != null)
            out.write(refers, 7);
        if(cnames != null)
            out.write(cnames, 8);
        if(path != null)
            out.write(path, 9);
        out.write(bucket_type, 10);
        if(video_info != null)
            out.write(video_info, 11);
        if(reserved_attrs != null)
            out.write(reserved_attrs, 12);
        if(blackrefers != null)
            out.write(blackrefers, 13);
        if(source_url != null)
            out.write(source_url, 14);
        if(inner_source_url != null)
            out.write(inner_source_url, 15);
    }

    /**
     * readFrom, writeTo and callers all read and write these public fields directly. ctime and
     * mtime are longs and eauth and bucket_type are ints, carried as plain numbers with no unit or
     * range enforced here.
     */
    public String name;
    public String biz_attr;
    public long ctime;
    public long mtime;
    public int eauth;
    public String access_url;
    public ArrayList<String> refers;
    public ArrayList<String> cnames;
    public String path;
    public int bucket_type;
    public BucketVideoInfo video_info;
    public Map<String, String> reserved_attrs;
    public ArrayList<String> blackrefers;
    public String source_url;
    public String inner_source_url;
    // Prototype values that tell the reader which element types to decode.
    static int cache_eauth;
    static ArrayList<String> cache_refers;
    static ArrayList<String> cache_cnames;
    static int cache_bucket_type;
    static BucketVideoInfo cache_video_info;
    static Map<String, String> cache_reserved_attrs;
    static ArrayList<String> cache_blackrefers;

    /**
     * Each list and the map get one empty-string sample entry, so the reader has an element type,
     * or a key and value type, to decode into. The video prototype is a default BucketVideoInfo.
     */
    static 
    {
        cache_refers = new ArrayList<String>();
        cache_refers.add("");
        cache_cnames = new ArrayList<String>();
        cache_cnames.add("");
        cache_bucket_type = 0;
        cache_video_info = new BucketVideoInfo();
        cache_reserved_attrs = new HashMap<String, String>();
        cache_reserved_attrs.put("", "");
        cache_blackrefers = new ArrayList<String>();
        cache_blackrefers.add("");
    }
}
