// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: AppStatRequest.
package com.tencent.upload.network.request;

import FileCloud.AppStatReq;

import com.tencent.upload.network.NetworkRequest;

public class AppStatRequest extends NetworkRequest {
    public AppStatRequest() {
        super(new AppStatReq());
    }
}
