/*
 * Runs one command that queries an app's creation time, modification time and key pairs for a
 * bucket, and reports the server's answer to a listener. The constructor stores the file type,
 * bucket and listener along with the ctime, mtime and keys values. getNetworkRequest builds an
 * AppStatRequest. onResponse keeps the decoded AppStatRsp, notifies the listener, then hands on to
 * the base class.
 */
package com.tencent.upload.task.impl;

import FileCloud.AppKeyPair;
import FileCloud.AppStatRsp;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;
import com.tencent.upload.network.request.AppStatRequest;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ICmdListener;
import com.tencent.upload.task.ITaskRsp;

import java.util.ArrayList;

public class AppStatTask extends CommandTask {

    /**
     * Listener view of the reply: the result code and message, plus the creation time,
     * modification time and key list read from AppStatRsp.
     */
    public static final class CmdTaskRsp extends ITaskRsp {
        public long ctime;
        public long mtime;
        public ArrayList<AppKeyPair> keys;

        public CmdTaskRsp(AppStatRsp rsp) {
            this.ret = rsp.result.ret;
            this.msg = rsp.result.msg;
            this.ctime = rsp.ctime;
            this.mtime = rsp.mtime;
            this.keys = rsp.keys;
        }
    }

    public interface IListener extends ICmdListener<CmdTaskRsp> {
    }

    private final Const.FileType mFileType;
    private long mCtime;
    private long mMtime;
    private ArrayList<AppKeyPair> mKeys;
    private IListener mListener = null;

    @Override
    public String getTag() {
        return "AppStatTask";
    }

    @Override
    public Const.FileType getFileType() {
        return mFileType;
    }

    public AppStatTask(Const.FileType fileType, String bucketName, long ctime, long mtime,
            ArrayList<AppKeyPair> keys, IListener listener) {
        super(listener);

        mFileType = fileType;
        setBucket(bucketName);
        mCtime = ctime;
        mMtime = mtime;
        mKeys = keys;
        mListener = listener;
    }

    private AppStatRsp mActionResponse = null;

    @Override
    protected NetworkRequest getNetworkRequest() {
        NetworkRequest req = new AppStatRequest();
        return req;
    }

    @Override
    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        // With a null payload mActionResponse becomes null and no listener method runs, but
        // super.onResponse is still reached.
        mActionResponse = (AppStatRsp)rsp.getData();
        if (mActionResponse != null && mListener != null) {
            // Code 0 goes to onSuccess; any nonzero code goes to onFailure with the server's
            // message.
            if (mActionResponse.result.ret == 0) {
                mListener.onSuccess(new CmdTaskRsp(mActionResponse));
            } else {
                mListener.onFailure(mActionResponse.result.ret, mActionResponse.result.msg);
            }
        }

        super.onResponse(req, rsp);
    }

    public AppStatRsp getResponse() {
        return mActionResponse;
    }
}
