// Stand-in for the cloud-storage SDK's JCE struct FileCloud.VideoFileInfo (not in the tree). No caller reads
// its fields, so it carries none: it is written and read as an empty struct.
package FileCloud;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoFileInfo extends JceStruct {
    @Override
    public void writeTo(JceOutputStream os) {
    }

    @Override
    public void readFrom(JceInputStream is) {
    }
}
