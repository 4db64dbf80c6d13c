package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Response holding only the result struct, tag 1.
 */
public final class OpenAuthRsp extends JceStruct implements Cloneable
{
	public stResult result = null;

	public OpenAuthRsp()
	{
	}

	public OpenAuthRsp(stResult result)
	{
		this.result = result;
	}

	public String className()
	{
		return "FileCloud.OpenAuthRsp";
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
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		b _ds = new b(_os, _level);
		_ds.a(result, false);
	}

	/**
	 * A null argument gives false. Equality rests on the result field alone.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		OpenAuthRsp t = (OpenAuthRsp) o;
		return (e.a(result, t.result));
	}

	public String fullClassName()
	{
		return "FileCloud.OpenAuthRsp";
	}

	public stResult getResult()
	{
		return result;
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
	 * Read with true under tag 1, the same number writeTo uses.
	 */
	public void readFrom(c _is)
	{
		result = (stResult) _is.a(cache_result, 1, true);
	}

	public void setResult(stResult result)
	{
		this.result = result;
	}

	public void writeTo(d _os)
	{
		_os.a(result, 1);
	}

	/**
	 * Template for the tag 1 read, created once and shared by all instances.
	 */
	static stResult cache_result;

	static
	{
		cache_result = new stResult();
	}
}
