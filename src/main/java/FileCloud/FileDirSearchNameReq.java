package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Name search request: auth, a start path, a count, search content and an order value, tagged 1 to
 * 5.
 */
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
		b _ds = new b(_os, _level);
		_ds.a(auth, "auth");
		_ds.a(startpath, "startpath");
		_ds.a(num, "num");
		_ds.a(content, "content");
		_ds.a(order, "order");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		b _ds = new b(_os, _level);
		_ds.a(auth, true);
		_ds.a(startpath, true);
		_ds.a(num, true);
		_ds.a(content, true);
		_ds.a(order, false);
	}

	/**
	 * A null argument gives false. Every one of the five fields must match for true.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		FileDirSearchNameReq t = (FileDirSearchNameReq) o;
		return (e.a(auth, t.auth) && e.a(startpath, t.startpath) && e.a(num, t.num) && e.a(content, t.content) && e
				.a(order, t.order));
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
	 * Tags 1 to 3 are read with true, and 4 and 5 with false. The numeric fields pass their
	 * current value along with the tag.
	 */
	public void readFrom(c _is)
	{
		auth = (stAuth) _is.a(cache_auth, 1, true);
		startpath = _is.a(2, true);
		num = _is.a(num, 3, true);
		content = _is.a(4, false);
		order = _is.a(order, 5, false);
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

	/**
	 * Only content is checked for null. A null startpath still reaches the write call for tag 2,
	 * and order is always written even though readFrom passes false for tag 5.
	 */
	public void writeTo(d _os)
	{
		_os.a(auth, 1);
		_os.a(startpath, 2);
		_os.a(num, 3);
		if (content != null)
		{
			_os.a(content, 4);
		}
		_os.a(order, 5);
	}

	/**
	 * Shared template handed to readFrom for tag 1. One instance serves every read.
	 */
	static stAuth cache_auth;

	static
	{
		cache_auth = new stAuth();
	}
}
