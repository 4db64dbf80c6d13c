/*
 * Holds a single status struct, optional under tag 0, for Jce transport. writeTo omits it while it
 * is null, and readFrom decodes it using the static cache_result as the type template.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AppUpdateRsp extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AppUpdateRsp";
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(result, "result");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // The flag is false because result is the only field, so no separator follows it.
        _ds.displaySimple(result, false);
    }

    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AppUpdateRsp _t = (AppUpdateRsp)_o;
        return JceUtil.equals(result, _t.result);
    }

    /**
     * Every call prints a stack trace and returns 0, so all instances share one hash value.
     */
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
        return "FileCloud.AppUpdateRsp";
    }

    public stResult getResult()
    {
        return result;
    }

    @Override
    public void readFrom(JceInputStream _ix)
    {
        // Tag 0 matches writeTo here. AuthRsp carries the same kind of field under tag 1 and
        // requires it, so the two are not interchangeable on the wire.
        result = (stResult)_ix.read(cache_result, 0, false);
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    @Override
    public void writeTo(JceOutputStream _ox)
    {
        if(result != null)
        {
            _ox.write(result, 0);
        }
    }

    /**
     * result starts null, which leaves the struct empty on output until a status is set.
     */
    public AppUpdateRsp()
    {
        result = null;
    }

    public AppUpdateRsp(stResult result)
    {
        this.result = null;
        this.result = result;
    }

    public stResult result;
    static stResult cache_result = new stResult();
}
