/*
 * Handles the cancel button of the desktop-link prompt: a ticked checkbox turns later prompts off,
 * then the dialog closes.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import androidx.fragment.app.FragmentActivity
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import org.ixnozo.blackboard.android.utils.AppPreferences

class NoRepeatPromptListener(private val activity: FragmentActivity) : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        AppPreferences.getInstance(activity).isToastDesktopLink = !dialog.isChecked()
        dialog.dismiss()
    }
}
