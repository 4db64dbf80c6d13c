// Stand-in for the part of the Tencent cloud download SDK missing from the tree: DataSource2, a named stream of known length.
package com.tencent.download.module.file;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface DataSource2 {
    long length();

    String name();

    InputStream openStream() throws FileNotFoundException;
}
