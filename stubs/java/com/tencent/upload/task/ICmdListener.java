// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: ICmdListener, a command task's outcome.
package com.tencent.upload.task;

public interface ICmdListener<T extends ITaskRsp> {
    void onSuccess(T rsp);

    void onFailure(int ret, String msg);
}
