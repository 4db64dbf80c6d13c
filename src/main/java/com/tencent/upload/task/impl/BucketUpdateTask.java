/*
 * Changes a bucket's settings with one command and reports the outcome to a listener. A short
 * constructor fills the referer, cname, reserved-attribute, CORS, black-referer and video-info
 * arguments with null and delegates to the full constructor, which stores every argument.
 * getNetworkRequest hands all stored values, starting with path, modflag and eauth, to
 * BucketUpdateRequest. onResponse decodes the BucketUpdateRsp, copies its result into the network
 * response, notifies the listener and calls the base handler.
 */
package com.tencent.upload.task.impl;

import FileCloud.BucketCorsRule;
import FileCloud.BucketUpdateRsp;
import FileCloud.BucketVideoInfo;

import com.tencent.upload.Const;
import com.tencent.upload.network.NetworkRequest;
import com.tencent.upload.network.NetworkResponse;
import com.tencent.upload.network.request.BucketUpdateRequest;
import com.tencent.upload.task.CommandTask;
import com.tencent.upload.task.ICmdListener;
import com.tencent.upload.task.ITaskRsp;

import java.util.ArrayList;
import java.util.Map;

public class BucketUpdateTask extends CommandTask {

    /**
     * Only the result code and message of the update reply reach the listener.
     */
    public static final class CmdTaskRsp extends ITaskRsp {
        public CmdTaskRsp(BucketUpdateRsp rsp) {
            this.ret = rsp.result.ret;
            this.msg = rsp.result.msg;
        }
    }

    public interface IListener extends ICmdListener<CmdTaskRsp> {
    }

    private final Const.FileType mFileType;
    private String mPath;
    private int mModflag;
    private int Eauth;
    private String mBiz_attr;
    private ArrayList<String> mRefers = null;
    private ArrayList<String> mCnames = null;
    private Map<String, String> mReserved_attrs = null;
    private ArrayList<BucketCorsRule> mCors_rules = null;
    private ArrayList<String> mBlackrefers = null;
    private BucketVideoInfo mBucket_video_info = null;
    private IListener mListener = null;

    @Override
    public String getTag() {
        return "BucketUpdateTask";
    }

    @Override
    public Const.FileType getFileType() {
        return mFileType;
    }

    /**
     * Same as the full constructor, with the six list, map, CORS and video-info arguments set to
     * null.
     */
    public BucketUpdateTask(Const.FileType fileType, String bucketname, String path,
            int modflag, int eauth, String biz_attr, IListener listener) {
        this(fileType, bucketname, path, modflag, eauth, biz_attr, null,
                null, null, null, null, null, listener);
    }

    public BucketUpdateTask(Const.FileType fileType, String bucketname, String path,
            int modflag, int eauth, String biz_attr, ArrayList<String> refer,
            ArrayList<String> cnames, Map<String, String> reserved_attrs,
            ArrayList<BucketCorsRule> cors_rule, ArrayList<String> blackrefers,
            BucketVideoInfo bucket_video_info, IListener listener) {
        super(listener);

        mFileType = fileType;
        setBucket(bucketname);
        this.mPath = path;
        this.mModflag = modflag;
        this.Eauth = eauth;
        this.mBiz_attr = biz_attr;
        this.mRefers = refer;
        this.mCnames = cnames;
        this.mReserved_attrs = reserved_attrs;
        this.mCors_rules = cors_rule;
        this.mBlackrefers = blackrefers;
        this.mBucket_video_info = bucket_video_info;
        this.mListener = listener;
    }

    private BucketUpdateRsp mActionResponse = null;

    @Override
    protected NetworkRequest getNetworkRequest() {
        // mRefers, mCnames and mBlackrefers share the type ArrayList<String>, so swapping their
        // positions here would still compile; the order must match BucketUpdateRequest's
        // parameters. Values are passed as received, nulls included.
        NetworkRequest req = new BucketUpdateRequest(mPath, mModflag, Eauth,
                mBiz_attr, mRefers, mCnames,
                mReserved_attrs, mCors_rules, mBlackrefers, mBucket_video_info);
        return req;
    }

    @Override
    public void onResponse(NetworkRequest req, NetworkResponse rsp) {
        mActionResponse = (BucketUpdateRsp)rsp.getData();
        if (null != mActionResponse) {
            // The result is copied into rsp before super.onResponse, so the response handed on
            // holds the server's code and message.
            rsp.code = mActionResponse.result.ret;
            rsp.message = mActionResponse.result.msg;

            if (mListener != null) {
                // Code 0 is success; otherwise onFailure receives the code and message.
                if (mActionResponse.result.ret == 0) {
                    mListener.onSuccess(new CmdTaskRsp(mActionResponse));
                } else {
                    mListener.onFailure(mActionResponse.result.ret, mActionResponse.result.msg);
                }
            }
        }
        super.onResponse(req, rsp);
    }

    public BucketUpdateRsp getResponse() {
        return mActionResponse;
    }
}
