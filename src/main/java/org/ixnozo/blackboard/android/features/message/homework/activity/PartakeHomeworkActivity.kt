/*
 * Opens the partake screen for submitting a homework result. launch puts the message and an
 * optional existing result into the intent. createPresenter reads the result back to build a
 * HomeworkSubmitPresenter. As an AttachmentView, this screen acts only on setSubmitEnabled, which
 * toggles the title bar's right button; attachment id and image updates are ignored.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.HomeworkSubmitPresenter
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.MessagePartakePresenter
import org.ixnozo.blackboard.android.features.message.partake.mvp.view.AttachmentView
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 提交作业: the partake screen with a HomeworkSubmitPresenter. A given result is edited (revised),
 * without one a new result is joined.
 */
class PartakeHomeworkActivity : PartakeMessageActivity(), AttachmentView {

    companion object Launcher {
        /**
         * result defaults to null, so callers pass it only when revising an existing submission.
         */
        fun launch(fragment: Fragment, message: Message, result: HomeworkResult? = null) {
            fragment.startActivity(Intent(fragment.requireContext(), PartakeHomeworkActivity::class.java)
                    .putExtra("message", message)
                    .putExtra("result", result))
        }
    }

    override fun createPresenter(message: Message, arg: Bundle?): MessagePartakePresenter? {
        // The safe cast yields null when the extra is missing or null, and the presenter then
        // starts a new result.
        return HomeworkSubmitPresenter(this, message, intent.getSerializableExtra("result") as? HomeworkResult)
    }

    override fun setAttachmentId(id: Long) {
        // no need
    }

    override fun setImage(image: Image?) {
        // no need
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        // Looks up R.id.title_view on every call instead of keeping a reference to it.
        findViewById<TitleView>(R.id.title_view).getRightBtn().isEnabled = enabled
    }
}
