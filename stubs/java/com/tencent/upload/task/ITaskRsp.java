// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: ITaskRsp, a task's result code and message.
package com.tencent.upload.task;

public class ITaskRsp {
    public int ret;
    public String msg;
}
