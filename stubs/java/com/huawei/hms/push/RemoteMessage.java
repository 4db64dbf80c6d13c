// Stand-in for Huawei HMS Push / AGConnect: RemoteMessage.
package com.huawei.hms.push;

public class RemoteMessage {
}
