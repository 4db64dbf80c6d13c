// Stand-in for Meizu Push (push-internal): UnRegisterStatus.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private boolean isUnRegisterSuccess;

    public boolean isUnRegisterSuccess() {
        return isUnRegisterSuccess;
    }
}
