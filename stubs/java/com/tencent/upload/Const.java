// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: Const.
package com.tencent.upload;

public class Const {
    /** The kind of file a task works on; no caller names a value. */
    public enum FileType {
    }
}
