/*
 * Wraps a reply made of a required status struct under tag 1 and an optional auth struct under tag
 * 2. Each nested struct encodes its own contents through its own readFrom and writeTo. The static
 * cache_ instances tell the input stream which type to decode for each tag. Both fields start
 * null, so result must be set before writeTo, which writes it without a null check, while auth is
 * written only when present.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AppSignRsp extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppSignRsp";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(result, "result");
        _ds.display(auth, "auth");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(result, true);
        _ds.displaySimple(auth, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppSignRsp _t = (AppSignRsp)_o;
        return JceUtil.equals(result, _t.result) && JceUtil.equals(auth, _t.auth);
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
     * Object.clone copies field references, so a clone shares the same stResult and stAuth objects
     * with the original.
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
        return "FileCloud.AppSignRsp";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public stResult getResult()
    {
        return result;
    }

    @Override
    public void readFrom(JceInputStream _ix)
    {
        // The cache_ templates tell the stream which struct type to build for each tag; tag 1 must
        // be present, while tag 2 may be missing.
        result = (stResult)_ix.read(cache_result, 1, true);
        auth = (stAuth)_ix.read(cache_auth, 2, false);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    /**
     * Tag numbers here mirror readFrom; only auth gets a null guard because only it is optional on
     * read.
     */
    @Override
    public void writeTo(JceOutputStream _ox)
    {
        _ox.write(result, 1);
        if(auth != null)
        {
            _ox.write(auth, 2);
        }
    }

    public AppSignRsp()
    {
        result = null;
        auth = null;
    }

    public AppSignRsp(stResult result, stAuth auth)
    {
        this.result = null;
        this.auth = null;
        this.result = result;
        this.auth = auth;
    }

    public stResult result;
    public stAuth auth;
    static stResult cache_result = new stResult();
    static stAuth cache_auth = new stAuth();
}
