/*
 * Carries a commit request as a JCE struct made of an stAuth and a map from strings to strings.
 * writeTo always writes both at tags 1 and 2, and readFrom reads both as required, so every valid
 * encoding holds both tags. The static cache_auth and cache_session are decode templates shared by
 * all instances.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class FileCommitReq extends JceStruct implements Cloneable
{
    public FileCommitReq()
    {
        auth = null;
        session = null;
    }

    /**
     * The arguments overwrite the null defaults, and nothing is checked.
     */
    public FileCommitReq(stAuth auth, Map<String, String> session)
    {
        this.auth = null;
        this.session = null;
        this.auth = auth;
        this.session = session;
    }

    public String className()
    {
        return "FileCloud.FileCommitReq";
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
        _ds.display(auth, "auth");
        _ds.display(session, "session");
    }

    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(auth, true);
        _ds.displaySimple(session, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        // Any argument that is not a FileCommitReq makes the cast throw ClassCastException.
        FileCommitReq t = (FileCommitReq)o;
        return JceUtil.equals(auth, t.auth) && JceUtil.equals(session, t.session);
    }

    public String fullClassName()
    {
        return "FileCloud.FileCommitReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public Map<String, String> getSession()
    {
        return session;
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
        // Both tags are required, so bytes lacking either one make the read fail.
        auth = (stAuth)_is.read(cache_auth, 1, true);
        session = (Map)_is.read(cache_session, 2, true);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setSession(Map<String, String> session)
    {
        this.session = session;
    }

    public void writeTo(JceOutputStream _os)
    {
        // Both fields are written without null checks, matching their required status in readFrom.
        _os.write(auth, 1);
        _os.write(session, 2);
    }

    public stAuth auth;
    public Map<String, String> session;
    static stAuth cache_auth = new stAuth();
    static Map<String, String> cache_session;

    static 
    {
        // The single entry only shows the reader that both keys and values are String.
        cache_session = new HashMap();
        cache_session.put("", "");
    }
}
