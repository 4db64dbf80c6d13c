/*
 * Keeps a single location client, created lazily on the application context, plus a separate
 * enabled flag; destroy releases the client so the next getClient builds a new one.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import com.amap.api.location.AMapLocationClient
import com.ixravel.coremedia.core.Starter

object XpLocationHolder {
    private var client: AMapLocationClient? = null
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    fun getClient(): AMapLocationClient {
        if (client == null) {
            client = AMapLocationClient(Starter.getContext())
        }
        return client!!
    }

    fun prepareClient() {
        getClient()
    }

    fun destroy() {
        client?.onDestroy()
        client = null
    }
}
