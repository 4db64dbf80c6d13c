package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Request carrying only an auth, which may be null.
 */
public final class AppStatReq extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppStatReq";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        b _ds = new b(_os, _level);
        _ds.a(auth, "auth");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        b _ds = new b(_os, _level);
        _ds.a(auth, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppStatReq _t = (AppStatReq)_o;
        return e.a(auth, _t.auth);
    }

    @Override
    public int hashCode()
    {
        try
        {
            // Every instance hashes to 0.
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
        return "FileCloud.AppStatReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    @Override
    public void readFrom(c _ix)
    {
        // auth is numbered 0 here, while AuthReq numbers its auth 1. The two encodings do not line
        // up.
        auth = (stAuth)_ix.a(cache_auth, 0, false);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    @Override
    public void writeTo(d _ox)
    {
        // When auth is null, this method writes nothing at all.
        if(auth != null)
        {
            _ox.a(auth, 0);
        }
    }

    public AppStatReq()
    {
        auth = null;
    }

    public AppStatReq(stAuth auth)
    {
        this.auth = null;
        this.auth = auth;
    }

    public stAuth auth;
    /**
     * One static instance serves every readFrom of this class.
     */
    static stAuth cache_auth = new stAuth();
}
