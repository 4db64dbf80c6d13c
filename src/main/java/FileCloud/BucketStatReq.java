/*
 * Carries a bucket stat request as a JCE struct holding an auth struct, a path and an int flag.
 * Unlike the listing structs, it numbers its tags from 0 to 2. readFrom treats all three as
 * optional, which matches writeTo, since writeTo skips auth and path when null and always writes
 * flag.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class BucketStatReq extends JceStruct implements Cloneable
{
    public BucketStatReq()
    {
        auth = null;
        path = "";
        flag = 0;
    }

    /**
     * Arguments are stored as given, so auth stays shared with the caller.
     */
    public BucketStatReq(stAuth auth, String path, int flag)
    {
        this.auth = null;
        this.path = "";
        this.flag = 0;
        this.auth = auth;
        this.path = path;
        this.flag = flag;
    }

    public String className()
    {
        return "FileCloud.BucketStatReq";
    }

    /**
     * Shallow copy, so the clone shares the auth instance.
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

    public void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(auth, "auth");
        displayer.display(path, "path");
        displayer.display(flag, "flag");
    }

    /**
     * Passes false only for flag, the last field, so no separator trails it.
     */
    public void displaySimple(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(auth, true);
        displayer.displaySimple(path, true);
        displayer.displaySimple(flag, false);
    }

    /**
     * Returns false for null, otherwise compares auth, path and flag with JceUtil.equals.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            BucketStatReq other = (BucketStatReq)obj;
            return JceUtil.equals(auth, other.auth) && JceUtil.equals(path, other.path) && JceUtil.equals(flag, other.flag);
        }
    }

    public String fullClassName()
    {
        return "FileCloud.BucketStatReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public int getFlag()
    {
        return flag;
    }

    public String getPath()
    {
        return path;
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
        return 0;
    }

    /**
     * Every tag is optional here. flag passes its current value as the default, and cache_auth
     * supplies the prototype for decoding the nested stAuth.
     */
    public void readFrom(JceInputStream in)
    {
        auth = (stAuth)in.read(((com.qq.taf.jce.JceStruct) (cache_auth)), 0, false);
        path = in.readString(1, false);
        flag = in.read(flag, 2, false);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * Tag 0 holds auth. A null auth or path is omitted, which readFrom accepts because no tag is
     * required.
     */
    public void writeTo(JceOutputStream out)
    {
        if(auth != null)
            out.write(auth, 0);
        if(path != null)
            out.write(path, 1);
        out.write(flag, 2);
    }

    public stAuth auth;
    public String path;
    public int flag;
    static stAuth cache_auth = new stAuth();
    static int cache_flag = 0;

}
