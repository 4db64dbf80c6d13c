/*
 * Hosts the homework release screen, which has two tabs: common homework and test-paper homework.
 * Each tab has its own release fragment in fragment_container. onPrepareData first sets up the
 * tabs, hiding the test-paper tab for SPEAKABLE classrooms, then picks the starting type from the
 * launch extras and adds that fragment. Tab taps go through switchType, which moves the bold title
 * and indicator, and then showFragment hides the current fragment and shows or lazily creates the
 * other. The base activity's back, submit, template and activity-result callbacks are forwarded to
 * currentFragment.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bralanor.tracker.provider.TemplateProvider
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.homework.fragment.ReleaseCommonHomeworkFragment
import org.ixnozo.blackboard.android.features.message.homework.fragment.ReleaseTestPaperHomeworkFragment

class SendHomeworkActivity : BaseReleaseMsgActivity() {

    /**
     * Kept after it is first created, so switching back to a tab shows the same fragment instead
     * of building a new one.
     */
    private var testPaperFragment: ReleaseTestPaperHomeworkFragment? = null

    private var commonFragment: ReleaseCommonHomeworkFragment? = null

    /**
     * The tab currently drawn as selected. It is deselected on the next switch.
     */
    private var currentTab: ViewGroup? = null

    /**
     * Receives the forwarded back, submit, template and activity-result calls below. It is null
     * after switching to AISPEECH.
     */
    private var currentFragment: BaseReleaseMsgFragment? = null

    /**
     * showEmpty2 overwrites this from the launch extra and may leave it null when no type was
     * passed.
     */
    private var homeworkType: Homework.Type? = Homework.Type.COMMON

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)

        val classroomId = intent.getStringExtra("classroom_id")
        
        // This must run before finishRefresh, because showEmpty2 checks whether this step hid the
        // test-paper tab.
        setupTabs(classroomId)

        finishRefresh()
    }

    private fun finishRefresh() {
        // Defaults to 1 when no action was passed. Only the common fragment receives it.
        val action = intent.getIntExtra("action", 1)
        val forwardMsg = intent.getSerializableExtra("forward_message") as? Message
        val classroomId = intent.getStringExtra("classroom_id") ?: ""
        intent.getStringExtra("template_id")

        showEmpty2()

        val tabView : ViewGroup
        val homeworkFragment : BaseReleaseMsgFragment
        // Only TESTPAPER opens on the test-paper tab. COMMON, AISPEECH and a null type all fall
        // through to the common tab and fragment.
        if (homeworkType == Homework.Type.TESTPAPER) {
            tabView = findViewById<FrameLayout>(R.id.tab_test_pager)
            homeworkFragment = ReleaseTestPaperHomeworkFragment.newInstance(classroomId).also {
                testPaperFragment = it
            }
        }else {
            tabView = findViewById<FrameLayout>(R.id.tab_normal)
            homeworkFragment = ReleaseCommonHomeworkFragment.newInstance(action, forwardMsg, classroomId).also {
                commonFragment = it
            }
        }
        currentFragment = homeworkFragment

        // Only this first fragment is added with a tag. Fragments created later in showFragment
        // are added untagged.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, homeworkFragment, BaseReleaseMsgFragment::class.java.name).commit()
        // No deselect is needed, because no tab is selected yet at this point.
        selectTab(tabView)
        currentTab = tabView
    }

    private fun showEmpty2() {
        // A missing extra, or one that is not a Homework.Type, gives null here.
        homeworkType = intent.getSerializableExtra("homework_type") as? Homework.Type
        if (homeworkType == Homework.Type.TESTPAPER) {
            val tabView : ViewGroup = findViewById<View>(R.id.tab_test_pager) as FrameLayout
            // Example: launching with TESTPAPER into a SPEAKABLE classroom. setupTabs hid this
            // tab, so the screen falls back to COMMON.
            if (tabView.visibility == View.GONE) {
                homeworkType = Homework.Type.COMMON
            }
        }
    }

    private fun setupTabs(classroomId: String?) {
        val tabLayout = findViewById<View>(R.id.view_homework_tab) as LinearLayout
        tabLayout.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.tab_normal).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            // Each tap is tracked before switching. switchType ignores a tap on the tab that is
            // already shown.
            switchType(Homework.Type.COMMON)
        }
        findViewById<FrameLayout>(R.id.tab_test_pager).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            switchType(Homework.Type.TESTPAPER)
        }

        // With no classroom id, or when no classroom is found, both tabs stay visible.
        if (StringUtils.isNotEmpty(classroomId)) {
            val classroom = ClassroomFacade.getInstance().getClassroom(classroomId, false)
            // Members whose role is SPEAKABLE get no test-paper tab.
            if (classroom?.role === Classroom.Role.SPEAKABLE) {
                (findViewById<View>(R.id.tab_test_pager) as FrameLayout).visibility = View.GONE
            }
        }
    }

    private fun switchType(type: Homework.Type) {
        // Because the check compares against the current type, a screen that started with a null
        // type still runs the first tap on the common tab. That tap reselects the common tab and
        // shows the existing common fragment.
        if (homeworkType == type) {
            return
        }
        val tab = when(type) {
            Homework.Type.COMMON -> findViewById<View>(R.id.tab_normal) as FrameLayout
            Homework.Type.TESTPAPER -> findViewById<View>(R.id.tab_test_pager) as FrameLayout
            // AISPEECH has no tab, so the old tab is deselected and no tab is selected.
            Homework.Type.AISPEECH -> null
        }
        deselectTab(currentTab)
        selectTab(tab)
        homeworkType = type
        currentTab = tab

        showFragment(type)
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    private fun showFragment(type: Homework.Type) {
        // The classroom id is carried over from the fragment being left, so a fragment created now
        // targets the same classroom. The id is empty when there is no current fragment or
        // presenter.
        var id = currentFragment?.currentPresenter?.classroomId ?: ""

        val ft = supportFragmentManager.beginTransaction()
        currentFragment?.let { currentFragment ->
            if (currentFragment.isAdded) {
                ft.hide(currentFragment)
            }
        }

        when (type) {
            Homework.Type.COMMON -> {
                var fragment = commonFragment
                if (fragment == null) {
                    // A common fragment created by a switch always gets action 1 and no forwarded
                    // message, unlike the one built from the launch extras.
                    fragment = ReleaseCommonHomeworkFragment.newInstance(1, null, id)
                    commonFragment = fragment
                    ft.add(R.id.fragment_container, fragment)
                } else {
                    ft.show(fragment)
                }
                currentFragment = commonFragment
            }
            Homework.Type.TESTPAPER -> {
                var fragment = testPaperFragment
                if (fragment == null) {
                    fragment = ReleaseTestPaperHomeworkFragment.newInstance(id)
                    testPaperFragment = fragment
                    ft.add(R.id.fragment_container, fragment)
                } else {
                    ft.show(fragment)
                }
                currentFragment = testPaperFragment
            }
            Homework.Type.AISPEECH -> {
                // No fragment serves AISPEECH. While it is selected, back returns false, template
                // returns null, and submit and results reach no fragment.
                currentFragment = null
            }
            else -> {
                currentFragment = null
            }
        }
        // The hide and the show or add go into one transaction, committed here.
        ft.commit()
    }

    /**
     * Expects child 0 of each tab to be a TextView and child 1 to be its indicator. A null tab is
     * skipped.
     */
    private fun deselectTab(tab: ViewGroup?) {
        if (tab != null) {
            (tab.getChildAt(0) as TextView).setTypeface(null, Typeface.NORMAL)
            tab.getChildAt(1).visibility = View.GONE
        }
    }

    /**
     * The reverse of deselectTab: it makes the title bold and the indicator visible.
     */
    private fun selectTab(tab: ViewGroup?) {
        if (tab != null) {
            (tab.getChildAt(0) as TextView).setTypeface(null, Typeface.BOLD)
            tab.getChildAt(1).visibility = View.VISIBLE
        }
    }

    override fun onForeground(): String {
        return getString(R.string.homework)
    }

    override fun onBackground(): Boolean {
        // Returns false when no fragment is current. Otherwise it returns the fragment's own
        // answer to the back press.
        return currentFragment?.handleBackPress() ?: false
    }

    override fun onSubmit() {
        // Submitting is delegated to the current fragment. With no current fragment, nothing
        // happens.
        currentFragment?.analyzeLinkAction()
    }

    override fun finishLoadMore(): TemplateProvider? {
        // Returns null when no fragment is current. A current fragment must implement
        // TemplateProvider, because the nullable cast fails otherwise.
        return currentFragment as TemplateProvider?
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes first to the generic handler and then to the handler for that fragment
        // type. Results that arrive while no fragment is current are dropped.
        currentFragment?.handleActivityResult(requestCode, resultCode, data)
        if (currentFragment is ReleaseTestPaperHomeworkFragment) {
            (currentFragment as ReleaseTestPaperHomeworkFragment).handleTestPaperActivityResult(requestCode, resultCode, data)
        } else if (currentFragment is ReleaseCommonHomeworkFragment) {
            (currentFragment as ReleaseCommonHomeworkFragment).handleContactResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun start(fragment: Fragment, action: Int, classroomId: String?, forwardMsg: Message?, tempId: String?,
                  hwType: Homework.Type?, requestCode: Int) {
            // Shares the base intent layout with other release screens (6 is the type passed to
            // buildIntent) and then retargets it to this activity.
            var intent = BaseReleaseMsgActivity.buildIntent(6, action, classroomId, forwardMsg, tempId)
            // Setting the component changes only the target and keeps the extras that buildIntent
            // added.
            intent.component = ComponentName(fragment.requireContext(), SendHomeworkActivity::class.java)
            // showEmpty2 reads this back. A null type opens the common tab.
            intent.putExtra("homework_type", hwType)
            // A requestCode of 0 or less starts the screen without expecting a result.
            if (requestCode > 0) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
        }

        fun start(context: Context, action: Int, classroomId: String?, forwardMsg: Message?, tempId: String?,
                  hwType: Homework.Type?, requestCode: Int) {
            var intent = BaseReleaseMsgActivity.buildIntent(6, action, classroomId, forwardMsg, tempId)
            intent.component = ComponentName(context, SendHomeworkActivity::class.java)
            intent.putExtra("homework_type", hwType)
            // Works like the fragment overload, but a positive requestCode requires the context to
            // be an Activity because of the cast.
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
