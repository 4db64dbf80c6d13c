/*
 * Carries a file-create request as a JCE struct: an stAuth, path and sha strings, a long size, a
 * business-attribute string, two flags, a client IP and a nested VideoFileInfo. writeTo encodes
 * tags 0 to 8 in the same order that readFrom decodes them, and every tag is optional on read. The
 * static cache_auth and cache_video_file_info are shared templates that tell readFrom which struct
 * types to build for tags 0 and 8. The struct is built by a constructor or setters, then written,
 * or decoded into an existing instance.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FTNFileCreateReq extends JceStruct implements Cloneable
{
    /**
     * to_over_write and auto_finish start true, while the other fields start empty, zero or null.
     * auth and video_file_info therefore stay out of writeTo's output until they are set.
     */
    public FTNFileCreateReq()
    {
        auth = null;
        path = "";
        sha = "";
        file_sizes = 0L;
        biz_attr = "";
        to_over_write = true;
        auto_finish = true;
        client_ip = "";
        video_file_info = null;
    }

    /**
     * Defaults are assigned first and then overwritten by the arguments, so a null argument stays
     * null and its tag is skipped on write.
     */
    public FTNFileCreateReq(stAuth auth, String path, String sha, long file_sizes, String biz_attr, boolean to_over_write, boolean auto_finish, String client_ip, VideoFileInfo video_file_info)
    {
        this.auth = null;
        this.path = "";
        this.sha = "";
        this.file_sizes = 0L;
        this.biz_attr = "";
        this.to_over_write = true;
        this.auto_finish = true;
        this.client_ip = "";
        this.video_file_info = null;
        this.auth = auth;
        this.path = path;
        this.sha = sha;
        this.file_sizes = file_sizes;
        this.biz_attr = biz_attr;
        this.to_over_write = to_over_write;
        this.auto_finish = auto_finish;
        this.client_ip = client_ip;
        this.video_file_info = video_file_info;
    }

    public String className()
    {
        return "FileCloud.FTNFileCreateReq";
    }

    /**
     * Copies through super.clone(). The catch yields null only if that call throws, which
     * implementing Cloneable is meant to prevent.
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
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(auth, "auth");
        _ds.display(path, "path");
        _ds.display(sha, "sha");
        _ds.display(file_sizes, "file_sizes");
        _ds.display(biz_attr, "biz_attr");
        _ds.display(to_over_write, "to_over_write");
        _ds.display(auto_finish, "auto_finish");
        _ds.display(client_ip, "client_ip");
        _ds.display(video_file_info, "video_file_info");
    }

    public void displaySimple(StringBuilder _os, int _level)
    {
        // Values are written without names. Every field but the last passes true to get a trailing
        // separator.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(auth, true);
        _ds.displaySimple(path, true);
        _ds.displaySimple(sha, true);
        _ds.displaySimple(file_sizes, true);
        _ds.displaySimple(biz_attr, true);
        _ds.displaySimple(to_over_write, true);
        _ds.displaySimple(auto_finish, true);
        _ds.displaySimple(client_ip, true);
        _ds.displaySimple(video_file_info, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        // Assumes the argument is an FTNFileCreateReq, so any other type makes the cast throw
        // ClassCastException. The nested auth and video_file_info are compared through JceUtil as
        // well.
        FTNFileCreateReq t = (FTNFileCreateReq)o;
        return JceUtil.equals(auth, t.auth) && JceUtil.equals(path, t.path) && JceUtil.equals(sha, t.sha) && JceUtil.equals(file_sizes, t.file_sizes) && JceUtil.equals(biz_attr, t.biz_attr) && JceUtil.equals(to_over_write, t.to_over_write) && JceUtil.equals(auto_finish, t.auto_finish) && JceUtil.equals(client_ip, t.client_ip) && JceUtil.equals(video_file_info, t.video_file_info);
    }

    public String fullClassName()
    {
        return "FileCloud.FTNFileCreateReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public boolean getAuto_finish()
    {
        return auto_finish;
    }

    public String getBiz_attr()
    {
        return biz_attr;
    }

    public String getClient_ip()
    {
        return client_ip;
    }

    public long getFile_sizes()
    {
        return file_sizes;
    }

    public String getPath()
    {
        return path;
    }

    public String getSha()
    {
        return sha;
    }

    public boolean getTo_over_write()
    {
        return to_over_write;
    }

    public VideoFileInfo getVideo_file_info()
    {
        return video_file_info;
    }

    /**
     * Always returns 0, after printing the stack trace of an exception that is thrown and caught
     * right here.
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
        // cache_auth only tells the reader to decode tag 0 as an stAuth. Every field here is read
        // with required false, so none of them has to be present.
        auth = (stAuth)_is.read(cache_auth, 0, false);
        path = _is.readString(1, false);
        sha = _is.readString(2, false);
        // file_sizes is passed as its own default, so bytes without tag 3 leave it at its prior
        // value, which is 0 on a fresh object.
        file_sizes = _is.read(file_sizes, 3, false);
        biz_attr = _is.readString(4, false);
        // Both flags pass their current value as the default. A fresh request decoded from bytes
        // that lack tags 5 and 6 therefore ends with both flags true, not false.
        to_over_write = _is.read(to_over_write, 5, false);
        auto_finish = _is.read(auto_finish, 6, false);
        client_ip = _is.readString(7, false);
        video_file_info = (VideoFileInfo)_is.read(cache_video_file_info, 8, false);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setAuto_finish(boolean auto_finish)
    {
        this.auto_finish = auto_finish;
    }

    public void setBiz_attr(String biz_attr)
    {
        this.biz_attr = biz_attr;
    }

    public void setClient_ip(String client_ip)
    {
        this.client_ip = client_ip;
    }

    public void setFile_sizes(long file_sizes)
    {
        this.file_sizes = file_sizes;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setSha(String sha)
    {
        this.sha = sha;
    }

    public void setTo_over_write(boolean to_over_write)
    {
        this.to_over_write = to_over_write;
    }

    public void setVideo_file_info(VideoFileInfo video_file_info)
    {
        this.video_file_info = video_file_info;
    }

    public void writeTo(JceOutputStream _os)
    {
        // References are written only when non-null, while file_sizes and the two booleans at tags
        // 3, 5 and 6 are always written.
        if(auth != null)
            _os.write(auth, 0);
        if(path != null)
            _os.write(path, 1);
        if(sha != null)
            _os.write(sha, 2);
        _os.write(file_sizes, 3);
        if(biz_attr != null)
            _os.write(biz_attr, 4);
        _os.write(to_over_write, 5);
        _os.write(auto_finish, 6);
        if(client_ip != null)
            _os.write(client_ip, 7);
        if(video_file_info != null)
            _os.write(video_file_info, 8);
    }

    public stAuth auth;
    public String path;
    public String sha;
    public long file_sizes;
    public String biz_attr;
    public boolean to_over_write;
    public boolean auto_finish;
    public String client_ip;
    public VideoFileInfo video_file_info;
    /**
     * Created once when the class loads and reused by every readFrom call as decode templates.
     */
    static stAuth cache_auth = new stAuth();
    static VideoFileInfo cache_video_file_info = new VideoFileInfo();

}
