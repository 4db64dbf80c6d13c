/*
 * Creates a bucket through a single command and reports the server's verdict to a listener. The
 * constructor records the bucket name, the eauth value, the referer list, the cname list and the
 * biz_attr string; getNetworkRequest packs these into a BucketCreateRequest. onResponse decodes
 * the BucketCreateRsp, writes its result code and message into the network response, notifies the
 * listener, then calls the base handler. The decoded reply stays available through getResponse.
 */
package com.tencent.upload.task.impl;

import FileCloud.BucketCreateRsp;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;
import com.tencent.upload.network.request.BucketCreateRequest;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ICmdListener;
import com.tencent.upload.task.ITaskRsp;

import java.util.List;

public class BucketCreateTask extends CommandTask {

    /**
     * Successful reply as seen by the listener: the result code and message, with the bucket's
     * creation time and path.
     */
    public static final class CmdTaskRsp extends ITaskRsp {
        public long ctime;
        public String path;

        public CmdTaskRsp(BucketCreateRsp rsp) {
            this.ret = rsp.result.ret;
            this.msg = rsp.result.msg;
            this.ctime = rsp.ctime;
            this.path = rsp.path;
        }
    }

    public interface IListener extends ICmdListener<CmdTaskRsp> {
    }

    private Const.FileType mFileType;
    private int mEauth;
    private List<String> mCname = null;
    private List<String> mRefers = null;
    private String mBiz_attr;
    private IListener mListener = null;

    @Override
    public String getTag() {
        return "BuckerCreateTask";
    }

    @Override
    public Const.FileType getFileType() {
        return mFileType;
    }

    public BucketCreateTask(Const.FileType fileType, String bucketname, int eauth, List<String> refer,
            List<String> cname, String biz_attr, IListener listener) {
        super(listener);

        mEauth = eauth;
        setBucket(bucketname);
        mRefers = refer;
        mCname = cname;
        mBiz_attr = biz_attr;
        mListener = listener;
        mFileType = fileType;
    }

    private BucketCreateRsp mActionResponse = null;

    @Override
    protected NetworkRequest getNetworkRequest() {
        NetworkRequest req = new BucketCreateRequest(mEauth, mRefers, mCname,
                mBiz_attr);
        return req;
    }

    @Override
    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        mActionResponse = (BucketCreateRsp)rsp.getData();
        if (null != mActionResponse) {
            // Copying ret and msg into rsp happens before super.onResponse, so the response handed
            // on carries the server's result code and message; with null data, rsp is passed on as
            // received.
            rsp.code = mActionResponse.result.ret;
            rsp.message = mActionResponse.result.msg;

            if (mListener != null) {
                // ret 0 leads to onSuccess; any other value leads to onFailure with the same code
                // and message.
                if (mActionResponse.result.ret == 0) {
                    mListener.onSuccess(new CmdTaskRsp(mActionResponse));
                } else {
                    mListener.onFailure(mActionResponse.result.ret, mActionResponse.result.msg);
                }
            }
        }

        super.onResponse(req, rsp);
    }

    /**
     * @return Response of the protocol
     */
    public BucketCreateRsp getResponse() {
        return mActionResponse;
    }
}
