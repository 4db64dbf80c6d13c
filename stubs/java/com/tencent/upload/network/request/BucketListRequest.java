// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: BucketListRequest.
package com.tencent.upload.network.request;

import FileCloud.BucketListReq;

import com.tencent.upload.network.NetworkRequest;

public class BucketListRequest extends NetworkRequest {
    public BucketListRequest(String startpath, long num, boolean order, String content) {
        super(new BucketListReq(null, startpath, num, order, content));
    }
}
