/*
 * Holds a response with a required stResult at tag 1 and a required long start_time at tag 2, and
 * moves them through the JCE encode and decode methods. Both fields are written unconditionally,
 * and both must be present when decoding.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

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
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(result, "result");
		_ds.display(start_time, "start_time");
	}

	/**
	 * Prints result followed by start_time. Only the last call passes false, so no separator
	 * trails the output.
	 */
	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(result, true);
		_ds.displaySimple(start_time, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		SpeedRsp t = (SpeedRsp) o;
		return (JceUtil.equals(result, t.result) && JceUtil.equals(start_time, t.start_time));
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

	public void readFrom(JceInputStream _is)
	{
		result = (stResult) _is.read(cache_result, 1, true);
		// The current start_time is passed as the default value. Because the tag is required, a
		// missing tag raises an error instead of falling back to that default.
		start_time = _is.read(start_time, 2, true);
	}

	public void setResult(stResult result)
	{
		this.result = result;
	}

	public void setStart_time(long start_time)
	{
		this.start_time = start_time;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(result, 1);
		_os.write(start_time, 2);
	}

	/**
	 * Shared decoding template for tag 1, built once in the static block.
	 */
	static stResult cache_result;

	static
	{
		cache_result = new stResult();
	}
}
