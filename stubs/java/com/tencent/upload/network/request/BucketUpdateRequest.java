// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: BucketUpdateRequest.
package com.tencent.upload.network.request;

import FileCloud.BucketCorsRule;
import FileCloud.BucketUpdateReq;
import FileCloud.BucketVideoInfo;

import com.tencent.upload.network.NetworkRequest;

import java.util.ArrayList;
import java.util.Map;

public class BucketUpdateRequest extends NetworkRequest {
    public BucketUpdateRequest(String path, int modflag, int eauth, String biz_attr, ArrayList<String> refers,
            ArrayList<String> cnames, Map<String, String> reserved_attrs, ArrayList<BucketCorsRule> cors_rules,
            ArrayList<String> blackrefers, BucketVideoInfo bucket_video_info) {
        super(new BucketUpdateReq(null, path, modflag, eauth, biz_attr, refers, cnames, bucket_video_info,
                reserved_attrs, blackrefers, cors_rules));
    }
}
