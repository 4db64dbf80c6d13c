// Stand-in for the part of the Tencent cloud upload SDK missing from the tree: NetworkResponse, the outcome (code, message) and the decoded
// JCE body.
package com.tencent.upload.network;

import com.qq.taf.jce.JceStruct;

public class NetworkResponse {
    public int code;
    public String message;
    private final JceStruct data;

    public NetworkResponse(int code, String message, JceStruct data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public JceStruct getData() {
        return data;
    }
}
