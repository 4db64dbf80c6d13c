/*
 * Shows the confirmation screen after a class is created. It looks up the classroom by the id
 * passed in the intent, fills in its name, class code and badge, and wires buttons to invite
 * members or teachers. Both invite screens are launched for a result with request codes 1 and 2.
 * Any return from either one moves on to the class detail screen and closes this one, as the Skip
 * title button does. The back key is swallowed, so the user leaves only through those paths.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import org.ixnozo.blackboard.android.utils.ValueChecker

class ClassAddSuccessActivity : BaseActivity() {
    private var classroom: Classroom? = null

    /**
     * The layout must be set first, because both helpers look up views in it.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_class_add_success)
        setupTitle()
        bindClassInfo()
    }

    private fun setupTitle() {
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.create_class_success)
        findViewById<TitleView>(R.id.title_view)
                .setRightTextBtnPadding(R.string.skip_20126_3)
                .setRightTextBtn(R.string.skip, Consumer<View> { openClassDetail() })
    }

    private fun bindClassInfo() {
        // Sets the preference flag "key_create_class_success" to false as soon as this screen
        // binds, even if the classroom lookup then fails.
        AppPreferences.getInstance(this@ClassAddSuccessActivity).setVirtualFlag("key_create_class_success", false)
        val classroomFacade = ClassroomFacade.get()
        val classroomId = intent.getStringExtra("classroomId")
        // A missing extra is looked up as an empty id. Only the first match is used. An empty
        // result leaves classroom null, and the method returns before filling any view or wiring
        // either invite button.
        val classrooms: List<Classroom> = classroomFacade.getClassroomsByIds(listOf(classroomId ?: ""), false)
        if (classrooms.size > 0) classroom = classrooms[0]
        if (classroom == null) return
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text = (classroom?.name ?: "")
        val tvClassNum = findViewById<TextView>(R.id.tv_class_nun)
        // Builds the class-number label followed by the code, and the typeface call follows the
        // code append.
        tvClassNum.text = SpanUtils().append(getString(R.string.class_num_txt))
                .append(classroom?.code ?: "")
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .create()
        // A built-in badge names a drawable in this package, while a custom badge is passed to
        // loadImage with img_class as the fallback. Any other badge type, or an empty badgeId,
        // leaves the avatar as the layout defines it.
        if (classroom?.badgeType == Classroom.BadgeType.BUILTIN && StringHelper.isNotEmpty(classroom?.badgeId)) {
            val resid = resources.getIdentifier(classroom?.badgeId,
                    "drawable", packageName)
            // clear the previous bitmap before loading the built-in badge
            findViewById<ClassLogoImageView>(R.id.iv_avatar).setImageBitmap(null)
            // getIdentifier returns 0 when no drawable has that name, for example a badgeId not
            // bundled in this build. In that case the default img_class is shown.
            if (resid == 0) {
                ImageLoaderUtils.loadImageResource(this@ClassAddSuccessActivity,
                        R.drawable.img_class, findViewById<ClassLogoImageView>(R.id.iv_avatar))
            } else {
                ImageLoaderUtils.loadImageResource(this@ClassAddSuccessActivity, resid,
                        findViewById<ClassLogoImageView>(R.id.iv_avatar))
            }
        } else if (classroom?.badgeType == Classroom.BadgeType.CUSTOM
                && StringHelper.isNotEmpty(classroom?.badgeId)) {
            ImageLoaderUtils.loadImage(this@ClassAddSuccessActivity, classroom?.badgeId,
                    findViewById<ClassLogoImageView>(R.id.iv_avatar),
                    R.drawable.img_class)
        }

        findViewById<TextView>(R.id.btn_invite_member).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Request code 1 is how onActivityResult recognises the return from the member invite
            // screen.
            ClassInviteActivity.launch(this@ClassAddSuccessActivity, classroom?.id ?: "",
                    true, 1)
        }

        findViewById<TextView>(R.id.btn_invite_teacher).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Request code 2 is non-negative, so unlike AddTeacherActivity.launch, a result does
            // come back here.
            classroom?.let { current ->
                AddTeacherActivity.launchForResult(this@ClassAddSuccessActivity, current, 2)
            }
        }
    }

    private fun openClassDetail() {
        // finish removes this screen, so going back from class detail does not return to it.
        ClassDetailActivity.start(this@ClassAddSuccessActivity, classroom?.id ?: "")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code and data are ignored. For example, request 2 returning RESULT_CANCELED still
        // opens class detail.
        if (requestCode == 1 || requestCode == 2) openClassDetail()
    }

    // the back key is ignored on this screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return true
            else -> {
            }
        }
        // Every key other than back goes to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        fun launch(activity: Activity, classroomId: String) {
            val intent = Intent(activity, ClassAddSuccessActivity::class.java)
            // The id is stored under "classroomId", the key that bindClassInfo reads.
            intent.putExtra("classroomId", ValueChecker.check(classroomId, "classroomId") as String)
            activity.startActivity(intent)
        }
    }
}
