/*
 * Chooses which activity class opens the page for a token. With the pool preference on and
 * affinity requested, each new token takes one of five XpTaskAffinity classes and can get it back
 * later; otherwise launches go to XpPageActivity. boundActivities marks tokens whose activity is
 * live, and lruPool keeps every token-to-class pairing in access order.
 */
package org.ixnozo.blackboard.android.features.xp

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.ixnozo.blackboard.android.features.xp.activity.BaseXpTaskAffinityActivity
import org.ixnozo.blackboard.android.features.xp.activity.XpPageActivity
import org.ixnozo.blackboard.android.features.xp.activity.XpTaskAffinity1Activity
import org.ixnozo.blackboard.android.features.xp.activity.XpTaskAffinity2Activity
import org.ixnozo.blackboard.android.features.xp.activity.XpTaskAffinity3Activity
import org.ixnozo.blackboard.android.features.xp.activity.XpTaskAffinity4Activity
import org.ixnozo.blackboard.android.features.xp.activity.XpTaskAffinity5Activity
import org.ixnozo.blackboard.android.utils.AppPreferences

object XpTaskAffinityRouter {

    private val affinityActivities = mutableListOf<Class<out BaseXpTaskAffinityActivity>>(
        XpTaskAffinity1Activity::class.java,
        XpTaskAffinity2Activity::class.java,
        XpTaskAffinity3Activity::class.java,
        XpTaskAffinity4Activity::class.java,
        XpTaskAffinity5Activity::class.java,
    )
    private val pageActivity: Class<XpPageActivity> = XpPageActivity::class.java

    private val boundActivities = HashMap<String, Class<*>>()
    /**
     * With accessOrder true, every read or write of a key, including getActivityClass, moves that
     * key to the end, so iteration starts at the least recently used token.
     */
    private val lruPool = LinkedHashMap<String, Class<*>>(16, 0.75f, true)

    fun launch(context: Context, intent: Intent, token: String, affinityEnabled: Boolean, requestCode: Int) {
        val preferences = AppPreferences.getInstance(context)
        if (!preferences.isWebviewPoolSetting || !affinityEnabled) {
            intent.component = ComponentName(context, pageActivity)
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        } else {
            val targetClass = resolveActivityClass(token)
            intent.component = ComponentName(context, targetClass)
            // startActivity returns no result, so the request code travels as an extra;
            // BaseXpTaskAffinityActivity posts it as an xp_activity_result event when it moves its
            // task to the back.
            intent.putExtra("xp_request_code", requestCode)
            context.startActivity(intent)
        }
    }

    fun release(token: String) {
        boundActivities.remove(token)
    }

    private fun resolveActivityClass(token: String): Class<*> {
        // A known token gets its previous class back and is marked bound again.
        lruPool[token]?.let { boundActivities[token] = it; return it }

        if (affinityActivities.size > 0) {
            val cls = affinityActivities.removeAt(0)
            lruPool[token] = cls
            boundActivities[token] = cls
            return cls
        }

        // Once all five classes are handed out, the least recently used unbound token gives up its
        // class. Example: A to E hold classes 1 to 5 and B is released; F then takes class 2 and B
        // leaves lruPool. If every token is bound, XpPageActivity is used.
        val oldest = findUnboundEntry(lruPool)
        if (oldest != null) {
            if (oldest.key != token) {
                lruPool.remove(oldest.key)
                lruPool[token] = oldest.value
                boundActivities[token] = oldest.value
            }
            return oldest.value
        }

        return pageActivity
    }

    fun getActivityClass(token: String): Class<*>? {
        return lruPool[token]
    }

    private fun findUnboundEntry(map: LinkedHashMap<String, Class<*>>): Map.Entry<String, Class<*>>? {
        for (entry in map.entries) {
            if (boundActivities[entry.key] == null) return entry
        }
        return null
    }
}
