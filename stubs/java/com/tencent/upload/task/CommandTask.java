// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: CommandTask, a command on a bucket. Subclasses report a decoded
// answer to their listener; the base reports a response that carried no answer as a failure.
package com.tencent.upload.task;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;

public abstract class CommandTask {
    private final ICmdListener<?> listener;
    private String bucket;

    protected CommandTask(ICmdListener<?> listener) {
        this.listener = listener;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public abstract Const.FileType getFileType();

    protected abstract NetworkRequest getNetworkRequest();

    protected void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        if (rsp.getData() == null && listener != null) {
            listener.onFailure(rsp.code, rsp.message);
        }
    }
}
