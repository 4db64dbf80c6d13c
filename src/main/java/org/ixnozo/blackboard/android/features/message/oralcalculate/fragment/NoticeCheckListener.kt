/*
 * Backs the notice-group checkbox. A single shared instance writes each checked-state change
 * straight into the DbCacheManager setting, so the choice is stored on every toggle.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.widget.CompoundButton
import com.ixravel.logic.cache.DbCacheManager

internal class NoticeCheckListener private constructor(): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?,
                                  isChecked: Boolean) {
        DbCacheManager.get().setNoticeGroupEnabled(isChecked)
    }

    companion object {
        val INSTANCE = NoticeCheckListener()
    }
}
