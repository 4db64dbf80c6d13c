/*
 * Declares only the Weex intent action and category constants; the module exposes no script
 * methods.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.taobao.weex.common.WXModule

class WXEventModule : WXModule() {
  companion object {
    const val WEEX_ACTION = "com.melnofen.android.intent.action.WEEX"
    const val WEEX_CATEGORY = "com.melnofen.android.intent.category.WEEX"
  }
}
