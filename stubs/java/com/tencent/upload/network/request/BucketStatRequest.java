// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: BucketStatRequest.
package com.tencent.upload.network.request;

import FileCloud.BucketStatReq;

import com.tencent.upload.network.NetworkRequest;

public class BucketStatRequest extends NetworkRequest {
    public BucketStatRequest(int flag) {
        super(new BucketStatReq(null, "", flag));
    }
}
