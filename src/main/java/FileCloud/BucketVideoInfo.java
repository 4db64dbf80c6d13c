/*
 * Holds the video-processing settings for a bucket as a JCE struct: a notify flag and URL, a list
 * of integer format codes, a watermark flag and a nested WaterMark. writeTo encodes the fields
 * under tags 1 to 5 in ascending order, and readFrom decodes the same tags, each marked optional,
 * so the two methods must keep the same tag numbers. The static cache_video_formats and
 * cache_water_mark are shared by all instances and are passed to readFrom only so it knows what
 * type to build for tags 3 and 5.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class BucketVideoInfo extends JceStruct implements Cloneable
{
    /**
     * Starts with both flags off, an empty notify URL, and no format list or watermark, so writeTo
     * leaves out tags 3 and 5 until those are set.
     */
    public BucketVideoInfo()
    {
        need_notify = false;
        notify_url = "";
        video_formats = null;
        need_watermark = false;
        water_mark = null;
    }

    /**
     * The defaults are set first and then replaced by the arguments, so each argument is stored
     * exactly as given, null included.
     */
    public BucketVideoInfo(boolean need_notify, String notify_url, ArrayList<Integer> video_formats, boolean need_watermark, WaterMark water_mark)
    {
        this.need_notify = false;
        this.notify_url = "";
        this.video_formats = null;
        this.need_watermark = false;
        this.water_mark = null;
        this.need_notify = need_notify;
        this.notify_url = notify_url;
        this.video_formats = video_formats;
        this.need_watermark = need_watermark;
        this.water_mark = water_mark;
    }

    public String className()
    {
        return "FileCloud.BucketVideoInfo";
    }

    /**
     * Copies through super.clone(). A caught CloneNotSupportedException would leave the result
     * null, but the class implements Cloneable.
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
        _ds.display(need_notify, "need_notify");
        _ds.display(notify_url, "notify_url");
        _ds.display(video_formats, "video_formats");
        _ds.display(need_watermark, "need_watermark");
        _ds.display(water_mark, "water_mark");
    }

    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // Writes values without field names. Each true flag asks for a separator after the value,
        // and the last field passes false so no separator trails.
        _ds.displaySimple(need_notify, true);
        _ds.displaySimple(notify_url, true);
        _ds.displaySimple(video_formats, true);
        _ds.displaySimple(need_watermark, true);
        _ds.displaySimple(water_mark, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        // The cast requires a BucketVideoInfo, so an argument of any other type throws
        // ClassCastException. Fields are compared one by one through JceUtil.
        BucketVideoInfo t = (BucketVideoInfo)o;
        return JceUtil.equals(need_notify, t.need_notify) && JceUtil.equals(notify_url, t.notify_url) && JceUtil.equals(video_formats, t.video_formats) && JceUtil.equals(need_watermark, t.need_watermark) && JceUtil.equals(water_mark, t.water_mark);
    }

    public String fullClassName()
    {
        return "FileCloud.BucketVideoInfo";
    }

    public boolean getNeed_notify()
    {
        return need_notify;
    }

    public boolean getNeed_watermark()
    {
        return need_watermark;
    }

    public String getNotify_url()
    {
        return notify_url;
    }

    public ArrayList<Integer> getVideo_formats()
    {
        return video_formats;
    }

    public WaterMark getWater_mark()
    {
        return water_mark;
    }

    /**
     * Returns 0 for every instance, after printing the stack trace of an exception it throws and
     * catches itself.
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
        // Each primitive read passes the field's current value as its default, so with required
        // set to false a missing tag leaves the field unchanged. For example, a fresh object keeps
        // need_notify false.
        need_notify = _is.read(need_notify, 1, false);
        notify_url = _is.readString(2, false);
        // cache_video_formats serves only as a template that tells the reader the list holds
        // Integer elements. The decoded value is cast to ArrayList.
        video_formats = (ArrayList)_is.read(cache_video_formats, 3, false);
        need_watermark = _is.read(need_watermark, 4, false);
        water_mark = (WaterMark)_is.read(cache_water_mark, 5, false);
    }

    public void setNeed_notify(boolean need_notify)
    {
        this.need_notify = need_notify;
    }

    public void setNeed_watermark(boolean need_watermark)
    {
        this.need_watermark = need_watermark;
    }

    public void setNotify_url(String notify_url)
    {
        this.notify_url = notify_url;
    }

    public void setVideo_formats(ArrayList<Integer> video_formats)
    {
        this.video_formats = video_formats;
    }

    public void setWater_mark(WaterMark water_mark)
    {
        this.water_mark = water_mark;
    }

    public void writeTo(JceOutputStream _os)
    {
        // The booleans at tags 1 and 4 are always written. The URL, list and watermark are written
        // only when non-null, so a null field is absent from the bytes and the reader falls back
        // to its own default.
        _os.write(need_notify, 1);
        if(notify_url != null)
            _os.write(notify_url, 2);
        if(video_formats != null)
            _os.write(video_formats, 3);
        _os.write(need_watermark, 4);
        if(water_mark != null)
            _os.write(water_mark, 5);
    }

    public boolean need_notify;
    public String notify_url;
    public ArrayList<Integer> video_formats;
    public boolean need_watermark;
    public WaterMark water_mark;
    /**
     * Type templates shared by every readFrom call and built once in the static block.
     */
    static ArrayList<Integer> cache_video_formats;
    static WaterMark cache_water_mark;

    static 
    {
        cache_video_formats = new ArrayList();
        // A single element is added so the reader can see the element type is Integer.
        cache_video_formats.add(Integer.valueOf(0));
        cache_water_mark = new WaterMark();
    }
}
