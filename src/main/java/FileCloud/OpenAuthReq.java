package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Request naming an auth struct, a path and an operation under tags 1 to 3.
 */
public final class OpenAuthReq extends JceStruct implements Cloneable
{
	public stAuth auth = null;
	public String path = "";
	public String operation = "";

	public OpenAuthReq()
	{
	}

	public OpenAuthReq(stAuth auth, String path, String operation)
	{
		this.auth = auth;
		this.path = path;
		this.operation = operation;
	}

	public String className()
	{
		return "FileCloud.OpenAuthReq";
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
		_ds.a(path, "path");
		_ds.a(operation, "operation");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		b _ds = new b(_os, _level);
		_ds.a(auth, true);
		_ds.a(path, true);
		_ds.a(operation, false);
	}

	/**
	 * A null argument gives false. Otherwise auth, path and operation must all match.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		OpenAuthReq t = (OpenAuthReq) o;
		return (e.a(auth, t.auth) && e.a(path, t.path) && e.a(operation, t.operation));
	}

	public String fullClassName()
	{
		return "FileCloud.OpenAuthReq";
	}

	public stAuth getAuth()
	{
		return auth;
	}

	public String getOperation()
	{
		return operation;
	}

	public String getPath()
	{
		return path;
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
	 * All three tags are read with true. This matches writeTo, which writes every field with no
	 * null check.
	 */
	public void readFrom(c _is)
	{
		auth = (stAuth) _is.a(cache_auth, 1, true);
		path = _is.a(2, true);
		operation = _is.a(3, true);
	}

	public void setAuth(stAuth auth)
	{
		this.auth = auth;
	}

	public void setOperation(String operation)
	{
		this.operation = operation;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * Write order follows the tag order 1, 2, 3, the same as readFrom. A null path or operation
	 * goes straight to the write call.
	 */
	public void writeTo(d _os)
	{
		_os.a(auth, 1);
		_os.a(path, 2);
		_os.a(operation, 3);
	}

	static stAuth cache_auth;

	static
	{
		cache_auth = new stAuth();
	}
}
