/*
 * Holds a pic_url string and two long coordinates, pos_x and pos_y, at tags 0, 1 and 2, and
 * converts them to and from the JCE format. All three tags are optional when decoding. No field is
 * a struct or a container, so no static template is needed.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WaterMark extends JceStruct implements Cloneable
{
	public String pic_url = "";
	public long pos_x = 0;
	public long pos_y = 0;

	public WaterMark()
	{
	}

	public WaterMark(String pic_url, long pos_x, long pos_y)
	{
		this.pic_url = pic_url;
		this.pos_x = pos_x;
		this.pos_y = pos_y;
	}

	public String className()
	{
		return "FileCloud.WaterMark";
	}

	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return o;
	}

	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(pic_url, "pic_url");
		_ds.display(pos_x, "pos_x");
		_ds.display(pos_y, "pos_y");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(pic_url, true);
		_ds.displaySimple(pos_x, true);
		_ds.displaySimple(pos_y, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		// Matches when pic_url, pos_x and pos_y all compare equal through JceUtil.equals. A null
		// argument returns false.
		WaterMark t = (WaterMark) o;
		return (JceUtil.equals(pic_url, t.pic_url) && JceUtil.equals(pos_x, t.pos_x) && JceUtil.equals(pos_y, t.pos_y));
	}

	public String fullClassName()
	{
		return "FileCloud.WaterMark";
	}

	public String getPic_url()
	{
		return pic_url;
	}

	public long getPos_x()
	{
		return pos_x;
	}

	public long getPos_y()
	{
		return pos_y;
	}

	public int hashCode()
	{
		int ret = 0;
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ret;
	}

	public void readFrom(JceInputStream _is)
	{
		pic_url = _is.readString(0, false);
		// Each coordinate keeps its current value when its tag is missing, because that value is
		// passed as the default. A freshly built object therefore ends up with 0.
		pos_x = _is.read(pos_x, 1, false);
		pos_y = _is.read(pos_y, 2, false);
	}

	public void setPic_url(String pic_url)
	{
		this.pic_url = pic_url;
	}

	public void setPos_x(long pos_x)
	{
		this.pos_x = pos_x;
	}

	public void setPos_y(long pos_y)
	{
		this.pos_y = pos_y;
	}

	public void writeTo(JceOutputStream _os)
	{
		// A null pic_url leaves tag 0 out of the output. The coordinates are primitives and are
		// always written.
		if (pic_url != null)
		{
			_os.write(pic_url, 0);
		}
		_os.write(pos_x, 1);
		_os.write(pos_y, 2);
	}
}
