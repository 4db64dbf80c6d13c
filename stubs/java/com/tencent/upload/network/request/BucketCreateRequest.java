// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: BucketCreateRequest.
package com.tencent.upload.network.request;

import FileCloud.BucketCreateReq;

import com.tencent.upload.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class BucketCreateRequest extends NetworkRequest {
    public BucketCreateRequest(int eauth, List<String> refers, List<String> cnames, String biz_attr) {
        super(new BucketCreateReq(null, "", biz_attr, eauth, refers == null ? null : new ArrayList<>(refers),
                cnames == null ? null : new ArrayList<>(cnames), 0, null, null, null));
    }
}
