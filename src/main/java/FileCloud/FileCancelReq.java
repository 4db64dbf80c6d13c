/*
 * Carries a cancel request as a JCE struct made of an stAuth and a list of session strings.
 * writeTo always emits tags 1 and 2, and readFrom reads both as required, so a valid encoding
 * always contains both. The static cache_auth and cache_session are shared templates that tell the
 * reader which types to build.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class FileCancelReq extends JceStruct implements Cloneable
{
    public FileCancelReq()
    {
        auth = null;
        session = null;
    }

    /**
     * The arguments replace the null defaults as given.
     */
    public FileCancelReq(stAuth auth, ArrayList<String> session)
    {
        this.auth = null;
        this.session = null;
        this.auth = auth;
        this.session = session;
    }

    public String className()
    {
        return "FileCloud.FileCancelReq";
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
        // auth is followed by a separator and session is not, since it is the last field.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(auth, true);
        _ds.displaySimple(session, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        FileCancelReq t = (FileCancelReq)o;
        return JceUtil.equals(auth, t.auth) && JceUtil.equals(session, t.session);
    }

    public String fullClassName()
    {
        return "FileCloud.FileCancelReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public ArrayList<String> getSession()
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
        // Both tags are required, so bytes missing tag 1 or tag 2 make the read fail instead of
        // keeping the old values.
        auth = (stAuth)_is.read(cache_auth, 1, true);
        session = (ArrayList)_is.read(cache_session, 2, true);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setSession(ArrayList<String> session)
    {
        this.session = session;
    }

    public void writeTo(JceOutputStream _os)
    {
        // Neither field is null-checked before writing, which matches readFrom requiring both
        // tags.
        _os.write(auth, 1);
        _os.write(session, 2);
    }

    public stAuth auth;
    public ArrayList<String> session;
    static stAuth cache_auth = new stAuth();
    static ArrayList<String> cache_session;

    static 
    {
        // The single empty string only marks the list's element type as String for the reader.
        cache_session = new ArrayList();
        cache_session.add("");
    }
}
