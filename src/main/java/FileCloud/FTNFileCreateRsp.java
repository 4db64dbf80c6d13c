/*
 * Carries the reply to a file-create request as a JCE struct: an stResult, a check key, server
 * name and long port, an existence flag, a long ctime, an overwrite flag, and four URL strings.
 * writeTo encodes tags 0 to 10 in ascending order, and readFrom decodes the same tags, each
 * optional. The static cache_result is the shared template that tells readFrom to build an
 * stResult for tag 0. Callers either fill an instance and write it, or decode into an instance
 * whose current field values act as defaults for any tag that is absent.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FTNFileCreateRsp extends JceStruct implements Cloneable
{
    /**
     * file_exists and is_over_write start true, numbers start at 0, strings start empty, and
     * result starts null, so tag 0 is left out of writeTo until result is set.
     */
    public FTNFileCreateRsp()
    {
        result = null;
        check_key = "";
        server_name = "";
        server_port = 0L;
        file_exists = true;
        ctime = 0L;
        is_over_write = true;
        access_url = "";
        preview_url = "";
        source_url = "";
        inner_source_url = "";
    }

    /**
     * All eleven fields get their defaults and are then replaced by the arguments in declaration
     * order. Nothing is checked, so null strings or a null result are stored as given.
     */
    public FTNFileCreateRsp(stResult result, String check_key, String server_name, long server_port, boolean file_exists, 
            long ctime, boolean is_over_write, String access_url, String preview_url, String source_url, 
            String inner_source_url)
    {
        this.result = null;
        this.check_key = "";
        this.server_name = "";
        this.server_port = 0L;
        this.file_exists = true;
        this.ctime = 0L;
        this.is_over_write = true;
        this.access_url = "";
        this.preview_url = "";
        this.source_url = "";
        this.inner_source_url = "";
        this.result = result;
        this.check_key = check_key;
        this.server_name = server_name;
        this.server_port = server_port;
        this.file_exists = file_exists;
        this.ctime = ctime;
        this.is_over_write = is_over_write;
        this.access_url = access_url;
        this.preview_url = preview_url;
        this.source_url = source_url;
        this.inner_source_url = inner_source_url;
    }

    public String className()
    {
        return "FileCloud.FTNFileCreateRsp";
    }

    /**
     * Copies through super.clone(). Because the class is Cloneable, the catch branch that leaves
     * the result null is not expected to run.
     */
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
        // Writes each field with its name, in the same order as the tags.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(result, "result");
        _ds.display(check_key, "check_key");
        _ds.display(server_name, "server_name");
        _ds.display(server_port, "server_port");
        _ds.display(file_exists, "file_exists");
        _ds.display(ctime, "ctime");
        _ds.display(is_over_write, "is_over_write");
        _ds.display(access_url, "access_url");
        _ds.display(preview_url, "preview_url");
        _ds.display(source_url, "source_url");
        _ds.display(inner_source_url, "inner_source_url");
    }

    public void displaySimple(StringBuilder _os, int _level)
    {
        // Writes only the values. Each of the first ten passes true so a separator follows it, and
        // inner_source_url passes false to end the line without one.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(result, true);
        _ds.displaySimple(check_key, true);
        _ds.displaySimple(server_name, true);
        _ds.displaySimple(server_port, true);
        _ds.displaySimple(file_exists, true);
        _ds.displaySimple(ctime, true);
        _ds.displaySimple(is_over_write, true);
        _ds.displaySimple(access_url, true);
        _ds.displaySimple(preview_url, true);
        _ds.displaySimple(source_url, true);
        _ds.displaySimple(inner_source_url, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        // The cast needs an FTNFileCreateRsp, and any other type throws ClassCastException. All
        // eleven fields must match through JceUtil for the result to be true.
        FTNFileCreateRsp t = (FTNFileCreateRsp)o;
        return JceUtil.equals(result, t.result) && JceUtil.equals(check_key, t.check_key) && JceUtil.equals(server_name, t.server_name) && JceUtil.equals(server_port, t.server_port) && JceUtil.equals(file_exists, t.file_exists) && JceUtil.equals(ctime, t.ctime) && JceUtil.equals(is_over_write, t.is_over_write) && JceUtil.equals(access_url, t.access_url) && JceUtil.equals(preview_url, t.preview_url) && JceUtil.equals(source_url, t.source_url) && JceUtil.equals(inner_source_url, t.inner_source_url);
    }

    public String fullClassName()
    {
        return "FileCloud.FTNFileCreateRsp";
    }

    public String getAccess_url()
    {
        return access_url;
    }

    public String getCheck_key()
    {
        return check_key;
    }

    public long getCtime()
    {
        return ctime;
    }

    public boolean getFile_exists()
    {
        return file_exists;
    }

    public String getInner_source_url()
    {
        return inner_source_url;
    }

    public boolean getIs_over_write()
    {
        return is_over_write;
    }

    public String getPreview_url()
    {
        return preview_url;
    }

    public stResult getResult()
    {
        return result;
    }

    public String getServer_name()
    {
        return server_name;
    }

    public long getServer_port()
    {
        return server_port;
    }

    public String getSource_url()
    {
        return source_url;
    }

    /**
     * Gives 0 for every instance once it has printed the stack trace of the exception it raises
     * and catches itself.
     */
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
        // Every tag is read with required false. A missing string tag goes through readString,
        // while a missing primitive keeps the value passed as its default.
        result = (stResult)_is.read(cache_result, 0, false);
        check_key = _is.readString(1, false);
        server_name = _is.readString(2, false);
        // server_port and ctime are longs passed as their own defaults, so bytes without tags 3 or
        // 5 leave them at 0 on a fresh object.
        server_port = _is.read(server_port, 3, false);
        // A fresh response decoded from bytes without tags 4 or 6 keeps file_exists and
        // is_over_write true, because those are the starting values passed in as defaults.
        file_exists = _is.read(file_exists, 4, false);
        ctime = _is.read(ctime, 5, false);
        is_over_write = _is.read(is_over_write, 6, false);
        access_url = _is.readString(7, false);
        preview_url = _is.readString(8, false);
        source_url = _is.readString(9, false);
        inner_source_url = _is.readString(10, false);
    }

    public void setAccess_url(String access_url)
    {
        this.access_url = access_url;
    }

    public void setCheck_key(String check_key)
    {
        this.check_key = check_key;
    }

    public void setCtime(long ctime)
    {
        this.ctime = ctime;
    }

    public void setFile_exists(boolean file_exists)
    {
        this.file_exists = file_exists;
    }

    public void setInner_source_url(String inner_source_url)
    {
        this.inner_source_url = inner_source_url;
    }

    public void setIs_over_write(boolean is_over_write)
    {
        this.is_over_write = is_over_write;
    }

    public void setPreview_url(String preview_url)
    {
        this.preview_url = preview_url;
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    public void setServer_name(String server_name)
    {
        this.server_name = server_name;
    }

    public void setServer_port(long server_port)
    {
        this.server_port = server_port;
    }

    public void setSource_url(String source_url)
    {
        this.source_url = source_url;
    }

    /**
     * Only references are guarded. The two longs and two booleans at tags 3 to 6 are always
     * written, so they are present in every encoding this method produces.
     */
    public void writeTo(JceOutputStream _os)
    {
        if(result != null)
            _os.write(result, 0);
        if(check_key != null)
            _os.write(check_key, 1);
        if(server_name != null)
            _os.write(server_name, 2);
        _os.write(server_port, 3);
        _os.write(file_exists, 4);
        _os.write(ctime, 5);
        _os.write(is_over_write, 6);
        // Each URL is written only when non-null, so the receiver sees a null URL as an absent
        // tag.
        if(access_url != null)
            _os.write(access_url, 7);
        if(preview_url != null)
            _os.write(preview_url, 8);
        if(source_url != null)
            _os.write(source_url, 9);
        if(inner_source_url != null)
            _os.write(inner_source_url, 10);
    }

    public stResult result;
    public String check_key;
    public String server_name;
    public long server_port;
    public boolean file_exists;
    public long ctime;
    public boolean is_over_write;
    public String access_url;
    public String preview_url;
    public String source_url;
    public String inner_source_url;
    /**
     * Built once at class load and shared as the decode template for tag 0.
     */
    static stResult cache_result = new stResult();

}
