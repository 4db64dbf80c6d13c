/*
 * Carries a cancel reply as a JCE struct: an stResult at tag 1 and a map from string keys to
 * integer status codes at tag 2. readFrom requires the result but treats the map as optional, and
 * writeTo mirrors this by always writing the result and writing the map only when it is non-null.
 * The static templates cache_result and cache_status tell the reader which types to decode.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class FileCancelRsp extends JceStruct implements Cloneable
{
    public FileCancelRsp()
    {
        result = null;
        status = null;
    }

    /**
     * Defaults are set and then replaced by the arguments, so a null status is kept and left out
     * on write.
     */
    public FileCancelRsp(stResult result, Map<String, Integer> status)
    {
        this.result = null;
        this.status = null;
        this.result = result;
        this.status = status;
    }

    public String className()
    {
        return "FileCloud.FileCancelRsp";
    }

    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException e) { }
        return o;
    }

    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(result, "result");
        _ds.display(status, "status");
    }

    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(result, true);
        _ds.displaySimple(status, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        // The cast requires a FileCancelRsp. Both fields are compared through JceUtil.
        FileCancelRsp t = (FileCancelRsp)o;
        return JceUtil.equals(result, t.result) && JceUtil.equals(status, t.status);
    }

    public String fullClassName()
    {
        return "FileCloud.FileCancelRsp";
    }

    public stResult getResult()
    {
        return result;
    }

    public Map<String, Integer> getStatus()
    {
        return status;
    }

    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream _is)
    {
        // The result tag must be present or the read fails. The status tag may be missing, in
        // which case the current value is passed back as the default.
        result = (stResult)_is.read(cache_result, 1, true);
        status = (Map)_is.read(cache_status, 2, false);
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    public void setStatus(Map<String, Integer> status)
    {
        this.status = status;
    }

    public void writeTo(JceOutputStream _os)
    {
        // result is always written to match its required read, and status is skipped when null.
        _os.write(result, 1);
        if(status != null)
            _os.write(status, 2);
    }

    public stResult result;
    public Map<String, Integer> status;
    static stResult cache_result = new stResult();
    static Map<String, Integer> cache_status;

    static 
    {
        // The one entry only tells the reader that keys are String and values are Integer.
        cache_status = new HashMap();
        cache_status.put("", Integer.valueOf(0));
    }
}
