/*
 * Lists entries of a bucket through one command and delivers them to a listener. The constructor
 * takes a start path, a count, an order flag and a content string. getNetworkRequest passes these,
 * in that order, to BucketListRequest. onResponse decodes the BucketListRsp, writes its result
 * into the network response, calls the listener and then the base handler.
 */
package com.tencent.upload.task.impl;

import FileCloud.BucketInfo;
import FileCloud.BucketListRsp;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;
import com.tencent.upload.network.request.BucketListRequest;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ICmdListener;
import com.tencent.upload.task.ITaskRsp;

import java.util.ArrayList;

public class BucketListTask extends CommandTask {
    /**
     * Listener view of the reply: the result code, the message and the BucketInfo list from the
     * response.
     */
    public static final class CmdTaskRsp extends ITaskRsp {
        public ArrayList<BucketInfo> infos;

        public CmdTaskRsp(BucketListRsp rsp) {
            this.ret = rsp.result.ret;
            this.msg = rsp.result.msg;
            this.infos = rsp.infos;
        }
    }

    public interface IListener extends ICmdListener<CmdTaskRsp> {
    }

    private final Const.FileType mFileType;
    /**
     * The constructor always overwrites these defaults, so a null startpath or content passed in
     * replaces the empty string.
     */
    private String mStartpath = "";
    private long mNum = 0;
    private boolean mOrder = false;
    private String mContent = "";
    private IListener mListener = null;

    public BucketListTask(Const.FileType fileType, String bucketname, String startpath,
            long num, boolean order, String content, IListener listener) {
        super(listener);

        mFileType = fileType;

        setBucket(bucketname);
        mNum = num;
        mOrder = order;
        mContent = content;
        mStartpath = startpath;
        mListener = listener;
    }

    @Override
    public String getTag() {
        return "BucketListTask";
    }

    @Override
    public Const.FileType getFileType() {
        return mFileType;
    }

    private BucketListRsp mActionResponse = null;

    @Override
    protected NetworkRequest getNetworkRequest() {
        NetworkRequest req = new BucketListRequest(mStartpath, mNum,
                mOrder, mContent);
        return req;
    }

    @Override
    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        mActionResponse = (BucketListRsp)rsp.getData();
        if (null != mActionResponse) {
            // Set before super.onResponse so that the response passed on holds the server's result
            // code and message; when the data is null, rsp is left as received and no listener
            // method runs.
            rsp.code = mActionResponse.result.ret;
            rsp.message = mActionResponse.result.msg;

            if (mListener != null) {
                // Zero means success; any nonzero ret goes to onFailure with the server's message.
                if (mActionResponse.result.ret == 0) {
                    mListener.onSuccess(new CmdTaskRsp(mActionResponse));
                } else {
                    mListener.onFailure(mActionResponse.result.ret, mActionResponse.result.msg);
                }
            }
        }

        super.onResponse(req, rsp);
    }

    public BucketListRsp getResponse() {
        return mActionResponse;
    }
}
