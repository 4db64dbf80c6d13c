/*
 * Wraps one required stResult at tag 1, with the JCE encode, decode, compare and print methods
 * built around that single field.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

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
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(result, "result");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(result, false);
	}

	/**
	 * A null argument gives false. Otherwise the argument is cast to this class, and only the two
	 * result fields are compared with JceUtil.equals.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		OpenAuthRsp t = (OpenAuthRsp) o;
		return (JceUtil.equals(result, t.result));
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

	public void readFrom(JceInputStream _is)
	{
		// Tag 1 is required. cache_result is a shared static template that only conveys the struct
		// type to decode.
		result = (stResult) _is.read(cache_result, 1, true);
	}

	public void setResult(stResult result)
	{
		this.result = result;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(result, 1);
	}

	/**
	 * Created once in the static block below and shared by every instance as the decoding template
	 * for tag 1.
	 */
	static stResult cache_result;

	static
	{
		cache_result = new stResult();
	}
}
