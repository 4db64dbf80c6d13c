package FileCloud;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.b;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;
import com.qq.taf.jce.e;

/**
 * Request carrying auth, a url, a type, a bucket, a file id and a recover value, tagged 1 to 6.
 */
public final class FileForbitReq extends JceStruct implements Cloneable
{
	public stAuth auth = null;
	public String url = "";
	public int type = 0;
	public String bucket = "";
	public String fileid = "";
	public int recover = 0;

	public FileForbitReq()
	{
	}

	public FileForbitReq(stAuth auth, String url, int type, String bucket, String fileid, int recover)
	{
		this.auth = auth;
		this.url = url;
		this.type = type;
		this.bucket = bucket;
		this.fileid = fileid;
		this.recover = recover;
	}

	public String className()
	{
		return "FileCloud.FileForbitReq";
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
		_ds.a(url, "url");
		_ds.a(type, "type");
		_ds.a(bucket, "bucket");
		_ds.a(fileid, "fileid");
		_ds.a(recover, "recover");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		b _ds = new b(_os, _level);
		_ds.a(auth, true);
		_ds.a(url, true);
		_ds.a(type, true);
		_ds.a(bucket, true);
		_ds.a(fileid, true);
		_ds.a(recover, false);
	}

	/**
	 * A null argument gives false. An object of another class fails the cast rather than returning
	 * false.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		FileForbitReq t = (FileForbitReq) o;
		return (e.a(auth, t.auth) && e.a(url, t.url) && e.a(type, t.type) && e.a(bucket, t.bucket)
				&& e.a(fileid, t.fileid) && e.a(recover, t.recover));
	}

	public String fullClassName()
	{
		return "FileCloud.FileForbitReq";
	}

	public stAuth getAuth()
	{
		return auth;
	}

	public String getBucket()
	{
		return bucket;
	}

	public String getFileid()
	{
		return fileid;
	}

	public int getRecover()
	{
		return recover;
	}

	public int getType()
	{
		return type;
	}

	public String getUrl()
	{
		return url;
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
	 * Only auth and url are read with true; the rest use false. The two int fields pass their
	 * current value along with their tag.
	 */
	public void readFrom(c _is)
	{
		auth = (stAuth) _is.a(cache_auth, 1, true);
		url = _is.a(2, true);
		type = _is.a(type, 3, false);
		bucket = _is.a(4, false);
		fileid = _is.a(5, false);
		recover = _is.a(recover, 6, false);
	}

	public void setAuth(stAuth auth)
	{
		this.auth = auth;
	}

	public void setBucket(String bucket)
	{
		this.bucket = bucket;
	}

	public void setFileid(String fileid)
	{
		this.fileid = fileid;
	}

	public void setRecover(int recover)
	{
		this.recover = recover;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * type and recover are always written, while bucket and fileid are written only when non-null.
	 * url has no null check.
	 */
	public void writeTo(d _os)
	{
		_os.a(auth, 1);
		_os.a(url, 2);
		_os.a(type, 3);
		if (bucket != null)
		{
			_os.a(bucket, 4);
		}
		if (fileid != null)
		{
			_os.a(fileid, 5);
		}
		_os.a(recover, 6);
	}

	/**
	 * cache_auth is the template handed to readFrom for tag 1, shared by every read.
	 */
	static stAuth cache_auth;
	static int cache_type;

	static
	{
		cache_auth = new stAuth();
		cache_type = 0;
	}
}
