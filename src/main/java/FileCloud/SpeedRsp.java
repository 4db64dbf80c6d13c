package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Response returning a result struct and a start time under tags 1 and 2.
 */
public final class SpeedRsp extends JceStruct implements Cloneable
{
	public stResult result = null;
	public long start_time = 0;

	public SpeedRsp()
	{
	}

	public SpeedRsp(stResult result, long start_time)
	{
		this.result = result;
		this.start_time = start_time;
	}

	public String className()
	{
		return "FileCloud.SpeedRsp";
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
		b _ds = new b(_os, _level);
		_ds.a(result, "result");
		_ds.a(start_time, "start_time");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		b _ds = new b(_os, _level);
		_ds.a(result, true);
		_ds.a(start_time, false);
	}

	/**
	 * A null argument gives false. Both result and start_time must match.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		SpeedRsp t = (SpeedRsp) o;
		return (e.a(result, t.result) && e.a(start_time, t.start_time));
	}

	public String fullClassName()
	{
		return "FileCloud.SpeedRsp";
	}

	public stResult getResult()
	{
		return result;
	}

	public long getStart_time()
	{
		return start_time;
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

	/**
	 * Both tags are read with true, and writeTo writes both unconditionally.
	 */
	public void readFrom(c _is)
	{
		result = (stResult) _is.a(cache_result, 1, true);
		start_time = _is.a(start_time, 2, true);
	}

	public void setResult(stResult result)
	{
		this.result = result;
	}

	public void setStart_time(long start_time)
	{
		this.start_time = start_time;
	}

	/**
	 * result has no null check here, unlike the optional fields that the request types skip.
	 */
	public void writeTo(d _os)
	{
		_os.a(result, 1);
		_os.a(start_time, 2);
	}

	static stResult cache_result;

	static
	{
		cache_result = new stResult();
	}
}
