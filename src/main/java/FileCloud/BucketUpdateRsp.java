/*
 * Wraps the single stResult returned after a bucket update and encodes it as optional tag 0 in the
 * JCE format. When result is null, writeTo emits no fields at all.
 */
package FileCloud;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class BucketUpdateRsp extends JceStruct implements Cloneable {
    static stResult cache_result;

    public stResult result = null;

    public BucketUpdateRsp() {
    }

    public BucketUpdateRsp(stResult result) {
        this.result = result;
    }

    public String className() {
        return "FileCloud.BucketUpdateRsp";
    }

    public String fullClassName() {
        return "FileCloud.BucketUpdateRsp";
    }

    @Override
    public void readFrom(JceInputStream _ios) {
        // The static cache_result, created in the static block at the end, tells the stream to
        // decode tag 0 as an stResult.
        this.result = (stResult) _ios.read(cache_result, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.result != null) {
            _os.write(this.result, 0);
        }
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.result, "result");
    }


    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // Passes false because result is the only field and therefore the last.
        _ds.displaySimple(this.result, false);
    }

    @Override
    public boolean equals(Object _o) {
        if (_o == null) {
            return false;
        }
        BucketUpdateRsp t = (BucketUpdateRsp) _o;
        return JceUtil.equals(this.result, t.result);
    }

    @Override
    public int hashCode() {
        // Ignores result and returns 0 on every call after printing a stack trace.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }

    public stResult getResult() {
        return result;
    }

    public void setResult(stResult result) {
        this.result = result;
    }


    static {
        // Runs once at class load, before any readFrom call.
        cache_result = new stResult();
    }
}
