// Stand-in for Meizu Push (push-internal): MzPushMessage.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
