/*
 * Holds one credential pair, an ID string and a key string, as a Jce struct. writeTo emits the two
 * strings under tags 1 and 2, and readFrom reads them back from the same tags, both marked
 * required. display and displaySimple render the fields for logs, and equals compares both fields
 * through JceUtil. AppStatRsp and AppUpdateReq carry lists of these pairs.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AppKeyPair extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppKeyPair";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(secretId, "secretId");
        _ds.display(secretKey, "secretKey");
    }

    /**
     * The boolean asks JceDisplayer for a separator after the value, so only the last field passes
     * false and no trailing delimiter is added.
     */
    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(secretId, true);
        _ds.displaySimple(secretKey, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppKeyPair _t = (AppKeyPair)_o;
        return JceUtil.equals(secretId, _t.secretId) && JceUtil.equals(secretKey, _t.secretKey);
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

    /**
     * Object.clone copies the two String references, and Strings are immutable, so the copy
     * behaves independently of the original.
     */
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
        return "FileCloud.AppKeyPair";
    }

    public String getSecretId()
    {
        return secretId;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    /**
     * The true flag makes both tags required, so input missing either one fails to decode instead
     * of keeping the empty defaults.
     */
    @Override
    public void readFrom(JceInputStream _ix)
    {
        secretId = _ix.readString(1, true);
        secretKey = _ix.readString(2, true);
    }

    public void setSecretId(String secretId)
    {
        this.secretId = secretId;
    }

    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }

    /**
     * These tag numbers must match those in readFrom for a round trip to restore the same values.
     */
    @Override
    public void writeTo(JceOutputStream _ox)
    {
        _ox.write(secretId, 1);
        _ox.write(secretKey, 2);
    }

    /**
     * Both fields start as empty strings rather than null, so a fresh pair can be written without
     * setting anything first.
     */
    public AppKeyPair()
    {
        secretId = "";
        secretKey = "";
    }

    public AppKeyPair(String secretId, String secretKey)
    {
        this.secretId = "";
        this.secretKey = "";
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public String secretId;
    public String secretKey;
}
