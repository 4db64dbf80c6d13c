/*
 * Sends a command that updates a bucket's app key pairs and reports the outcome to a listener.
 * getNetworkRequest passes the keys given to the constructor to AppUpdateRequest. onResponse then
 * stores the decoded AppUpdateRsp, calls onSuccess or onFailure, and finally defers to the base
 * class.
 */
package com.tencent.upload.task.impl;

import FileCloud.AppKeyPair;
import FileCloud.AppUpdateRsp;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;
import com.tencent.upload.network.request.AppUpdateRequest;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ICmdListener;
import com.tencent.upload.task.ITaskRsp;

import java.util.ArrayList;

public class AppUpdateTask extends CommandTask {

    /**
     * Holds only the result code and message of the update reply.
     */
    public static final class CmdTaskRsp extends ITaskRsp {
        public CmdTaskRsp(AppUpdateRsp rsp) {
            this.ret = rsp.result.ret;
            this.msg = rsp.result.msg;
        }
    }

    public interface IListener extends ICmdListener<CmdTaskRsp> {
    }

    private final Const.FileType mFileType;
    private ArrayList<AppKeyPair> mKeys = null;
    private IListener mListener = null;

    @Override
    public String getTag() {
        return "AppUpdateTask";
    }

    @Override
    public Const.FileType getFileType() {
        return mFileType;
    }

    public AppUpdateTask(Const.FileType fileType, String bucketName, ArrayList<AppKeyPair> keys,
            IListener listener) {
        super(listener);

        mFileType = fileType;
        setBucket(bucketName);
        mKeys = keys;
        mListener = listener;
    }

    private AppUpdateRsp mActionResponse = null;

    @Override
    protected NetworkRequest getNetworkRequest() {
        NetworkRequest req = new AppUpdateRequest(mKeys);
        return req;
    }

    @Override
    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        // A null payload skips both listener calls, but super.onResponse still runs.
        mActionResponse = (AppUpdateRsp)rsp.getData();
        if (mActionResponse != null && mListener != null) {
            // Code 0 is success; any other code reaches onFailure along with the server's message.
            if (mActionResponse.result.ret == 0) {
                mListener.onSuccess(new CmdTaskRsp(mActionResponse));
            } else {
                mListener.onFailure(mActionResponse.result.ret, mActionResponse.result.msg);
            }
        }

        super.onResponse(req, rsp);
    }

    public AppUpdateRsp getResponse() {
        return mActionResponse;
    }
}
