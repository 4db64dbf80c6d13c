/*
 * Carries a request with three fields at tags 1, 2 and 3: an stAuth struct, a long start_time and
 * an optional byte array. readFrom requires the first two tags and decodes the array through the
 * static cache_data template. writeTo leaves the array out when it is null. equals compares the
 * array with JceUtil.equals, alongside the other two fields.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SpeedReq extends JceStruct implements Cloneable
{
	public stAuth auth = null;
	public long start_time = 0;
	public byte data[] = null;

	public SpeedReq()
	{
	}

	public SpeedReq(stAuth auth, long start_time, byte[] data)
	{
		this.auth = auth;
		this.start_time = start_time;
		// The array reference is stored as given, so any later change the caller makes to that
		// array shows through in this object.
		this.data = data;
	}

	public String className()
	{
		return "FileCloud.SpeedReq";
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
		_ds.display(start_time, "start_time");
		_ds.display(data, "data");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(auth, true);
		_ds.displaySimple(start_time, true);
		_ds.displaySimple(data, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		SpeedReq t = (SpeedReq) o;
		return (JceUtil.equals(auth, t.auth) && JceUtil.equals(start_time, t.start_time) && JceUtil.equals(data, t.data));
	}

	public String fullClassName()
	{
		return "FileCloud.SpeedReq";
	}

	public stAuth getAuth()
	{
		return auth;
	}

	public byte[] getData()
	{
		return data;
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
		auth = (stAuth) _is.read(cache_auth, 1, true);
		start_time = _is.read(start_time, 2, true);
		// cache_data only tells the reader to expect a byte array. Tag 3 is optional, unlike the
		// first two.
		data = (byte[]) _is.read(cache_data, 3, false);
	}

	public void setAuth(stAuth auth)
	{
		this.auth = auth;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public void setStart_time(long start_time)
	{
		this.start_time = start_time;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(auth, 1);
		_os.write(start_time, 2);
		if (data != null)
		{
			_os.write(data, 3);
		}
	}

	static stAuth cache_auth;
	static byte[] cache_data;

	static
	{
		cache_auth = new stAuth();
		// A one-element array is enough for the template, since it only marks the element type as
		// byte.
		cache_data = new byte[1];
		cache_data[0] = 0;
	}
}
