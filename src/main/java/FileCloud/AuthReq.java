package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Request carrying a single auth under number 1.
 */
public final class AuthReq extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AuthReq";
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
        AuthReq _t = (AuthReq)_o;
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
        return "FileCloud.AuthReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    @Override
    public void readFrom(c _ix)
    {
        // Passes true. writeTo always writes auth with no null check.
        auth = (stAuth)_ix.a(cache_auth, 1, true);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    @Override
    public void writeTo(d _ox)
    {
        _ox.a(auth, 1);
    }

    public AuthReq()
    {
        // auth starts null. Set it before calling writeTo.
        auth = null;
    }

    public AuthReq(stAuth auth)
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
