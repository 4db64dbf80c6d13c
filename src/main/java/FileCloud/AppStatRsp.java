/*
 * Returns a status struct, a list of credential pairs and two long values, ctime and mtime, under
 * tags 0 to 3, all optional on read. writeTo skips result and keys when they are null but always
 * writes the two longs. readFrom relies on static templates: cache_result for the status, and
 * cache_keys, a list holding one empty AppKeyPair, for the element type. Each list entry is
 * encoded through AppKeyPair's own writeTo and readFrom.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class AppStatRsp extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppStatRsp";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(result, "result");
        _ds.display(keys, "keys");
        _ds.display(ctime, "ctime");
        _ds.display(mtime, "mtime");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(result, true);
        _ds.displaySimple(keys, true);
        _ds.displaySimple(ctime, true);
        _ds.displaySimple(mtime, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppStatRsp _t = (AppStatRsp)_o;
        return JceUtil.equals(result, _t.result) && JceUtil.equals(keys, _t.keys) && JceUtil.equals(ctime, _t.ctime) && JceUtil.equals(mtime, _t.mtime);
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
     * The copy is shallow, so a clone shares the same keys list and result object with the
     * original; changing one list changes both.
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
        return "FileCloud.AppStatRsp";
    }

    public long getCtime()
    {
        return ctime;
    }

    public ArrayList<AppKeyPair> getKeys()
    {
        return keys;
    }

    public long getMtime()
    {
        return mtime;
    }

    public stResult getResult()
    {
        return result;
    }

    /**
     * The single element in cache_keys tells the stream to decode each entry as an AppKeyPair; the
     * raw ArrayList cast accepts the list the stream builds. ctime and mtime pass their current
     * values as fallbacks, so an absent tag leaves them unchanged.
     */
    @Override
    public void readFrom(JceInputStream _ix)
    {
        result = (stResult)_ix.read(cache_result, 0, false);
        keys = (ArrayList)_ix.read(cache_keys, 1, false);
        ctime = _ix.read(ctime, 2, false);
        mtime = _ix.read(mtime, 3, false);
    }

    public void setCtime(long ctime)
    {
        this.ctime = ctime;
    }

    public void setKeys(ArrayList<AppKeyPair> keys)
    {
        this.keys = keys;
    }

    public void setMtime(long mtime)
    {
        this.mtime = mtime;
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    /**
     * Fields go out in ascending tag order 0 to 3. ctime and mtime are written even when 0,
     * because primitives have no absent state.
     */
    @Override
    public void writeTo(JceOutputStream _ox)
    {
        if(result != null)
        {
            _ox.write(result, 0);
        }
        if(keys != null)
        {
            _ox.write(keys, 1);
        }
        _ox.write(ctime, 2);
        _ox.write(mtime, 3);
    }

    /**
     * result and keys start null and are therefore omitted from output until they are set.
     */
    public AppStatRsp()
    {
        result = null;
        keys = null;
        ctime = 0L;
        mtime = 0L;
    }

    public AppStatRsp(stResult result, ArrayList<AppKeyPair> keys, long ctime, long mtime)
    {
        this.result = null;
        this.keys = null;
        this.ctime = 0L;
        this.mtime = 0L;
        this.result = result;
        this.keys = keys;
        this.ctime = ctime;
        this.mtime = mtime;
    }

    public stResult result;
    public ArrayList<AppKeyPair> keys;
    public long ctime;
    public long mtime;
    static stResult cache_result = new stResult();
    static ArrayList<AppKeyPair> cache_keys = new ArrayList();

    /**
     * Runs once at class load so the template list is non-empty before any readFrom uses it; an
     * empty template would give the stream no element to take the type from.
     */
    static 
    {
        cache_keys.add(new AppKeyPair());
    }
}
