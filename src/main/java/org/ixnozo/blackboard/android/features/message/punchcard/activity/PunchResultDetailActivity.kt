/*
 * Shows one punch result by hosting PunchResultDetailFragment in a plain container. If the intent
 * carries the full PunchResult, the fragment is shown at once, using the creator and teacher flags
 * from the intent. If only ids are given, the result is loaded through PunchCardFacade, and the
 * creator and admin flags are worked out locally before the same fragment is added. A load error
 * closes the screen. Activity results are forwarded to the fragment, which is found by its tag.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchResult
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.PunchResultDetailFragment

class PunchResultDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)
        // This is null when the screen was opened via startById, which chooses the loading path
        // below.
        val result = intent.getSerializableExtra(EXTRA_RESULT) as PunchResult?
        val creator = intent.getBooleanExtra(EXTRA_IS_CREATOR, false)
        val admin = intent.getBooleanExtra(EXTRA_IS_CLASSROOM_TEACHER, false)
        val punchCardId = intent.getStringExtra(EXTRA_PUNCH_CARD_ID)
        val classroomId = intent.getStringExtra(EXTRA_CLASS_ID)
        val resultId = intent.getStringExtra(EXTRA_RESULT_ID)
        // After recreation the fragment manager already holds the tagged fragment. Returning here
        // avoids adding a second copy. The tag must match TAG_DETAIL below.
        if (supportFragmentManager.findFragmentByTag("PunchResultDetailFragment") != null) return
        if (result != null) {
            showResultFragment(result, punchCardId, creator, admin, classroomId)
        } else {
            loadResult(resultId, punchCardId, classroomId)
        }
    }

    private fun showResultFragment(result: PunchResult, cardId: String, creator: Boolean, isClassroomTeacher: Boolean, classroomId: String) {
        val TAG_DETAIL = "PunchResultDetailFragment"
        val fragment = PunchResultDetailFragment.newInstance(result, cardId, creator, isClassroomTeacher, classroomId)
        // The tag is what onCreate and onActivityResult use to find this fragment again.
        supportFragmentManager.beginTransaction().add(R.id.container, fragment, TAG_DETAIL).commit()

    }

    private fun loadResult(resultId: String, cardId: String, classroomId: String) {
        // The subscription goes to addDisposable. onValue shows the loaded result, and onError
        // finishes the activity.
        addDisposable(PunchCardFacade.getInstance().loadResult(resultId, cardId, classroomId)
                .subscribe(object : ValueListener.ValueListenerBase<PunchResult>() {
                    override fun onValue(value: PunchResult) {
                        handleResult(value)
                    }

                    private fun handleResult(value: PunchResult) {
                        val sender: User = value.sender
                        // The current user counts as creator when their id equals the sender's id.
                        val creator = sender.id == Myself.get().userId
                        // Admin status comes from MessagePermissions here, because startById puts
                        // no teacher flag in the intent.
                        val admin = MessagePermissions.isAdminOfClassroom(classroomId)
                        showResultFragment(value, cardId, creator, admin, classroomId)
                    }

                    // Any load failure closes the screen without a message.
                    override fun onError(throwable: Throwable?) {
                        finish()
                    }

                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val TAG_DETAIL = "PunchResultDetailFragment"
        val fragment = supportFragmentManager.findFragmentByTag(TAG_DETAIL)
        // The result is passed on to the detail fragment when it has been added; if it has not,
        // nothing happens.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object Launcher {
        private val EXTRA_RESULT = "result"
        private val EXTRA_RESULT_ID = "result_id"
        private val EXTRA_CLASS_ID = "CLASS_ID"
        private val EXTRA_PUNCH_CARD_ID = "PUNCH_CARD_ID"
        private val EXTRA_IS_CREATOR = "isCreator"
        private val EXTRA_IS_CLASSROOM_TEACHER = "IS_CLASSROOM_TEACHER"

        fun start(context: Context, result: PunchResult, punchCardId: String, creator: Boolean, classroomId: String) {
            // start always passes false for the classroom-teacher flag.
            startFull(context, result, punchCardId, creator, false, classroomId)
        }

        fun startFull(context: Context, result: PunchResult, punchCardId: String, creator: Boolean, classroomTeacher: Boolean, classroomId: String) {
            val intent = Intent(context, PunchResultDetailActivity::class.java)
            // Casting to Serializable selects the Serializable overload of putExtra, which matches
            // getSerializableExtra in onCreate.
            intent.putExtra(EXTRA_RESULT, result as Serializable)
            intent.putExtra(EXTRA_IS_CREATOR, creator)
            intent.putExtra(EXTRA_IS_CLASSROOM_TEACHER, classroomTeacher)
            intent.putExtra(EXTRA_PUNCH_CARD_ID, punchCardId)
            intent.putExtra(EXTRA_CLASS_ID, classroomId)
            context.startActivity(intent)
        }

        /**
         * No result or flags are put in the intent, so onCreate takes the loadResult path and
         * derives the flags itself.
         */
        fun startById(context: Context, resultId: String, punchCardId: String, classroomId: String) {
            val intent = Intent(context, PunchResultDetailActivity::class.java)
            intent.putExtra(EXTRA_RESULT_ID, resultId)
            intent.putExtra(EXTRA_PUNCH_CARD_ID, punchCardId)
            intent.putExtra(EXTRA_CLASS_ID, classroomId)
            context.startActivity(intent)
        }
    }
}
