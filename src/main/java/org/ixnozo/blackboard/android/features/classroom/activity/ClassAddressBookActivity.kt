/*
 * Shows a classroom's member list as two pager tabs, teachers at index 0 and students at index 1,
 * with a tab strip that shows each tab's member count. onPrepareData gets the classroom id and
 * role from the intent and a ClassroomFacade lookup, and closes the screen if no classroom is
 * found. It then builds the pager, wires the views, subscribes to update sources and asks the view
 * model for the address book. The order matters: subscriptions are made before the first load, and
 * the address-book observer writes to the fragments and title views that setupViewPager creates.
 * Refresh-bus events and classroom deltas reload the list, and deltas also trigger a debounced
 * re-query of the classroom on a background scheduler.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Delta
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.response.ClassroomFreeAuditMembersResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.classroom.ClassAddressBookResponse
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_class_address_book.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.addressbook.ClassAddressBookViewModel
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassroomPagerAdapter
import org.ixnozo.blackboard.android.features.classroom.fragment.ClassAddressBookFragment
import org.ixnozo.blackboard.android.features.classroom.model.ClassroomRecord
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.view.ViewClickHelper
import java.util.concurrent.TimeUnit

class ClassAddressBookActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, classroomId: String, selfRole: Classroom.Role?) {
            val intent = Intent(activity, ClassAddressBookActivity::class.java)
            intent.putExtra("KEY_CLASSROOM_ID", ContentUtils.requireNonNull(classroomId, "KEY_CLASSROOM_ID"))
            intent.putExtra("KEY_SELF_ROLE", selfRole);
            activity.startActivity(intent)
        }
    }

    /**
     * Raw id from the intent, used for every address-book reload and invite launch, even after
     * onBackground replaces classroom.
     */
    private var classroomId: String? = null
    /**
     * Set from the facade lookup in loadClassroomFromIntent, then replaced by each successful
     * re-query in onBackground, which also overwrites selfRole.
     */
    private var classroom: Classroom? = null
    /**
     * The same instance as fragments[0], kept as a field so the address-book observer can hand it
     * the teacher list. studentFragment is fragments[1].
     */
    private var teacherFragment: ClassAddressBookFragment? = null
    private var studentFragment: ClassAddressBookFragment? = null
    private val tabTitles = ArrayList<String>()
    private val fragments = ArrayList<ClassAddressBookFragment>()

    /**
     * Stays COMMON only when neither the extra nor the classroom supplies a role. It decides
     * invite visibility and whether onDestroy fetches free-audit members.
     */
    private var selfRole: Classroom.Role = Classroom.Role.COMMON
    /**
     * Filled by index in getTitleView and read by the selection callbacks and updateTabTitles to
     * set bold text and member counts.
     */
    private val simplePagerTitleViewList = SparseArray<SimplePagerTitleView>()

    private val presenter: ClassAddressBookViewModel = ClassAddressBookViewModel()
    /**
     * Emits once for each classroom delta, and the debounce in onForeground turns a burst of
     * deltas into one call to onBackground.
     */
    private val refreshSubject = PublishSubject.create<Boolean>()

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_class_address_book)

        magicIndicator.setBackgroundColor(SkinResources.getInstance().getColor(R.color.home_card_bg_color))

        tabTitles.clear()
        // Cleared first so the list never holds duplicate titles. Title index 0 goes with the
        // teacher fragment and index 1 with the student fragment.
        tabTitles.addAll(resources.getStringArray(R.array.class_address_book_tab).toList())

        loadClassroomFromIntent()

        // classroom is null when the id extra is missing or empty, or when the lookup returns
        // nothing. Finishing here means the later code, such as classroom!! in onBackground, runs
        // only with a loaded classroom.
        if (classroom == null) {
            finish()
            return
        }

        setupViewPager()
        initView()
        onForeground()

        // Runs after onForeground, so the observer is already registered when the first result
        // arrives.
        classroomId?.let {
            presenter.loadAddressBook(it)
        }
    }

    private fun loadClassroomFromIntent() {
        classroomId = intent.getStringExtra("KEY_CLASSROOM_ID")
        // A missing extra is treated like an empty id, and both skip the lookup.
        val id = classroomId ?: ""
        if (!StringUtils.isEmpty(id)) {
            val classrooms: MutableList<Classroom> = ClassroomFacade.get().getClassroomsByIds(listOf(id), true)
            if (classrooms.isNotEmpty()) {
                classroom = classrooms[0]
            }
        }

        // An explicit role extra takes priority. Otherwise the loaded classroom's role is used,
        // and with neither the COMMON default remains.
        intent.getSerializableExtra("KEY_SELF_ROLE")?.let {
            selfRole = it as Classroom.Role
        } ?: run {
            classroom?.apply {
                selfRole = this.role
            }
        }
    }

    /**
     * 设置ViewPager
     */
    private fun setupViewPager() { // 初始化pageList
        fragments.clear()
        val id = classroomId ?: ""
        // The order of the adds fixes the tab order: true (teachers) goes at position 0 and false
        // (students) at position 1, matching tabTitles and the content descriptions below.
        teacherFragment = ClassAddressBookFragment.newInstance(true, selfRole,id)
        studentFragment = ClassAddressBookFragment.newInstance(false,selfRole,id)
        fragments.add(teacherFragment!!)
        fragments.add(studentFragment!!)
        viewPager.setAdapter(ClassroomPagerAdapter(supportFragmentManager, tabTitles, fragments))
        // Keeps both pages attached, so the hidden fragment still receives its member list from
        // the observer.
        viewPager.offscreenPageLimit = 2

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView = object : ColorTransitionPagerTitleView(context) {
                override fun onSelected(index: Int, totalCount: Int) {
                    super.onSelected(index, totalCount)
                    // Looks up by index because this same view is stored under its index in the
                    // apply block below. The selected title turns bold and the deselected one
                    // turns normal.
                    val simplePagerTitleView: SimplePagerTitleView? = simplePagerTitleViewList[index]
                    simplePagerTitleView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                }

                override fun onDeselected(index: Int, totalCount: Int) {
                    super.onDeselected(index, totalCount)
                    val simplePagerTitleView: SimplePagerTitleView? = simplePagerTitleViewList[index]
                    simplePagerTitleView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }.apply {
                // Registered here so the selection callbacks and updateTabTitles can reach this
                // title by tab index.
                simplePagerTitleViewList.put(index, this)
                normalColor = SkinResources.getInstance().getColor(R.color.com_subtitle_color)
                selectedColor = SkinResources.getInstance().getColor(R.color.com_title_color)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                text = tabTitles[index]
                this.contentDescription = if (index == 0) getString(R.string.teacher_tab_20075_7) else getString(R.string.student_tab_20075_8)
                setOnClickListener { v: View? ->
                    EventDispatcher.onViewClick(v)
                    // Tapping a title switches the page, and the indicator follows through the
                    // ViewPagerHelper binding.
                    viewPager.currentItem = index
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    setColors(SkinResources.getInstance().getColor(R.color.vi_main_color))
                    roundRadius = resources.getDimension(R.dimen.space_small_4)
                    xOffset = resources.getDimension(R.dimen.space_small_8)
                }
            }
        }

        magicIndicator.navigator = commonNavigator
        viewPager.addOnPageChangeListener(EmptyPageChangeListener())
        // Forwards the pager's scroll and selection events to the tab strip so the line indicator
        // and title colours track the current page.
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // Opens on the student tab.
        viewPager.currentItem = 1
    }

    private fun initView() {
        ViewClickHelper.clickWithTrigger(iv_back) {
            finish()
        }

        // Shown only when there are pending join requests, and onBackground re-checks this after
        // each re-query.
        tv_apply.visibility = if (!classroom?.wantJoinMembers.isNullOrEmpty()) View.VISIBLE else View.GONE
        ViewClickHelper.clickWithTrigger(tv_apply) {
            classroom?.wantJoinMembers?.let {
                ClassMemberManagerActivity.start(this,classroom!!.id)
            }
        }
        // Reads selfRole when tapped, so it sees any role updated by onBackground.
        ViewClickHelper.clickWithTrigger(search_view){
            classroom?.let {
                ClassroomMemberSearchActivity.launch(this,it.id,selfRole)
            }
        }

        // Free-audit names are listed only when the list is non-empty, and buildFreeAuditNames
        // shortens them to fit.
        val freeAuditMembers = classroom?.freeAuditMembers
        if (freeAuditMembers != null && freeAuditMembers.size > 0) {
            tv_not_check_names.visibility = View.VISIBLE
            tv_not_check_names.text = buildFreeAuditNames(freeAuditMembers)
        } else {
            tv_not_check_names.visibility = View.GONE
            tv_not_check_names.text = ""
        }

        // Managers see both invite actions and admins see only member invites. For any other role
        // the whole invite row is hidden, so the teacher button inside it is left alone.
        when (selfRole) {
            Classroom.Role.MANAGER -> {
                layout_invite.visibility = View.VISIBLE
                tv_invite_teacher.visibility = View.VISIBLE
            }
            Classroom.Role.ADMIN -> {
                layout_invite.visibility = View.VISIBLE
                tv_invite_teacher.visibility = View.GONE
            }
            else -> {
                layout_invite.visibility = View.GONE
            }
        }

        ViewClickHelper.clickWithTrigger(tv_invite_teacher) {
            classroom?.let {
                AddTeacherActivity.launch(this,it)
            }
        }
        ViewClickHelper.clickWithTrigger(tv_invite_member) {
            classroomId?.let {
                ClassInviteActivity.launch(this,it)
            }
        }
    }

    /**
     * Joins names with "、" until the text passes 18 characters. For example, four 5-character
     * names give lengths 6, 12, 18 and then 24, so the loop stops at i=3 with lastIndex=3.
     */
    private fun buildFreeAuditNames(freeAuditMembers: List<String>): String {
        val nameBuilder = StringBuilder()

        // 名单未被截断时保持为0
        var lastIndex = 0
        var i = 0
        val count = freeAuditMembers.size
        while (i < count) {
            val name = freeAuditMembers[i]
            nameBuilder.append(name)

            nameBuilder.append("、")

            // The length check comes after the separator is added, so each name adds its length
            // plus one, and the stop happens on the first name that pushes the total past 18.
            if (nameBuilder.length > 18) {
                lastIndex = i
                break
            }
            i++
        }

        // Every pass adds at least the separator, so the builder is empty only for an empty list,
        // which initView never passes.
        if (nameBuilder.isNotEmpty()) {
            // At 18 characters or fewer nothing was cut, so only the trailing "、" is dropped. Example:
            // "张三、李四、" (6 chars) becomes "张三、李四" followed by the count text for 2 members.
            return if (nameBuilder.length <= 18) {
                val names = nameBuilder.substring(0, nameBuilder.length - 1)
                names + String.format(getString(R.string.free_check_names), freeAuditMembers.size)
            } else {
                // Over 18 characters the text is cut to exactly 18, which can end partway
                // through a name or on a separator. The "more" text is used only when members
                // after lastIndex were never appended; otherwise the ellipsis text is used.
                val names = nameBuilder.substring(0, 18)
                // Continuing the example, 24 characters are cut to the first 18. With exactly four
                // names lastIndex 3 equals size-1 and the ellipsis text is used. With five names 3
                // < 4 and the "more" text is used, both formatted with the full member count.
                names + (if (lastIndex < freeAuditMembers.size - 1) String.format(getString(R.string.free_check_names_more), freeAuditMembers.size)
                else String.format(getString(R.string.free_check_names_with_ellipsis), freeAuditMembers.size))
            }
        } else {
            return ""
        }
    }

    private fun onForeground() {
        // Each address-book result updates both tab counts and pushes the member lists into the
        // two fragments. The lifecycle owner is this activity.
        presenter.addressBook.observe(this,object : Observer<ClassAddressBookResponse> {
            override fun onChanged(response: ClassAddressBookResponse) {
                updateTabTitles(response.teachers.count, response.students.count)
                teacherFragment?.setTeachers(response.teachers.members)
                studentFragment?.setStudents(response.students.members)
            }

        })

        // Any event on this bus key reloads the address book for the current id, and the
        // ClassroomRecord payload is ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this,"REFRESH_CLASS_ADDRESS_BOOK",ClassroomRecord::class.java)
            .subscribe {
                classroomId?.let { presenter.loadAddressBook(it) }
            })

        // 班级数据变化时刷新通讯录
        addDisposable(ClassroomFacade.get().observeDeltas().subscribe(object: ValueListenerBase<Delta>() {
            // A delta reloads the member list right away, while the classroom re-query waits for
            // the debounced refreshSubject.
            override fun onValue(value: Delta) {
                classroomId?.let { presenter.loadAddressBook(it) }
                refreshSubject.onNext(true)
            }
        }))

        // 获取班级信息
        addDisposable(refreshSubject.debounce(1000,TimeUnit.MILLISECONDS,AndroidSchedulers.mainThread())
            .subscribe {
                onBackground()
            })
    }

    private fun onBackground() {
        // The lookup runs on the AppExecutors scheduler and its result is handled on the main
        // thread. A null result becomes an error, which ErrorConsumer shows as a toast.
        addDisposable(Observable.create(ObservableOnSubscribe<Classroom> { emitter ->
            // 查询班级信息
            val latestClassroom = ClassroomFacade.get().getClassroom(classroom!!.id, true)
            if (latestClassroom != null) {
                emitter.onNext(latestClassroom)
            } else {
                emitter.onError(Exception("查询班级信息失败"))
            }
            emitter.onComplete()
        }).subscribeOn(AppExecutors.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { classroom: Classroom ->
                this.classroom = classroom
                // Only selfRole and the apply entry are refreshed here. The invite row keeps the
                // visibility set in initView.
                selfRole = classroom.role

                tv_apply.visibility = if (!classroom.wantJoinMembers.isNullOrEmpty()) View.VISIBLE else View.GONE
            }, ErrorConsumer))
    }

    /**
     * Adds the counts to the base titles, so tabTitles[0] "T" with 3 teachers becomes "T (3)".
     * Both indices are read from simplePagerTitleViewList.
     */
    private fun updateTabTitles(teacherCount: Int, studentCount: Int) {
        simplePagerTitleViewList[0].text = tabTitles[0] + " (" + teacherCount + ")"
        simplePagerTitleViewList[1].text = tabTitles[1] + " (" + studentCount + ")"
    }

    override fun onDestroy() {
        // Cancels the view model's outstanding requests before the base teardown.
        presenter.cancelRequests()
        super.onDestroy()
        // Only managers start a free-audit members fetch when the screen is destroyed, and its
        // result goes to FreeAuditMembersObserver.
        if (selfRole == Classroom.Role.MANAGER) {
            addDisposable(ClassroomFacade.get().fetchFreeAuditMembers(classroomId).subscribe(
                FreeAuditMembersObserver()
            ))
        }
    }

    private class FreeAuditMembersObserver : ValueListenerBase<ClassroomFreeAuditMembersResponse>() {

        override fun onValue(response: ClassroomFreeAuditMembersResponse?) {

        }
    }

    private object ErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            // Shows the exception's message as a toast, for example the one raised in onBackground
            // when the classroom query returns null.
            ToastHelper.show(throwable.message!!)
        }
    }

    private class EmptyPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
}
