// Stand-in for Apache/Taobao Weex SDK (BasicComponentData): a component's ref and type.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
