/*
 * Holds a response made of a required stResult at tag 1 and an optional String-to-String map at
 * tag 2, and converts it to and from the JCE wire format. writeTo and readFrom must use the same
 * tag numbers, or the two sides will disagree. readFrom decodes the struct and the map through the
 * static cache_ templates. display renders the same two fields in tag order for logging, and
 * displaySimple renders them in a shorter form.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class FileCommitRsp extends JceStruct implements Cloneable
{
	public stResult result = null;
	public Map<String, String> status = null;

	public FileCommitRsp()
	{
	}

	public FileCommitRsp(stResult result, Map<String, String> status)
	{
		this.result = result;
		this.status = status;
	}

	public String className()
	{
		return "FileCloud.FileCommitRsp";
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
		_ds.display(status, "status");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(result, true);
		_ds.displaySimple(status, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		FileCommitRsp t = (FileCommitRsp) o;
		return (JceUtil.equals(result, t.result) && JceUtil.equals(status, t.status));
	}

	public String fullClassName()
	{
		return "FileCloud.FileCommitRsp";
	}

	public stResult getResult()
	{
		return result;
	}

	public Map<String, String> getStatus()
	{
		return status;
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

	@SuppressWarnings("unchecked")
	public void readFrom(JceInputStream _is)
	{
		// Tag 1 is required, so decoding fails if the stream lacks it. cache_result only tells the
		// reader which struct type to build.
		result = (stResult) _is.read(cache_result, 1, true);
		status = (Map<String, String>) _is.read(cache_status, 2, false);
	}

	public void setResult(stResult result)
	{
		this.result = result;
	}

	public void setStatus(Map<String, String> status)
	{
		this.status = status;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(result, 1);
		// A null map is left out of the output. readFrom accepts that because tag 2 is optional
		// there.
		if (status != null)
		{
			_os.write(status, 2);
		}
	}

	static stResult cache_result;
	static Map<String, String> cache_status;

	static
	{
		cache_result = new stResult();
		cache_status = new HashMap<String, String>();
		// The single entry gives the map template a String key and a String value, from which the
		// reader takes the element types.
		cache_status.put("", "");
	}
}
