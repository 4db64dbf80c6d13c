/*
 * Trampoline activity: it reads a URL and a type from its intent, hands them to
 * NativeRouterUtils.route, then finishes at once. createIntent builds a matching intent with type
 * 1.
 */
package org.ixnozo.blackboard.android.features.xp.activity

import android.content.Intent
import android.os.Bundle
import com.common.module.BaseApplication
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.coremedia.core.Starter
import org.ixnozo.blackboard.android.utils.NativeRouterUtils

class XpRouterActivity : BaseActivity() {
    override fun onCreate(bundle: Bundle?) {
        // Set before super.onCreate runs.
        BaseApplication.initState = 1
        super.onCreate(bundle)
        val intent = intent
        val stringExtra = intent?.getStringExtra("INTENT_URL")
        // A missing type defaults to 0, while createIntent always sets 1.
        val intExtra = intent?.getIntExtra("INTENT_TYPE", 0) ?: 0
        if (stringExtra != null) {
            NativeRouterUtils.route(this, stringExtra, true, intExtra)
        }
        // Finishes even when no URL was given, so the activity never stays on screen.
        finish()
    }

    companion object RouterIntents {
        fun createIntent(url: String): Intent {
            return Intent(Starter.getContext(), XpRouterActivity::class.java).also {
                it.addFlags(268435456)
                it.putExtra("INTENT_URL", url)
                it.putExtra("INTENT_TYPE", 1)
                it.action = "xhb-router-action"
            }
        }
    }
}
