/*
 * Shows a paged list of spoken-practice messages in a RecyclerView, with entries for publishing
 * and practising, an example video and a one-time guide chosen by the user's role. Pages are
 * fetched by a timestamp cursor: a cursor of 0 replaces the list, any other value appends, and
 * each response supplies the next cursor. Pull-to-refresh and changed message batches reset the
 * cursor and reload. Receipt changes and bus events for submitted or revoked tasks patch matching
 * rows in place and redraw. Collapsing the app bar switches the title, example link and back icon
 * to scrolled skin colors.
 */
package org.ixnozo.blackboard.android.features.message.spoken.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.RelativeGuide
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.ding.statusbarlib.e
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.commons.SafeJson
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.SpokenMessageFacade
import com.ixravel.logic.http.packet.parser.MessageReceiptParser
import com.ixravel.logic.http.response.SpokenHomepageResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Video
import com.ixravel.logic.present.MessageFilter
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.AiSpeechMessageCardTempData
import com.ixravel.logic.statistics.module.temporary.TempObject
import com.ixravel.hunter.library.event.EventDispatcher
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.spoken.adapter.SpokenHomepageAdapter
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2
import org.ixnozo.blackboard.android.ui.event.AppBarStateChangeListener
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.view.setThrottledClick

class SpokenHomepageActivity : BaseActivity() {

    /**
     * Starts the screen from any Context with no extras, so it always opens on the first page.
     */
    companion object Launcher {
        fun start(aContext: Context) {
            val intent = Intent(aContext, SpokenHomepageActivity::class.java)
            aContext.startActivity(intent)
        }
    }

    /**
     * Paging cursor: 0 means the next loadData replaces the list, anything else appends. For
     * example, the first load sends 0 and gets a cursor of 500 back, so the next load-more sends
     * 500 and appends that page.
     */
    private var lastTimestamp: Long = 0
    /**
     * Built in initView and read by adjustToolbarMargin, so it must be set before the toolbar
     * margin is adjusted.
     */
    private lateinit var statusBarCompat: e
    /**
     * Assigned in initView; loadData callbacks and the bus subscriptions all read it, so initView
     * has to run before any of them.
     */
    private lateinit var adapter: SpokenHomepageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spoken_homepage)
        // This row is shown only to teachers (see initView); it opens spoken publishing with a
        // null second argument.
        findViewById<LinearLayout>(R.id.ll_decorate_practice).setThrottledClick {
            ContentUtils.openSpokenPublish(this, null)
        }
        findViewById<LinearLayout>(R.id.ll_decorate_record).setThrottledClick {
            ContentUtils.openSpokenPractise(this)
        }
        // The click is reported to EventDispatcher before the example video is fetched.
        findViewById<TextView>(R.id.tv_spoken_example).setOnClickListener { EventDispatcher.onViewClick(it);playExampleVideo() }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { EventDispatcher.onViewClick(it);finish() }

        // initView must come first because loadData's callback fills the adapter that initView
        // creates.
        initView()
        loadData()

        checkGuide()

        // Non-empty ids take priority and only patch receipts in place; otherwise non-empty
        // messages trigger a full reload from the first page. A null filter, or one with both
        // empty, is ignored.
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(filter: MessageFilter?) {

                if (filter != null) {

                    if (filter.ids != null && filter.ids.isNotEmpty()) {

                        refreshReceipts(filter)

                    } else if (filter.messages != null && filter.messages.isNotEmpty()) {

                        resetAndReload()
                    }
                }
            }
        }))
        observeSubmitAiTaskSuccess()
        observeRevokeHomework()
    }

    /**提交口语任务成功后刷新消息列表*/
    private fun observeSubmitAiTaskSuccess() {
        // The payload is a JSON string; without a homeworkId key nothing changes. The first row
        // whose id equals it gets status "Joined", the whole list is redrawn and the scan stops;
        // with no match, nothing is redrawn.
        addDisposable(RxBusUtils.getOrCreateSubject<String>(this, "submitAITaskSuccess", String::class.java).subscribe { s ->


            if (s != null) {

                val jsonObject = SafeJson.parseObject(s)

                if (SafeJson.hasKey(jsonObject, "homeworkId")) {

                    val homeworkId = jsonObject.optString("homeworkId")
                    var index = 0
                    while (index < adapter.getData().size) {

                        val item = adapter.getData()[index]
                        // A null item or null id compares unequal, so such rows are skipped.
                        if (item?.id.equals(homeworkId)) {
                            // A row without a homeworkView keeps its data, yet the list is still
                            // redrawn and the scan still stops.
                            adapter.getData()[index]?.homeworkView.let {
                                it?.status = "Joined"

                            }
                            adapter.notifyDataSetChanged()
                            break
                        }
                        index++

                    }

                }
            }
        })

    }


    /**口语撤回后刷新消息列表*/
    private fun observeRevokeHomework() {
        // Mirrors the submit handler, but sets the first matching row's status to "UnJoin".
        addDisposable(RxBusUtils.getOrCreateSubject<String>(this, "revokeHomework", String::class.java).subscribe { s ->

            if (s != null) {

                val jsonObject = SafeJson.parseObject(s)

                if (SafeJson.hasKey(jsonObject, "homeworkId")) {

                    val homeworkId = jsonObject.optString("homeworkId")
                    var index = 0
                    while (index < adapter.getData().size) {

                        val item = adapter.getData()[index]
                        if (item?.id.equals(homeworkId)) {
                            adapter.getData()[index]?.homeworkView.let {
                                it?.status = "UnJoin"

                            }
                            adapter.notifyDataSetChanged()
                            break
                        }
                        index++

                    }
                }
            }
        })
    }

    /**
     * Resetting the cursor to 0 makes the following load replace the list instead of appending to
     * it.
     */
    private fun resetAndReload() {

        lastTimestamp = 0
        loadData()
    }

    /**
     * Looks up cached copies of the changed ids. For each one already in the adapter whose cached
     * receipt is non-null, it parses the receipt JSON into the row and replaces it by id. Ids
     * missing from the adapter are skipped, and a null cache result skips the redraw.
     */
    private fun refreshReceipts(filter: MessageFilter) {

        // Keeps the adapter edits and notifyDataSetChanged on the UI thread, whichever thread
        // delivers the filter.
        runOnUiThread {

            val caches = DbCacheManager.get().findMessagesByIds(filter.ids)

            if (caches != null) {

                for (index in caches.indices) {

                    val message = adapter.findById(caches[index].id)

                    if (message != null) {

                        if (caches[index].receipt != null) {
                            message.receipt = MessageReceiptParser.parse(JSONObject(caches[index].receipt))
                            adapter.replaceById(caches[index].id, message)
                        }
                    }
                }

                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Teachers see the two-page teacher guide; everyone else sees the single parent guide.
     */
    private fun checkGuide() {

        val myself = Myself.get()

        if (myself.isTeacher) {

            showTeacherGuide()

        } else {

            showParentGuide()
        }
    }

    private fun showParentGuide() {

        // Shifts the overlay's left margin by minus the first element of measureViewSize(anchor),
        // plus 32dp, plus the record view's measured width plus 32dp. At density 2, with a width
        // of 200px and an anchor value of 300, the shift is -300 + 64 + 264 = +28px.
        val guideOverlay = object : RelativeGuide(R.layout.spoken_homepage_parents_guide, Gravity.BOTTOM) {


            override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, anchor: View) {

                val ruv = this@SpokenHomepageActivity.findViewById<ImageView>(R.id.iv_decorate_record_view)
                val width = ruv.measuredWidth + DensityUtils.dpToPx(32f)
                val size = ContentUtils.measureViewSize(anchor)
                val x = size[0]

                marginInfo.leftMargin += -x + DensityUtils.dpToPx(this@SpokenHomepageActivity, 32f) + width

            }
        }

        val myself = Myself.get()

        // The label embeds the user id, so each account has its own record, and a show count of 1
        // limits the guide to one showing. Both guides use the same label, so whichever one a user
        // sees first uses up that count.
        com.app.hubert.guide.NewbieGuide.with(this)
            .setLabel("${myself.userId}spoken-homepage-guide")
            .setShowCounts(1)
            .addGuidePage(com.app.hubert.guide.model.GuidePage
                .newInstance()
                .addHighLight(findViewById<ImageView>(R.id.iv_decorate_record_view),
                   HighLight.Shape.ROUND_RECTANGLE,
                   DensityUtils.dpToPx(this@SpokenHomepageActivity, 32f),
                   0,
                   guideOverlay)
                .setEverywhereCancelable(true))
            .show()
    }

    /**
     * Forces the left margin to 0, so this overlay starts at the left edge instead of the position
     * computed from the anchor.
     */
    private class TeacherSecondGuideOverlay(layoutId: Int, gravity: Int) : RelativeGuide(layoutId, gravity) {
        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, anchor: View) {
            marginInfo.leftMargin = 0
        }
    }

    /**
     * An empty override leaves the margins exactly as the guide library computed them.
     */
    private class TeacherGuideOverlay(layoutId: Int, gravity: Int) : RelativeGuide(layoutId, gravity) {
        override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, anchor: View) {

        }

    }

    /**
     * Page one highlights the practice entry, which initView shows only to teachers; page two
     * highlights the record entry, as the parent guide does.
     */
    private fun showTeacherGuide() {

        val myself = Myself.get()

        val teacherGuideOverlay = TeacherGuideOverlay(R.layout.spoken_homepage_teacher_guide, Gravity.BOTTOM)
        val teacherSecondGuideOverlay = TeacherSecondGuideOverlay(R.layout.spoken_homepage_teacher_guide_two, Gravity.BOTTOM)

        com.app.hubert.guide.NewbieGuide.with(this)
            .setLabel("${myself.userId}spoken-homepage-guide")
            .setShowCounts(1)
            .addGuidePage(com.app.hubert.guide.model.GuidePage
                .newInstance()
                .addHighLight(findViewById<ImageView>(R.id.iv_decorate_practice_view),
                   HighLight.Shape.ROUND_RECTANGLE,
                   DensityUtils.dpToPx(this@SpokenHomepageActivity, 32f),
                   0,
                   teacherGuideOverlay)
                .setEverywhereCancelable(true))
            .addGuidePage(com.app.hubert.guide.model.GuidePage
                .newInstance()
                .addHighLight(findViewById<ImageView>(R.id.iv_decorate_record_view),
                   HighLight.Shape.ROUND_RECTANGLE,
                   DensityUtils.dpToPx(this@SpokenHomepageActivity, 32f),
                   0,
                   teacherSecondGuideOverlay)
                .setEverywhereCancelable(true))
            .show()
    }

    /**
     * Sends the current cursor, so the same method serves first load, refresh and load-more.
     */
    private fun loadData() {

        addDisposable(SpokenMessageFacade.getInstance().fetchMessageList(lastTimestamp).subscribe(object : ValueListener.ValueListenerBase<SpokenHomepageResponse>() {
            override fun onValue(response: SpokenHomepageResponse?) {

                // The refresh indicator is finished on every response, null included.
                findViewById<SmartRefreshLayout>(R.id.sr_refresh)?.finishRefresh()

                // A null response leaves both the list and the cursor unchanged, so the next
                // load-more asks for the same page again.
                if (response != null) {

                    if (lastTimestamp == 0L) {

                        adapter.setDataWithLoadMore(response.list, response.isHasMore)

                    } else {

                        adapter.addDataWithLoadMore(response.list, response.isHasMore)
                    }

                    lastTimestamp = response.lastTimestamp
                }
            }
        }))
    }

    /**
     * Fetches the example video and hands it to the shared player.
     */
    private fun playExampleVideo() {
        addDisposable(SpokenMessageFacade.getInstance().fetchExampleVideo().subscribe(object : ValueListener.ValueListenerBase<Video>() {
            override fun onValue(video: Video?) {
                // The result can arrive after the screen has closed; in that case the video is not
                // played.
                if (this@SpokenHomepageActivity.isDestroyed) {
                    return
                }
                if (video != null) {
                    VideoPlayer2.getInstance()
                        .play(this@SpokenHomepageActivity, video)
                }
            }
        }))
    }

    private fun initView() {

        statusBarCompat = e(this)
        statusBarCompat.b()

        findViewById<RecyclerView>(R.id.rv_content).setLayoutManager(LinearLayoutManager(this))
        // Each row can ask for its academy view by id; fetchAcademyView turns that into a
        // statistics event.
        adapter = SpokenHomepageAdapter { id -> fetchAcademyView(id) }
        findViewById<RecyclerView>(R.id.rv_content).adapter = adapter
        // Load-more calls loadData again; the stored cursor decides which page comes next.
        adapter.setOnLoadMoreListener(com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener { loadData() }, findViewById<RecyclerView>(R.id.rv_content))

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        adjustToolbarMargin(toolbar)

        findViewById<AppBarLayout>(R.id.abl_layout).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            // Only the COLLAPSED state uses the scrolled colors; any other state, null included,
            // restores the default colors.
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                when (state) {
                    AppBarStateChangeListener.State.COLLAPSED -> {
                        setScrolledTitleColors()
                    }
                    else -> {
                        setTitleColors()
                    }
                }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
            }

        })

        findViewById<SmartRefreshLayout>(R.id.sr_refresh).setOnRefreshListener(OnRefreshListener {
            resetAndReload()
        })

        // The practice entry is visible only to teachers and removed from layout for everyone
        // else.
        val myself = Myself.get()
        if (myself.isTeacher) {
            findViewById<LinearLayout>(R.id.ll_decorate_practice).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_decorate_practice).visibility = View.GONE
        }
    }

    /**
     * Applies the skin's scrolled title color to the title text, the example link and the back
     * icon tint.
     */
    private fun setScrolledTitleColors() {

        findViewById<TextView>(R.id.tv_oral_title).setTextColor(SkinResources
                                                                    .getInstance()
                                                                    .getColor2(R.color.spoken_title_color_scroll))
        findViewById<TextView>(R.id.tv_spoken_example).setTextColor(SkinResources
                                                                        .getInstance()
                                                                        .getColor2(R.color.spoken_title_color_scroll))
        findViewById<ImageView>(R.id.iv_back).imageTintList = ColorStateList.valueOf(SkinResources
                                                                                         .getInstance().getColor2(
                                                                                            R.color.spoken_title_color_scroll))

    }

    /**
     * Restores the skin's default title color on the same three views.
     */
    private fun setTitleColors() {

        findViewById<TextView>(R.id.tv_oral_title).setTextColor(SkinResources.getInstance().getColor2(R.color.spoken_title_color))
        findViewById<TextView>(R.id.tv_spoken_example).setTextColor(SkinResources.getInstance().getColor2(R.color.spoken_title_color))
        findViewById<ImageView>(R.id.iv_back).imageTintList = ColorStateList.valueOf(SkinResources
                                                                                         .getInstance().getColor2(
                                                                                            R.color.spoken_title_color))
    }

    private fun adjustToolbarMargin(toolbar: Toolbar) {
        // The cast requires the toolbar to sit directly inside a CollapsingToolbarLayout; any
        // other parent throws ClassCastException.
        val layoutParams = toolbar.layoutParams as CollapsingToolbarLayout.LayoutParams

        // The top margin comes from statusBarCompat, so this must run after initView has created
        // it.
        layoutParams.topMargin = statusBarCompat.c()
    }

    private fun fetchAcademyView(id: String) {

        // Each result is passed to a new HomeworkCardCallback, and the subscription is kept with
        // the screen's other disposables.
        addDisposable(HomeworkRepository.getInstance().fetchHanlinAcademyView(id).subscribe(HomeworkCardCallback()))
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity and only records
     * statistics.
     */
    internal class HomeworkCardCallback : ValueListener.ValueListenerBase<Homework.HanlinAcademyView>() {
        override fun onValue(academyView: Homework.HanlinAcademyView) {
            sendCardStatistic(academyView)
        }

        private fun sendCardStatistic(academyView: Homework.HanlinAcademyView) {

            // The book id is converted to text and paired with the article id as the event's extra
            // data.
            val tempObj: TempObject = AiSpeechMessageCardTempData(academyView.bookId.toString(), academyView.articleId)

            // The event name comes from a string resource, and no context object is passed.
            StatisticTracker.trackEvent(null, DensityUtils.getString(R.string.spoken_card_20122_3), tempObj)
        }
    }
}
