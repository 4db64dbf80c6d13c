/*
 * Carries a request with three fields under tags 1, 2 and 3: an stAuth struct, a path string and
 * an operation string. All three are required when decoding and all are written unconditionally.
 * Getters and setters read and replace the public fields directly. equals compares all three with
 * JceUtil.equals, and display and displaySimple print them in tag order.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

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
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(auth, "auth");
		_ds.display(path, "path");
		_ds.display(operation, "operation");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(auth, true);
		_ds.displaySimple(path, true);
		_ds.displaySimple(operation, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		OpenAuthReq t = (OpenAuthReq) o;
		return (JceUtil.equals(auth, t.auth) && JceUtil.equals(path, t.path) && JceUtil.equals(operation, t.operation));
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

	/**
	 * Yields 0 for every instance, and on each call prints the stack trace of an exception it
	 * throws and catches itself. The result stays consistent with equals.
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
		// Every tag here is required, so the decoder rejects a stream missing auth, path or
		// operation. cache_auth serves as the template for the struct at tag 1.
		auth = (stAuth) _is.read(cache_auth, 1, true);
		path = _is.readString(2, true);
		operation = _is.readString(3, true);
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

	public void writeTo(JceOutputStream _os)
	{
		_os.write(auth, 1);
		_os.write(path, 2);
		_os.write(operation, 3);
	}

	static stAuth cache_auth;

	static
	{
		cache_auth = new stAuth();
	}
}
