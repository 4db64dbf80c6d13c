/*
 * Fetches a bucket's settings with one command and hands them to a listener. The constructor keeps
 * only the file type, bucket name and listener, and getNetworkRequest builds a BucketStatRequest
 * from mFlag. onResponse decodes the BucketStatRsp and copies its result code and message into the
 * network response. It then calls onSuccess or onFailure, then the base handler, and the reply
 * remains readable through getResponse.
 */
package com.tencent.upload.task.impl;

import FileCloud.BucketCorsRule;
import FileCloud.BucketStatRsp;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;
import com.tencent.upload.network.request.BucketStatRequest;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ICmdListener;
import com.tencent.upload.task.ITaskRsp;

import java.util.ArrayList;

public class BucketStatTask extends CommandTask {

    /**
     * Successful reply as seen by the listener: eauth, creation and modification times, biz_attr,
     * the referer and cname lists, and the CORS rules, each taken field by field from
     * BucketStatRsp.
     */
    public static final class CmdTaskRsp extends ITaskRsp {
        public int eauth;
        public long ctime;
        public long mtime;
        public String biz_attr;
        public ArrayList<String> refers;
        public ArrayList<String> cnames;
        public ArrayList<BucketCorsRule> cors_rules;

        public CmdTaskRsp(BucketStatRsp rsp) {
            this.ret = rsp.result.ret;
            this.msg = rsp.result.msg;
            this.eauth = rsp.eauth;
            this.ctime = rsp.ctime;
            this.mtime = rsp.mtime;
            this.biz_attr = rsp.biz_attr;
            this.refers = rsp.refers;
            this.cnames = rsp.cnames;
            this.cors_rules = rsp.cors_rules;
        }
    }

    public interface IListener extends ICmdListener<CmdTaskRsp> {
    }

    private final Const.FileType mFileType;
    private IListener mListener = null;

    public BucketStatTask(Const.FileType fileType, String bucketname, IListener listener) {
        super(listener);

        mFileType = fileType;
        setBucket(bucketname);
        mListener = listener;
    }

    @Override
    public Const.FileType getFileType() {
        return mFileType;
    }

    private BucketStatRsp mActionResponse = null;
    private int mFlag;

    @Override
    protected NetworkRequest getNetworkRequest() {
        NetworkRequest req = new BucketStatRequest(mFlag);
        return req;
    }

    @Override
    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        mActionResponse = (BucketStatRsp)rsp.getData();
        if (null != mActionResponse) {
            // Written into rsp before super.onResponse, so the response handed on carries the
            // server's code and message rather than whatever it held on arrival.
            rsp.code = mActionResponse.result.ret;
            rsp.message = mActionResponse.result.msg;

            if (mListener != null) {
                // ret 0 means success; a nonzero ret goes to onFailure with the server's message.
                // With null data, neither listener method runs.
                if (mActionResponse.result.ret == 0) {
                    mListener.onSuccess(new CmdTaskRsp(mActionResponse));
                } else {
                    mListener.onFailure(mActionResponse.result.ret, mActionResponse.result.msg);
                }
            }
        }
        super.onResponse(req, rsp);
    }

    public BucketStatRsp getResponse() {
        return mActionResponse;
    }
}
