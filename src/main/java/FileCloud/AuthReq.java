/*
 * Carries a single auth struct under tag 1 as a required Jce field. readFrom fails when tag 1 is
 * missing, and writeTo writes the field unconditionally. The default constructor leaves auth null,
 * so it has to be set before writeTo runs.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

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
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(auth, "auth");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(auth, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AuthReq _t = (AuthReq)_o;
        return JceUtil.equals(auth, _t.auth);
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
     * super.clone copies field references, so a clone shares the same stAuth object with the
     * original.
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
        return "FileCloud.AuthReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    @Override
    public void readFrom(JceInputStream _ix)
    {
        // cache_auth serves only as the type template for decoding; the true flag makes a missing
        // tag 1 an error instead of leaving auth null.
        auth = (stAuth)_ix.read(cache_auth, 1, true);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    @Override
    public void writeTo(JceOutputStream _ox)
    {
        // There is no null check here because tag 1 is required on read, unlike the optional auth
        // fields of AppStatReq and AppUpdateReq.
        _ox.write(auth, 1);
    }

    public AuthReq()
    {
        auth = null;
    }

    public AuthReq(stAuth auth)
    {
        this.auth = null;
        this.auth = auth;
    }

    public stAuth auth;
    static stAuth cache_auth = new stAuth();
}
