// Stand-in for Apache/Taobao Weex SDK (WXImageStrategy): how an image is loaded.
package com.taobao.weex.common;

public class WXImageStrategy {
}
