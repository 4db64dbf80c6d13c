// Stand-in for Apache/Taobao Weex SDK (DefaultWXHttpAdapter): the engine's default HTTP adapter.
package com.taobao.weex.adapter;

public class DefaultWXHttpAdapter {
}
