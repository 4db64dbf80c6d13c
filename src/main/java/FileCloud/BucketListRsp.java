/*
 * Carries the reply to a bucket listing as a JCE struct: a result struct, a list of BucketInfo
 * entries, a has-more flag and a content string. writeTo and readFrom use tags 1 to 4, and only
 * the result is required on read. The nested BucketInfo entries are encoded and decoded through
 * their own writeTo and readFrom.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class BucketListRsp extends JceStruct implements Cloneable
{
    public BucketListRsp()
    {
        result = null;
        infos = null;
        hasmore = false;
        content = "";
    }

    /**
     * Stores the arguments by reference, so the infos list stays shared with the caller.
     */
    public BucketListRsp(stResult result, ArrayList<BucketInfo> infos, boolean hasmore, String content)
    {
        this.result = null;
        this.infos = null;
        this.hasmore = false;
        this.content = "";
        this.result = result;
        this.infos = infos;
        this.hasmore = hasmore;
        this.content = content;
    }

    public String className()
    {
        return "FileCloud.BucketListRsp";
    }

    /**
     * Shallow copy, so infos and result are shared with the original.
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
        displayer.display(result, "result");
        displayer.display(infos, "infos");
        displayer.display(hasmore, "hasmore");
        displayer.display(content, "content");
    }

    /**
     * Every call but the one for content passes true, so a separator follows each value except the
     * last.
     */
    public void displaySimple(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(result, true);
        displayer.displaySimple(infos, true);
        displayer.displaySimple(hasmore, true);
        displayer.displaySimple(content, false);
    }

    /**
     * Returns false for null, otherwise compares result, infos, hasmore and content in order with
     * JceUtil.equals.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            BucketListRsp other = (BucketListRsp)obj;
            return JceUtil.equals(result, other.result) && JceUtil.equals(infos, other.infos) && JceUtil.equals(hasmore, other.hasmore) && JceUtil.equals(content, other.content);
        }
    }

    public String fullClassName()
    {
        return "FileCloud.BucketListRsp";
    }

    public String getContent()
    {
        return content;
    }

    public boolean getHasmore()
    {
        return hasmore;
    }

    public ArrayList<BucketInfo> getInfos()
    {
        return infos;
    }

    public stResult getResult()
    {
        return result;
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
     * Only tag 1 is required. When tag 3 is absent, hasmore keeps its current value as the
     * default, and the cache_infos prototype tells the reader to build BucketInfo elements for tag
     * 2.
     */
    public void readFrom(JceInputStream in)
    {
        result = (stResult)in.read(((com.qq.taf.jce.JceStruct) (cache_result)), 1, true);
        infos = (ArrayList)in.read(((Object) (cache_infos)), 2, false);
        hasmore = in.read(hasmore, 3, false);
        content = in.readString(4, false);
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setHasmore(boolean hasmore)
    {
        this.hasmore = hasmore;
    }

    public void setInfos(ArrayList<BucketInfo> infos)
    {
        this.infos = infos;
    }

    public void setResult(stResult result)
    {
        this.result = result;
    }

    /**
     * result is always written to satisfy the required tag 1, while infos and content are left out
     * when null.
     */
    public void writeTo(JceOutputStream out)
    {
        out.write(result, 1);
        if(infos != null)
            out.write(infos, 2);
        out.write(hasmore, 3);
        if(content != null)
            out.write(content, 4);
    }

    public stResult result;
    public ArrayList<BucketInfo> infos;
    public boolean hasmore;
    public String content;
    static stResult cache_result = new stResult();
    // Prototype list that tells the reader to decode BucketInfo elements.
    static ArrayList<BucketInfo> cache_infos;

    /**
     * The single default BucketInfo in the prototype list serves only as the sample element handed
     * to the reader in readFrom.
     */
    static 
    {
        cache_infos = new ArrayList<BucketInfo>();
        BucketInfo info = new BucketInfo();
        cache_infos.add(info);
    }
}
