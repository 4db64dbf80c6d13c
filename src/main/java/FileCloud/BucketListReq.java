/*
 * Carries the parameters of a bucket listing request as a JCE struct: an auth struct, a start
 * path, a count, an order flag and a content string. writeTo and readFrom share tags 1 to 5, and
 * readFrom treats the first three as required, so every encoded request must include them.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class BucketListReq extends JceStruct implements Cloneable
{
    public BucketListReq()
    {
        auth = null;
        startpath = "";
        num = 0L;
        order = false;
        content = "";
    }

    /**
     * Arguments are stored as given, so the auth object is shared with the caller, not copied.
     */
    public BucketListReq(stAuth auth, String startpath, long num, boolean order, String content)
    {
        this.auth = null;
        this.startpath = "";
        this.num = 0L;
        this.order = false;
        this.content = "";
        this.auth = auth;
        this.startpath = startpath;
        this.num = num;
        this.order = order;
        this.content = content;
    }

    public String className()
    {
        return "FileCloud.BucketListReq";
    }

    /**
     * Shallow copy, so the clone and the original share the same auth instance.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException ex) { }
        return null;
    }

    public void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(auth, "auth");
        displayer.display(startpath, "startpath");
        displayer.display(num, "num");
        displayer.display(order, "order");
        displayer.display(content, "content");
    }

    /**
     * Every call but the one for content passes true, so a separator follows each value except the
     * last.
     */
    public void displaySimple(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(auth, true);
        displayer.displaySimple(startpath, true);
        displayer.displaySimple(num, true);
        displayer.displaySimple(order, true);
        displayer.displaySimple(content, false);
    }

    /**
     * Returns false for null, otherwise compares the five fields in order with JceUtil.equals.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            BucketListReq other = (BucketListReq)obj;
            return JceUtil.equals(auth, other.auth) && JceUtil.equals(startpath, other.startpath) && JceUtil.equals(num, other.num) && JceUtil.equals(order, other.order) && JceUtil.equals(content, other.content);
        }
    }

    public String fullClassName()
    {
        return "FileCloud.BucketListReq";
    }

    public stAuth getAuth()
    {
        return auth;
    }

    public String getContent()
    {
        return content;
    }

    public long getNum()
    {
        return num;
    }

    public boolean getOrder()
    {
        return order;
    }

    public String getStartpath()
    {
        return startpath;
    }

    // No key fields are defined for this struct, so hashing is unsupported.
    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * The true flag makes auth, startpath and num mandatory, so decoding a stream that lacks any
     * of tags 1 to 3 fails. order and content are optional, and order keeps its current value as
     * the default.
     */
    public void readFrom(JceInputStream in)
    {
        // cache_auth is the prototype from which the reader builds the nested stAuth.
        auth = (stAuth)in.read(((com.qq.taf.jce.JceStruct) (cache_auth)), 1, true);
        startpath = in.readString(2, true);
        num = in.read(num, 3, true);
        order = in.read(order, 4, false);
        content = in.readString(5, false);
    }

    public void setAuth(stAuth auth)
    {
        this.auth = auth;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setNum(long num)
    {
        this.num = num;
    }

    public void setOrder(boolean order)
    {
        this.order = order;
    }

    public void setStartpath(String startpath)
    {
        this.startpath = startpath;
    }

    /**
     * auth, startpath, num and order are always written. Only content is skipped when null, which
     * readFrom tolerates because tag 5 is optional.
     */
    public void writeTo(JceOutputStream out)
    {
        out.write(auth, 1);
        out.write(startpath, 2);
        out.write(num, 3);
        out.write(order, 4);
        if(content != null)
            out.write(content, 5);
    }

    public stAuth auth;
    public String startpath;
    public long num;
    public boolean order;
    public String content;
    static stAuth cache_auth = new stAuth();

}
