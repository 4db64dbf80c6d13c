// Stand-in for the cloud-storage SDK's JCE struct FileCloud.stResult (not in the tree): the result
// code and message the upload tasks read (ret at tag 0, msg at tag 1).
package FileCloud;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class stResult extends JceStruct {
    public int ret = 0;
    public String msg = "";

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(ret, 0);
        if (msg != null) {
            os.write(msg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        ret = is.read(ret, 0, true);
        msg = is.readString(1, false);
    }
}
