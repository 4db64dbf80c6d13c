/*
 * Wraps a single required stResult under tag 1 so it can be encoded, decoded, compared and printed
 * through the JCE struct methods.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FileForbitRsp extends JceStruct implements Cloneable
{
	public stResult result = null;

	public FileForbitRsp()
	{
	}

	public FileForbitRsp(stResult result)
	{
		this.result = result;
	}

	public String className()
	{
		return "FileCloud.FileForbitRsp";
	}

	/**
	 * Returns a shallow copy from Object.clone, so the copy shares the same stResult instance as
	 * this object.
	 */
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

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		FileForbitRsp t = (FileForbitRsp) o;
		return (JceUtil.equals(result, t.result));
	}

	public String fullClassName()
	{
		return "FileCloud.FileForbitRsp";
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
		// The static cache_result instance only tells the reader which struct type to decode. Tag
		// 1 is required, so a stream without it fails to decode.
		result = (stResult) _is.read(cache_result, 1, true);
	}

	public void setResult(stResult result)
	{
		this.result = result;
	}

	public void writeTo(JceOutputStream _os)
	{
		// Written without a null check, matching readFrom, which treats tag 1 as required.
		_os.write(result, 1);
	}

	static stResult cache_result;

	static
	{
		cache_result = new stResult();
	}
}
