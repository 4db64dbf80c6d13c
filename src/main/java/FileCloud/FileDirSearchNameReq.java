/*
 * Carries a request with five fields under tags 1 to 5: an stAuth struct, a start path, a long
 * count, an optional content string and an optional int order. writeTo and readFrom walk the tags
 * in the same ascending order, and the two must stay paired. equals compares every field through
 * JceUtil.equals. hashCode gives one fixed value.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FileDirSearchNameReq extends JceStruct implements Cloneable
{
	public stAuth auth = null;
	public String startpath = "";
	public long num = 0;
	public String content = "";
	public int order = 0;

	public FileDirSearchNameReq()
	{
	}

	public FileDirSearchNameReq(stAuth auth, String startpath, long num, String content, int order)
	{
		this.auth = auth;
		this.startpath = startpath;
		this.num = num;
		this.content = content;
		this.order = order;
	}

	public String className()
	{
		return "FileCloud.FileDirSearchNameReq";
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
		_ds.display(auth, "auth");
		_ds.display(startpath, "startpath");
		_ds.display(num, "num");
		_ds.display(content, "content");
		_ds.display(order, "order");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(auth, true);
		_ds.displaySimple(startpath, true);
		_ds.displaySimple(num, true);
		_ds.displaySimple(content, true);
		// Every earlier field passes true and the last passes false, so separators appear only
		// between fields and none trails the output.
		_ds.displaySimple(order, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		FileDirSearchNameReq t = (FileDirSearchNameReq) o;
		return (JceUtil.equals(auth, t.auth) && JceUtil.equals(startpath, t.startpath) && JceUtil.equals(num, t.num) && JceUtil.equals(content, t.content) && JceUtil
				.equals(order, t.order));
	}

	public String fullClassName()
	{
		return "FileCloud.FileDirSearchNameReq";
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

	public int getOrder()
	{
		return order;
	}

	public String getStartpath()
	{
		return startpath;
	}

	/**
	 * Returns 0 for every instance, after printing the stack trace of an exception it throws and
	 * catches itself. Equal objects therefore always share a hash code.
	 */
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
		auth = (stAuth) _is.read(cache_auth, 1, true);
		startpath = _is.readString(2, true);
		// Tags 1 to 3 are required, so decoding fails if auth, startpath or num is missing.
		num = _is.read(num, 3, true);
		content = _is.readString(4, false);
		// If tag 5 is absent, order keeps its current value, because that value is passed in as
		// the default.
		order = _is.read(order, 5, false);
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

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setStartpath(String startpath)
	{
		this.startpath = startpath;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(auth, 1);
		_os.write(startpath, 2);
		_os.write(num, 3);
		// content is the only field checked for null here. order is a primitive and is always
		// written.
		if (content != null)
		{
			_os.write(content, 4);
		}
		_os.write(order, 5);
	}

	static stAuth cache_auth;

	static
	{
		cache_auth = new stAuth();
	}
}
