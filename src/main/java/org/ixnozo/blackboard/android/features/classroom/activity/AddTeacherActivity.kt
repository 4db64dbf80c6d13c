/*
 * Runs the flow for adding teachers to one classroom. The classroom arrives as a serialized intent
 * extra, and an invite fragment is loaded as the root. Fragments then call showAppointListFragment
 * and showAppointFragment to open later steps, and each call sets a new title. The activity keeps
 * references to the list and appoint fragments. When the appoint fragment reports a new teacher,
 * it goes back and marks that user in the list, and it forwards activity results to the appoint
 * fragment.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.Classroom
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.fragment.AppointTeacherFragment
import org.ixnozo.blackboard.android.features.classroom.fragment.AppointTeacherListFragment
import org.ixnozo.blackboard.android.features.classroom.fragment.InviteTeacherFragment
import org.ixnozo.blackboard.android.ui.widget.TitleView

class AddTeacherActivity : BaseActivity() {
    private var classroom: Classroom? = null
    private var inviteFragment: InviteTeacherFragment? = null
    private var appointListFragment: AppointTeacherListFragment? = null
    private var appointFragment: AppointTeacherFragment? = null

    /**
     * Order matters: the layout must be set before initViews looks up the title view, and
     * initViews must fill classroom before loadInviteFragment reads it.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_add_teacher)
        initViews()
        loadInviteFragment()
    }

    private fun initViews() {
        // The value under this key is the serialized Classroom that launchForResult puts there.
        classroom = intent.getSerializableExtra("classroom_id_key") as Classroom
        showTitle(R.string.add_teacher_class)
        findViewById<TitleView>(R.id.title_view)
                .setBackBtnPadding(R.string.back_20073_1)
                .showBackBtn()
                .setBackBtnOnClick(Consumer<View> { onBackPressed() })
    }

    private fun loadInviteFragment() {
        // Without a classroom no fragment is loaded and the container stays empty.
        if (classroom == null) return
        inviteFragment = InviteTeacherFragment.newInstance(classroom!!)
        loadRootFragment(R.id.fragment_container, inviteFragment!!)
    }

    /**
     * Callers must pass an AppointTeacherFragment, or the cast throws. The listener is attached
     * before start, so the callback is in place by the time the fragment is shown.
     */
    fun showAppointFragment(appointFragment: Fragment) {
        showTitle(R.string.confirm_to_appoint)
        this.appointFragment = appointFragment as AppointTeacherFragment
        if (this.appointFragment != null) {
            this.appointFragment!!.setListener(object : AppointTeacherFragment.OnTeacherAddedListener {
                override fun onTeacherAdded(userId: String) {
                    // go back to the appointed list and update the new teacher there
                    findViewById<TitleView>(R.id.title_view).getBackBtn().performClick()
                    // The list reference exists only if showAppointListFragment ran earlier;
                    // otherwise the new teacher is marked nowhere from here.
                    if (appointListFragment != null) {
                        appointListFragment!!.setMemberAsAdmin(userId)
                    }
                }
            })
        }
        start(this.appointFragment)
    }

    fun showAppointListFragment(appointListFragment: Fragment) {
        showTitle(R.string.member_appointed_teacher)
        // Keeping this reference is what lets the appoint callback update the list later.
        this.appointListFragment = appointListFragment as AppointTeacherListFragment
        start(this.appointListFragment)
    }

    fun showTitle(resId: Int) {
        findViewById<TitleView>(R.id.title_view)
                .setTitleText(resId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the appoint fragment receives forwarded results; the invite and list fragments get
        // none from this activity.
        if (appointFragment != null) appointFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        @JvmStatic
        fun launch(activity: Activity, classroom: Classroom) {
            // With request code -1, a negative code, Android's startActivityForResult delivers no
            // result back, so this acts like a plain start.
            launchForResult(activity, classroom, -1)
        }

        fun launchForResult(activity: Activity, classroom: Classroom, requestCode: Int) {
            val intent = Intent(activity, AddTeacherActivity::class.java)
            // The Serializable cast picks the putExtra overload that getSerializableExtra in
            // initViews reads back.
            intent.putExtra("classroom_id_key", classroom as Serializable)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
