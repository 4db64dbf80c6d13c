/*
 * Reuses the shared partake screen for adding to a homework message rather than submitting a
 * result. The message travels in the intent, and createPresenter is the hook where this screen
 * picks its presenter.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.homework.presenter.ExtraHomeworkPresenter
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.MessagePartakePresenter

/**
 * 追加作业: the partake screen with an ExtraHomeworkPresenter, which adds extra content to the
 * homework message.
 */
class AddExtraHomeworkActivity : PartakeMessageActivity() {

    companion object Launcher {
        fun start(activity: FragmentActivity, message: Message) {
            // Uses the same "message" extra key as PartakeHomeworkActivity's launcher.
            activity.startActivity(Intent(activity, AddExtraHomeworkActivity::class.java).putExtra("message", message))
        }
    }

    override fun createPresenter(message: Message, arg: Bundle?): MessagePartakePresenter? {
        // Ignores arg and never returns null, even though the signature allows it.
        return ExtraHomeworkPresenter(this, message)
    }
}
