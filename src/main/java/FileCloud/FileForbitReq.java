/*
 * Carries a request with six fields at tags 1 to 6: an stAuth struct, a required url string, an
 * int type, bucket and fileid strings, and an int recover. Only auth and url are required when
 * decoding. writeTo always writes the two ints but leaves out a null bucket or fileid. The static
 * cache_auth gives readFrom the struct type for tag 1.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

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
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(auth, "auth");
		_ds.display(url, "url");
		_ds.display(type, "type");
		_ds.display(bucket, "bucket");
		_ds.display(fileid, "fileid");
		_ds.display(recover, "recover");
	}

	public void displaySimple(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(auth, true);
		_ds.displaySimple(url, true);
		_ds.displaySimple(type, true);
		_ds.displaySimple(bucket, true);
		_ds.displaySimple(fileid, true);
		_ds.displaySimple(recover, false);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		FileForbitReq t = (FileForbitReq) o;
		// Compares all six fields in tag order with JceUtil.equals and stops at the first
		// mismatch. A null argument returns false before the cast.
		return (JceUtil.equals(auth, t.auth) && JceUtil.equals(url, t.url) && JceUtil.equals(type, t.type) && JceUtil.equals(bucket, t.bucket)
				&& JceUtil.equals(fileid, t.fileid) && JceUtil.equals(recover, t.recover));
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

	public void readFrom(JceInputStream _is)
	{
		// auth and url are read as required, so a stream missing either one fails to decode. Tags
		// 3 through 6 are optional.
		auth = (stAuth) _is.read(cache_auth, 1, true);
		url = _is.readString(2, true);
		// When tag 3 or tag 6 is absent, type and recover keep the value the object already held,
		// because that value is passed as the default.
		type = _is.read(type, 3, false);
		bucket = _is.readString(4, false);
		fileid = _is.readString(5, false);
		recover = _is.read(recover, 6, false);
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

	public void writeTo(JceOutputStream _os)
	{
		_os.write(auth, 1);
		_os.write(url, 2);
		_os.write(type, 3);
		// Null strings are skipped rather than written. readFrom tolerates this because tags 4 and
		// 5 are optional.
		if (bucket != null)
		{
			_os.write(bucket, 4);
		}
		if (fileid != null)
		{
			_os.write(fileid, 5);
		}
		_os.write(recover, 6);
	}

	static stAuth cache_auth;
	static int cache_type;

	static
	{
		cache_auth = new stAuth();
		cache_type = 0;
	}
}
