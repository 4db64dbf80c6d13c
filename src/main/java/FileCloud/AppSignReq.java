/*
 * Carries the inputs of a signing request as a Jce struct: two required strings under tags 1 and
 * 2, then an optional long under tag 3 and optional strings under tags 4 and 6. writeTo and
 * readFrom must use the same tag numbers, and tag 5 is used by neither. Optional fields that are
 * absent on read fall back as the stream decides, and writeTo skips the two optional strings when
 * they are null.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AppSignReq extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppSignReq";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(appid, "appid");
        _ds.display(secret_id, "secret_id");
        _ds.display(expired, "expired");
        _ds.display(fileid, "fileid");
        _ds.display(bucket, "bucket");
    }

    /**
     * Fields appear in tag order with JceDisplayer's delimiter between them; only bucket, the
     * last, passes false so nothing trails it.
     */
    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(appid, true);
        _ds.displaySimple(secret_id, true);
        _ds.displaySimple(expired, true);
        _ds.displaySimple(fileid, true);
        _ds.displaySimple(bucket, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppSignReq _t = (AppSignReq)_o;
        return JceUtil.equals(appid, _t.appid) && JceUtil.equals(secret_id, _t.secret_id) && JceUtil.equals(expired, _t.expired) && JceUtil.equals(fileid, _t.fileid) && JceUtil.equals(bucket, _t.bucket);
    }

    @Override
    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException cnse) { }
        return o;
    }

    public String fullClassName()
    {
        return "FileCloud.AppSignReq";
    }

    public String getAppid()
    {
        return appid;
    }

    public String getBucket()
    {
        return bucket;
    }

    public long getExpired()
    {
        return expired;
    }

    public String getFileid()
    {
        return fileid;
    }

    public String getSecret_id()
    {
        return secret_id;
    }

    /**
     * appid and secret_id are required. expired passes its current value as the fallback, so a
     * missing tag 3 leaves it unchanged (0 for a default-built instance). An absent optional
     * string tag yields null from readString, and writeTo then leaves that field out.
     */
    @Override
    public void readFrom(JceInputStream _ix)
    {
        appid = _ix.readString(1, true);
        secret_id = _ix.readString(2, true);
        expired = _ix.read(expired, 3, false);
        fileid = _ix.readString(4, false);
        bucket = _ix.readString(6, false);
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public void setBucket(String bucket)
    {
        this.bucket = bucket;
    }

    public void setExpired(long expired)
    {
        this.expired = expired;
    }

    public void setFileid(String fileid)
    {
        this.fileid = fileid;
    }

    public void setSecret_id(String secret_id)
    {
        this.secret_id = secret_id;
    }

    /**
     * expired is always written, even at 0, because a primitive long has no null state. fileid and
     * bucket are omitted only when null, matching their optional reads.
     */
    @Override
    public void writeTo(JceOutputStream _ox)
    {
        _ox.write(appid, 1);
        _ox.write(secret_id, 2);
        _ox.write(expired, 3);
        if(fileid != null)
        {
            _ox.write(fileid, 4);
        }
        if(bucket != null)
        {
            _ox.write(bucket, 6);
        }
    }

    /**
     * Defaults are empty strings and 0, so optional strings that are never set are written as
     * empty values rather than skipped.
     */
    public AppSignReq()
    {
        appid = "";
        secret_id = "";
        expired = 0L;
        fileid = "";
        bucket = "";
    }

    public AppSignReq(String appid, String secret_id, long expired, String fileid, String bucket)
    {
        this.appid = "";
        this.secret_id = "";
        this.expired = 0L;
        this.fileid = "";
        this.bucket = "";
        this.appid = appid;
        this.secret_id = secret_id;
        this.expired = expired;
        this.fileid = fileid;
        this.bucket = bucket;
    }

    public String appid;
    public String secret_id;
    public long expired;
    public String fileid;
    public String bucket;
}
