/*
 * Carries one status struct under tag 1, required in both directions. writeTo always writes it,
 * and readFrom rejects input without it, decoding through the static cache_result template. The
 * default constructor sets result to null, so callers must fill it in before serializing.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AuthRsp extends JceStruct
    implements Cloneable
{

    public String className()
    {
        return "FileCloud.AuthRsp";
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
        _ds.displaySimple(result, false);
    }

    /**
     * Equality depends only on result, compared through JceUtil.
     */
    @Override
    public boolean equals(Object _o)
    {
        if(_o == null)
        {
            return false;
        }
        AuthRsp _t = (AuthRsp)_o;
        return JceUtil.equals(result, _t.result);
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
     * The shallow Object.clone copy means a clone and its original share the same stResult.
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
        return "FileCloud.AuthRsp";
    }

    public stResult getResult()
    {
        return result;
    }

    @Override
    public void readFrom(JceInputStream _ix)
    {
        // The true flag turns a missing tag 1 into a decode error rather than a null result.
        result = (stResult)_ix.read(cache_result, 1, true);
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    @Override
    public void writeTo(JceOutputStream _ox)
    {
        _ox.write(result, 1);
    }

    public AuthRsp()
    {
        result = null;
    }

    public AuthRsp(stResult result)
    {
        this.result = null;
        this.result = result;
    }

    public stResult result;
    static stResult cache_result = new stResult();
}
