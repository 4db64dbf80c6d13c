/*
 * Pairs an optional auth struct under tag 0 with an optional list of AppKeyPair entries under tag
 * 1 for Jce transport. Both fields are null after the default constructor, and writeTo leaves out
 * whichever one is null, so an empty instance encodes to no fields. readFrom decodes each tag
 * using the static templates, and cache_keys holds one AppKeyPair so that list entries are built
 * as that type.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class AppUpdateReq extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppUpdateReq";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(auth, "auth");
        _ds.display(keys, "keys");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(auth, true);
        _ds.displaySimple(keys, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppUpdateReq _t = (AppUpdateReq)_o;
        return JceUtil.equals(auth, _t.auth) && JceUtil.equals(keys, _t.keys);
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
     * Object.clone is shallow, so a clone shares the keys list and the auth object with the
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
        return "FileCloud.AppUpdateReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public ArrayList<AppKeyPair> getKeys()
    {
        return keys;
    }

    @Override
    public void readFrom(JceInputStream _ix)
    {
        // Both tags are optional, so input that carries only one of them still decodes.
        auth = (stAuth)_ix.read(cache_auth, 0, false);
        keys = (ArrayList)_ix.read(cache_keys, 1, false);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setKeys(ArrayList<AppKeyPair> keys)
    {
        this.keys = keys;
    }

    /**
     * A non-null but empty keys list is still written; only null omits tag 1.
     */
    @Override
    public void writeTo(JceOutputStream _ox)
    {
        if(auth != null)
        {
            _ox.write(auth, 0);
        }
        if(keys != null)
        {
            _ox.write(keys, 1);
        }
    }

    public AppUpdateReq()
    {
        auth = null;
        keys = null;
    }

    public AppUpdateReq(stAuth auth, ArrayList<AppKeyPair> keys)
    {
        this.auth = null;
        this.keys = null;
        this.auth = auth;
        this.keys = keys;
    }

    public stAuth auth;
    public ArrayList<AppKeyPair> keys;
    static stAuth cache_auth = new stAuth();
    static ArrayList<AppKeyPair> cache_keys = new ArrayList();

    /**
     * Fills the template once at class load, because readFrom needs this single element to learn
     * the entry type.
     */
    static 
    {
        cache_keys.add(new AppKeyPair());
    }
}
