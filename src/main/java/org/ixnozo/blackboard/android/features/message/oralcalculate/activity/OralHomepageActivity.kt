/*
 * Hosts the oral calculation home screen: a collapsing header with shortcut buttons, a tab pager
 * with one or two pages, pull-to-refresh and one-time guide overlays. onCreate builds the views
 * and tabs first, then shows the guide for the user's role and creates the EntranceGuide that
 * every touch passes through. It then subscribes to send and message-change events, which can
 * dismiss the send dialog or refresh the first tab's fragment. Pull-to-refresh reloads whichever
 * tab is current, and the app bar offset drives the toolbar fade and which image row shows.
 * onAdapterDataChanged shows the entrance only while the first tab's list has items.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.RelativeGuide
import com.common.module.model.IndexedMessage
import com.common.module.rx.RxBusUtils
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.google.android.material.appbar.AppBarLayout
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.present.MessageFilter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_oral_homepage.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.homework.adapter.FragmentTabAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.OralHomepageAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.RefreshHeaderListener
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.TeacherGiveProblemFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.WeekPracticeFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.EntranceGuide
import org.ixnozo.blackboard.android.features.message.oralcalculate.widget.SelectSendOralTypeDialog
import org.ixnozo.blackboard.android.ui.event.AppBarStateChangeListener
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.view.ViewClickHelper

class OralHomepageActivity : BaseActivity() {

    private lateinit var statusBarCompat: com.ding.statusbarlib.e
    /**
     * Full header scroll distance in pixels (274dp), set in initViews and used to scale the
     * toolbar fade in onOffsetChanged.
     */
    private var scrollRange: Float = 0F
    /**
     * Created in onCreate after initViews; onResume, onAdapterDataChanged and dispatchTouchEvent
     * all use it, so they rely on onCreate having run.
     */
    private lateinit var manager: EntranceGuide
    /**
     * Replaced by a new instance on every send-button click; kept so onSendMessageSuccess can
     * dismiss the one currently showing.
     */
    private var sendTypeDialog: SelectSendOralTypeDialog? = null
    /**
     * Set unconditionally in initViews and always backs the first tab.
     */
    private lateinit var teacherGiveProblemFragment: TeacherGiveProblemFragment
    /**
     * Set only when the second tab is created, for non-teachers or when canSpeak() is true;
     * otherwise it stays uninitialized, so each use checks isInitialized.
     */
    private lateinit var weekPracticeFragment: WeekPracticeFragment

    /**
     * Parallel to fragments: the title at index i labels the page at index i in fragments and in
     * the pager.
     */
    private val titles: ArrayList<String> = ArrayList()
    private val fragments: ArrayList<BaseFragment> = ArrayList()
    /**
     * Title views keyed by tab index, filled as the navigator asks for them, so onSelected and
     * onDeselected can look up their own view.
     */
    private val titleViews: SparseArray<SimplePagerTitleView> = SparseArray()
    /**
     * One-shot flag: autoSwitchTab jumps to the second tab at most once per activity instance.
     */
    private var autoSwitchEnabled = true

    /**
     * Re-checks entrance visibility on return, only while the first tab is shown, since only that
     * tab's adapter drives the entrance.
     */
    override fun onResume() {
        super.onResume()
        if (viewPager.currentItem == 0 && ::teacherGiveProblemFragment.isInitialized) {
            onAdapterDataChanged(teacherGiveProblemFragment.adapter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_oral_homepage)
        // initViews must run before the jump-tab check below because it fills fragments, and it
        // creates the first fragment that the event callbacks refresh.
        initViews()
        initGuide()
        // Must exist before onResume and the first dispatched touch, both of which use manager.
        manager = EntranceGuide(this, findViewById(R.id.vs_guide))
        subscribeEvents()
        // Only the value 1 has an effect, and only when the second tab exists; for example
        // start(ctx, 1) for a teacher without speaking rights stays on tab 0.
        val jumpTab = intent.getIntExtra("KEY_JUMP_TAB", 0)
        if (jumpTab == 1 && fragments.size > 1) {
            viewPager.currentItem = 1
        }
    }

    private fun subscribeEvents() {
        // A successful send event may close the send-type dialog; onSendMessageSuccess holds the
        // exact conditions.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "SEND_MESSAGE_SUCCESS", IndexedMessage::class.java)
                .subscribe { this.onSendMessageSuccess(it) })

        val messageFacade = MessageFacade.getInstance()
        // Every message filter change is routed to onPresentFilterChanged, which may update
        // receipts or reload the first tab.
        addDisposable(messageFacade.observeMessageChanges()
            .subscribe(object : ValueListener.ValueListenerBase<MessageFilter?>() {
                override fun onValue(value: MessageFilter?) {
                     onPresentFilterChanged(value)
                }
            }))
    }

    private fun onSendMessageSuccess(it: IndexedMessage) {
        // All conditions must hold: the sent message is a periodic oral calculation message, and
        // the dialog exists, is added and is showing; any other send leaves the dialog alone.
        if (it.message?.category == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE &&
            sendTypeDialog != null && sendTypeDialog!!.isAdded &&
            sendTypeDialog?.dialog != null &&
            sendTypeDialog?.dialog?.isShowing!!) {

            sendTypeDialog?.dismissDialog()
        }
    }

    /**
     * Checks filter fields in priority order: non-empty ids update receipts, else non-empty
     * messages reload when the first message is an oral calculation or periodic oral calculation
     * message, else non-empty tags reload. Only one branch runs per value, and a null value does
     * nothing.
     */
    private fun onPresentFilterChanged(value: MessageFilter?) {

        value?.let {
            if (value.ids?.size?:0 > 0) {
                if (::teacherGiveProblemFragment.isInitialized) {
                    teacherGiveProblemFragment.onReceiptNeedsUpdate(value)
                }
            } else if (value.messages?.size?:0 > 0) {
                if (value.messages?.size ?: 0 > 0) {
                    // Only the first message's category is examined; later messages in the same
                    // filter are ignored.
                    val msg: Message = value.messages!![0]
                    if (msg.category == Message.Category.ORAL_CALCULATION_MESSAGE) {
                        if (::teacherGiveProblemFragment.isInitialized) {
                            teacherGiveProblemFragment.refresh(sr_refresh)
                        }
                    }
                }
                // The two categories differ, so at most one of these checks fires and the fragment
                // is refreshed at most once per value.
                if (value.messages?.size ?: 0 > 0) {
                    val msg: Message = value.messages!![0]
                    if (msg.category == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE) {
                        if (::teacherGiveProblemFragment.isInitialized) {
                            teacherGiveProblemFragment.refresh(sr_refresh)
                        }
                    }
                }
            } else if (value.tags?.size?:0 > 0) {
                teacherGiveProblemFragment.refresh(sr_refresh)
            }
        }
    }

    /**
     * Moves from the first tab to the second at most once. With a single tab, ViewPager clamps the
     * index back to 0, yet the flag is still cleared.
     */
    fun autoSwitchTab() {
        if (viewPager != null && viewPager.currentItem == 0) {
            if (autoSwitchEnabled) {
                viewPager.currentItem = 1
                autoSwitchEnabled = false
            }
        }
    }

    /**
     * Used only when building tabs: a teacher gets the weekly practice tab only if this returns
     * true.
     */
    private fun canSpeak(): Boolean {
        val classroomFacade = ClassroomFacade.get()
        return classroomFacade.hasCommonOrSpeakableRole()
    }

    /**
     * Pull-to-refresh handler: reloads only the visible tab and passes the refresh layout to its
     * fragment; tab 1 reloads templates instead of problems.
     */
    private fun refreshCurrentTab() {
        if (viewPager.currentItem == 0) {
            if (::teacherGiveProblemFragment.isInitialized) {
                teacherGiveProblemFragment.refresh(sr_refresh)
            }
        } else if (viewPager.currentItem == 1) {
            if (::weekPracticeFragment.isInitialized) {
                weekPracticeFragment.loadTemplates(sr_refresh)
            }
        }
    }

    /**
     * Teachers and other users get different guide sequences under the same per-user label.
     */
    private fun initGuide() {
        if (Myself.get().isTeacher()) {
            showTeacherGuide()
        } else {
            showParentsGuide()
        }
    }

    private fun showParentsGuide() {
        val parentGuide = object : RelativeGuide(R.layout.oral_homepage_parents_guide,
                Gravity.BOTTOM) {
            // Shifts the hint sideways: leftMargin += -hintWidth + 32dp + (icon width + 140dp) /
            // 2. At density 1 with a 48px icon and a 200px hint, distance is 188 and half is 94,
            // so leftMargin changes by -200 + 32 + 94 = -74.
            override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {
                val iv = findViewById<ImageView>(R.id.iv_photo_inspection_view)
                val distance = iv.measuredWidth.plus(DensityUtils.dpToPx(this@OralHomepageActivity, 70F)*2)
                val measureViewSize = ContentUtils.measureViewSize(view)
                val widthOffSet = measureViewSize[0]
                marginInfo.leftMargin += (-widthOffSet + DensityUtils.dpToPx(this@OralHomepageActivity, 32F) + (distance*1.0f/2)).toInt()
            }
        }
        // The second page has no highlight and, like the first, closes on a tap anywhere.
        val parentTwoGuide = GuidePage.newInstance().setLayoutRes(R.layout.oral_homepage_parents_two_guide).setEverywhereCancelable(true)

        // The label joins the user id with a fixed suffix, and a show count of 1 limits the guide
        // to one display per label.
        NewbieGuide.with(this)
                .setLabel(Myself.get().userId + "oral-homepage-guide")
                .setShowCounts(1)
                .addGuidePage(GuidePage.newInstance().addHighLight(iv_photo_inspection_view, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dpToPx(this, 32F), 0, parentGuide).setEverywhereCancelable(true))
                .addGuidePage(parentTwoGuide)
                .show()
    }

    private fun showTeacherGuide() {
        // The first teacher hint keeps the library's default bottom placement under the
        // decorate-practice icon.
        val teacherGuide = TeacherGuide(R.layout.oral_homepage_teacher_guide, Gravity.BOTTOM)
        val teacherTwoGuide = object : RelativeGuide(R.layout.oral_homepage_teacher_guide_two,
                Gravity.BOTTOM) {
            // Same formula as the parent hint but with 16dp side spacing. At density 1 with a 48px
            // icon and a 200px hint, (48 + 32) / 2 = 40, so leftMargin changes by -200 + 32 + 40 =
            // -128.
            override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {
                val iv = findViewById<ImageView>(R.id.iv_photo_inspection_view)
                val distance = iv.measuredWidth.plus(DensityUtils.dpToPx(this@OralHomepageActivity, 16F)*2)
                val measureViewSize = ContentUtils.measureViewSize(view)
                val widthOffSet = measureViewSize[0]
                marginInfo.leftMargin += (-widthOffSet + DensityUtils.dpToPx(this@OralHomepageActivity, 32F) + (distance*1.0f/2)).toInt()
            }
        }

        // Two pages in order, the decorate-practice icon and then the photo inspection icon, each
        // dismissed by a tap anywhere.
        NewbieGuide.with(this)
            .setLabel(Myself.get().userId + "oral-homepage-guide")
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance().addHighLight(
                    iv_decorate_practice_view,
                    HighLight.Shape.ROUND_RECTANGLE,
                    DensityUtils.dpToPx(this, 32F),
                    0,
                    teacherGuide
                ).setEverywhereCancelable(true)
            )
            .addGuidePage(GuidePage.newInstance().addHighLight(iv_photo_inspection_view, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dpToPx(this, 32F), 0, teacherTwoGuide).setEverywhereCancelable(true))
            .show()
    }

    /**
     * Shows the entrance when the adapter has at least one item; a null adapter, null data or an
     * empty list hides it.
     */
    fun onAdapterDataChanged(adapter: OralHomepageAdapter?) {
        val list = adapter?.data
        val size = list?.size?:0
        if (list != null && size > 0) {
            manager.showEntrance()
        } else {
            manager.hideEntrance()
        }
    }

    private fun initViews() {
        // 274dp in pixels; onOffsetChanged subtracts 137dp from it, which leaves 137dp as the fade
        // distance.
        scrollRange = com.app.hubert.guide.util.ScreenUtils.dp2px(this, 274).toFloat()
        //错题定位
        ll_wrong_topic.setOnClickListener {
            EventDispatcher.onViewClick(it)
            OralCalculateMistakesActivity.start(this)
        }

        //拍照检测
        ViewClickHelper.click(ll_photo_inspection) {
            TakePhotoActivity.startWithGuide(this@OralHomepageActivity, null, true)
        }

        //拍照检测
        ViewClickHelper.click(iv_photo_inspection) {
            TakePhotoActivity.startWithGuide(this@OralHomepageActivity, null, true)
        }

        //趣味口算布置
        ViewClickHelper.click(ll_decorate_practice) {
            showSendTypeDialog()
        }

        ViewClickHelper.click(iv_decorate_practice) {
            showSendTypeDialog()
        }

        //图片检错
        ViewClickHelper.click(ll_check_images) {
            OralCheckActivity.launch(this)
        }

        // The first tab always exists; the second is added only for non-teachers or when
        // canSpeak() is true, so the pager has one or two pages.
        titles.add(getString(R.string.oral_teacher_draw_title))
        teacherGiveProblemFragment = TeacherGiveProblemFragment.create()
        fragments.add(teacherGiveProblemFragment)
        if (!Myself.get().isTeacher() || canSpeak()) {
            titles.add(getString(R.string.oral_week_practice_title))
            weekPracticeFragment = WeekPracticeFragment.create()
            fragments.add(weekPracticeFragment)
        }
        val adapter = FragmentTabAdapter(supportFragmentManager, titles, fragments)

        viewPager.adapter = adapter
        // With at most two pages, this keeps both fragments alive while switching, so refresh
        // calls reach a live fragment.
        viewPager.offscreenPageLimit = 2
        // 设置默认选中的Fragment
        viewPager.currentItem = 0

        val navigator = CommonNavigator(this)

        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {

                // Each title view stores itself in titleViews under its index, so the lookups in
                // onSelected and onDeselected return this same view.
                val commonPagerView = object : ColorTransitionPagerTitleView(context) {
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)

                        val textView = titleViews.get(index, null)
                        if (textView != null) {
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        }
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)

                        val textView = titleViews.get(index, null)
                        if (textView != null) {
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        }
                    }
                }

                titleViews.put(index, commonPagerView)

                commonPagerView.normalColor = SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color)
                commonPagerView.selectedColor = SkinResources.getInstance().getColor2(R.color.com_title_color)
                commonPagerView.text = titles[index]
                commonPagerView.textSize = 16.toFloat()

                // Index 0 gets the teacher-questions description, and any other index gets the
                // weekly practice one.
                AccessibilityHelper.setDescriptionFromRes(commonPagerView, if (index == 0) R.string.teacher_asks_questions_20110_18 else R.string.oral_calculation_weekly_practice_20110_19)

                commonPagerView.setOnClickListener {
                    EventDispatcher.onViewClick(it)
                    viewPager.setCurrentItem(index)
                }
                return commonPagerView
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.mode = 2
                linePagerIndicator.setColors(SkinResources.getInstance().getColor2(R.color.vi_main_color))
                linePagerIndicator.roundRadius = this@OralHomepageActivity.resources.getDimension(R.dimen.space_small_4)
                linePagerIndicator.xOffset = this@OralHomepageActivity.resources.getDimension(R.dimen.space_small_8)
                linePagerIndicator.lineWidth = com.app.hubert.guide.util.ScreenUtils.dp2px(this@OralHomepageActivity, 24).toFloat()
                linePagerIndicator.lineHeight = com.app.hubert.guide.util.ScreenUtils.dp2px(this@OralHomepageActivity, 4).toFloat()
                return linePagerIndicator
            }
        }

        magicIndicator.navigator = navigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each time the second page is selected, its fragment shows the description tip again.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    if (::weekPracticeFragment.isInitialized) {
                        weekPracticeFragment.showDescriptionTip()
                    }
                }
            }
        })
        sr_refresh.setOnMultiPurposeListener(object : RefreshHeaderListener {
            // Stretches the header image as the refresh header is pulled: height = 300dp + 80dp ×
            // percent, so percent 0.5 gives 340dp.
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                val headerImg = findViewById<ImageView>(R.id.imageView)
                val layoutParams = headerImg.layoutParams
                layoutParams.height = (com.app.hubert.guide.util.ScreenUtils.dp2px(this@OralHomepageActivity, 300) + com.app.hubert.guide.util.ScreenUtils.dp2px(this@OralHomepageActivity, 80) * percent).toInt()
                headerImg.layoutParams = layoutParams
            }
        })

        iv_back.setOnClickListener {
            EventDispatcher.onViewClick(it)
            finish()
        }

        statusBarCompat = com.ding.statusbarlib.e(this)
        statusBarCompat.b()

        setupStatusBar()

        // The compact toolbar row starts fully transparent and fades in with the app bar offset.
        val ll_linearLayout = findViewById<LinearLayout>(R.id.ll_linearLayout)
        ll_linearLayout.alpha = 0.0f
        abl_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                // A fully collapsed app bar forces the top image row to show.
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    showTopImages()
                }
            }

            // The first 40dp of scroll keep the row hidden. Beyond that, alphaScroll = (|offset| -
            // 40dp) / 137dp × 255; at |offset| 108.5dp, move is 68.5dp, giving 127 and alpha of
            // about 0.5, with the check image row shown. Past 177dp the value exceeds 255, so
            // alpha is pinned to 1, the top images show and the toolbar gets a solid color.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (Math.abs(verticalOffset) > com.app.hubert.guide.util.ScreenUtils.dp2px(applicationContext, 40)) {
                    val move = Math.abs(verticalOffset) - com.app.hubert.guide.util.ScreenUtils.dp2px(applicationContext, 40)
                    val scrollRangeTemp = scrollRange - com.app.hubert.guide.util.ScreenUtils.dp2px(applicationContext, 137)
                    val alphaScroll = (move * 1.0f / scrollRangeTemp * 255).toInt()

                    if (alphaScroll > 255) {
                        ll_linearLayout.alpha = 1.0f
                        showTopImages()
                        toolbarLinearLayout.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color))
                    } else {
                        ll_linearLayout.alpha = (alphaScroll * 1.0f)/255.0f
                        showCheckImages()
                        toolbarLinearLayout.setBackgroundResource(R.drawable.oral_homepage_content_bg)
                    }
                } else {
                    ll_linearLayout.alpha = 0.0f
                }
            }
        })

        sr_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshCurrentTab()
            }
        })

        // Only teachers see the decorate-practice entries, and the photo label text differs by
        // role.
        if (Myself.get().isTeacher()) {
            ll_decorate_practice.visibility = View.VISIBLE
            iv_decorate_practice.visibility = View.VISIBLE
            tv_photograph.text = getString(R.string.activity_oral_homepage_photo_inspection)
        } else {
            ll_decorate_practice.visibility = View.GONE
            iv_decorate_practice.visibility = View.GONE
            tv_photograph.text = getString(R.string.activity_oral_homepage_photo_title_inspection)
        }
    }

    private fun showSendTypeDialog() {
        // A new dialog is created on every call and replaces the previous reference.
        sendTypeDialog = SelectSendOralTypeDialog.newInstance(object : SelectSendOralTypeDialog.OnOralTypeSelectedListener {
            override fun onWeekExerciseSelected() {
                OralQuestionBankActivity.start(this@OralHomepageActivity)
            }

            override fun onPaperExerciseSelected() {
                OralWeeklyTemplateListActivity.launch(this@OralHomepageActivity)
            }

            override fun onQuestionExerciseSelected() {
                SendOralCalculateActivity.startRelease(this@OralHomepageActivity)
            }
        })
        if (sendTypeDialog != null) {
            sendTypeDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * showTopImages and showCheckImages flip ll_top_images and ll_check_images so exactly one of
     * the two is visible.
     */
    private fun showTopImages() {
        ll_top_images.visibility = View.VISIBLE
        ll_check_images.visibility = View.GONE
    }

    private fun showCheckImages() {
        ll_top_images.visibility = View.GONE
        ll_check_images.visibility = View.VISIBLE
    }

    fun setupStatusBar() {
        adjustLayoutForStatusBar()
    }

    /**
     * Every touch goes first to the entrance guide's gesture detector and then through normal
     * dispatch; false is returned whether or not a view consumed it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        manager.gestureDetector.onTouchEvent(ev)
        super.dispatchTouchEvent(ev)
        return false
    }

    /**
     * Sizes v_top_view to the system status bar height and places the refresh layout 44dp below
     * it. If the dimen is not found, v_top_view keeps its height and the margin becomes 44dp minus
     * one pixel.
     */
    fun adjustLayoutForStatusBar() {
        var statusBarHeight = -1
        val resourceId = v_top_view.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = v_top_view.resources.getDimensionPixelSize(resourceId)
            v_top_view.layoutParams.height = statusBarHeight
        }
        val csParams = sr_refresh.layoutParams as ConstraintLayout.LayoutParams
        csParams.topMargin = statusBarHeight + com.app.hubert.guide.util.ScreenUtils.dp2px(this, 44)
    }

    /**
     * Puts jumpTab under KEY_JUMP_TAB, which onCreate reads with a default of 0.
     */
    companion object Launcher {
        fun start(aContext: Context, jumpTab:Int = 0) {
            val intent = Intent(aContext, OralHomepageActivity::class.java)
            intent.putExtra("KEY_JUMP_TAB", jumpTab)
            aContext.startActivity(intent)
        }
    }
}
