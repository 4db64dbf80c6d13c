// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: NetworkRequest, a command request with its JCE body.
package com.tencent.upload.network;

import com.qq.taf.jce.JceStruct;

public abstract class NetworkRequest {
    protected final JceStruct body;

    protected NetworkRequest(JceStruct body) {
        this.body = body;
    }
}
