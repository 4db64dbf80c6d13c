// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: AppUpdateRequest.
package com.tencent.upload.network.request;

import FileCloud.AppKeyPair;
import FileCloud.AppUpdateReq;

import com.tencent.upload.network.NetworkRequest;

import java.util.ArrayList;

public class AppUpdateRequest extends NetworkRequest {
    public AppUpdateRequest(ArrayList<AppKeyPair> keys) {
        super(new AppUpdateReq(null, keys));
    }
}
