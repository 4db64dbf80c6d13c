/*
 * A screen where the user picks a grade, term and textbook edition, then sees the matching
 * oral-calculation question banks in grouped form. onPrepareData runs its steps in a fixed order:
 * it sets the layout and the LaTeX paint, resolves the three tags from the intent, then the
 * database cache, then the server, and finally wires the title bar, the list and the refresh
 * handlers. Every tag-selection path calls applyFilter, which stores the tags in the shared fields
 * and redraws the header, and then finishLoadMore, which requests the bank for those fields. A bus
 * subscription closes the screen with RESULT_OK once an oral-calculation message has been sent.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.model.IndexedMessage
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.module.ItemBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.OralQuestionBankResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.QuestionBank
import com.ixravel.logic.model.oralcalculation.OralGradeResponse
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.Serializable
import org.scilab.forge.jlatexmath.core.AjLatexMath
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.QuestionBankGroupAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SelectOralCalculateQuestionTagDialog
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.OralGroupHelper
import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.AppPreferences

/**
 * 口算题库
 */
class OralQuestionBankActivity : BaseActivity() {

    /**
     * Current filter tags. Null or empty means not chosen yet, which sends loadInitialTags to the
     * server and makes a dismissed dialog close the screen.
     */
    private var grade: String? = ""
    private var semester: String? = ""
    private var tbVersion: String? = ""
    /**
     * Created in finishRefresh and used by the load callbacks, the retry button and the load-more
     * listener.
     */
    private lateinit var adapter: QuestionBankGroupAdapter

    companion object {
        /**
         * The empty-string defaults count as absent, so loadInitialTags falls back to the cache
         * for any empty grade, term or press. xp_id and classroom_id are only passed on to the
         * preview screen.
         */
        fun start(context: Activity, grade: String? = "", term: String? = "",
                  press: String? = "", xpId: String? = "", classroomId: String? = "",
                  requestCode: Int = 1001) {
            val intent = Intent(context, OralQuestionBankActivity::class.java)
            intent.putExtra("grade", grade)
            intent.putExtra("term", term)
            intent.putExtra("press", press)
            intent.putExtra("xp_id", xpId)
            intent.putExtra("classroom_id", classroomId)
            // Started for a result so that the bus handler in onBackground can hand the sent
            // message back through setResult.
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Pull-to-refresh entry point. It re-requests the bank with the current tags, and the response
     * callback stops the refresh animation.
     */
    private fun reload() {
        finishLoadMore()
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_question_bank_layout)
        // The renderer's paint is tinted with the skin text color so formulas drawn with it match
        // the theme.
        AjLatexMath.init(this)
        val paint: Paint = AjLatexMath.getPaint()
        paint.color = SkinResources.getInstance().getColor(R.color.oral_question_bank_text_color)
        // setContentView must already have run here, because applyFilter looks up the title text
        // view.
        loadInitialTags()
        finishRefresh()
        onBackground()
    }

    private fun loadInitialTags() {
        val cache = DbCacheManager.get()
        // The cached bundle may be null, and each tag then falls back to null on its own.
        val tagBundle = cache.oralQuestionTag

        // Priority: intent > cache > API
        grade = intent.getStringExtra("grade")?.takeIf { StringUtils.isNotEmpty(it) }
                ?: tagBundle?.grade
        // Worked case: if the intent term is "" and the cached semester is S, semester becomes S.
        // The check on StringUtils.isNotEmpty is what lets an empty extra fall through.
        semester = intent.getStringExtra("term")?.takeIf { StringUtils.isNotEmpty(it) }
                   ?: tagBundle?.semester
        tbVersion = intent.getStringExtra("press")?.takeIf { StringUtils.isNotEmpty(it) }
                    ?: tagBundle?.tbVersion

        val preferenceUtil = AppPreferences.getInstance()
        // One-shot flag. It is cleared before the dialog shows, so the dialog opens automatically
        // only on the first visit.
        if (preferenceUtil.showOralQuestionTagDialog) {
            AppPreferences.getInstance().setShowOralQuestionTagDialog(false)
            onForeground()
        }

        // The server is asked only when some tag is still null or empty. Otherwise the bank loads
        // at once, and the resolved tags are written back to the cache for later visits.
        if (StringUtils.isEmpty(grade) || StringUtils.isEmpty(semester) || StringUtils.isEmpty(tbVersion)) {
            fetchTagOptions()
        } else {
            applyFilter(grade!!, semester!!, tbVersion!!)
            finishLoadMore()
            DbCacheManager.get().saveTextbookSettings(grade, semester, tbVersion)
        }
    }

    private fun fetchTagOptions() {
        addDisposable(OralCalculationFacade.get().loadGradePressConfig().subscribe(object : ValueListener.Simple<OralGradeResponse>() {
            override fun onValue(value: OralGradeResponse) {
                // Takes the first option of each list. A null or empty list leaves that tag null.
                grade = value.getGrades()?.takeIf { it.isNotEmpty() }?.first()
                semester = value.getTerms()?.takeIf { it.isNotEmpty() }?.first()
                tbVersion = value.getPresses()?.takeIf { it.isNotEmpty() }?.first()

                // If any tag is still missing, neither the title nor the list is updated.
                if (StringUtils.isNotEmpty(grade) && StringUtils.isNotEmpty(semester)
                        && StringUtils.isNotEmpty(tbVersion)) {
                    applyFilter(grade!!, semester!!, tbVersion!!)
                    finishLoadMore()
                }
            }
        }))
    }

    private fun onForeground() {
        // The dialog receives the current tags along with this callback.
        SelectOralCalculateQuestionTagDialog.newInstance(object : SelectOralCalculateQuestionTagDialog.SelectionListener {
            override fun onConfirmed(gradeItem: ItemBean, semesterItem: ItemBean, tbVersionItem: ItemBean) {
                applyFilter(gradeItem.name, semesterItem.name, tbVersionItem.name)
                finishLoadMore()
                // Puts the switch arrow back down once a choice is confirmed.
                rotateSwitchIcon(false)
            }

            override fun onDismissed() {
                super.onDismissed()
                rotateSwitchIcon(false)
                // A dismissal that leaves any tag empty closes the screen, because there is
                // nothing to load.
                if (StringUtils.isEmpty(grade) || StringUtils.isEmpty(semester) || StringUtils.isEmpty(tbVersion)) {
                    finish()
                }
            }
        }, grade, semester, tbVersion).loadTagOptions(this)
    }

    private fun onBackground() {
        // Listens on the send-success subject that is bound to this activity.
        RxBusUtils.getOrCreateSubject(this, "SEND_MESSAGE_SUCCESS", IndexedMessage::class.java).subscribe {
            // Messages of other categories are ignored and keep the screen open.
            if (it.message?.category == Message.Category.ORAL_CALCULATION_MESSAGE) {
                val intent = Intent()
                val messages = ArrayList<Message?>()
                messages.add(it.message)
                // Wrapped in a one-element list so the caller reads a list under
                // KEY_MESSAGE_RESPONSE.
                intent.putExtra("KEY_MESSAGE_RESPONSE", messages as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    // region Filtering

    private fun applyFilter(grade: String, semester: String, tbVersion: String) {
        // Overwriting the fields makes later refreshes and dialog openings use the latest choice.
        this.grade = grade
        this.semester = semester
        this.tbVersion = tbVersion
        updateTitle()
    }

    private fun updateTitle() {
        val selectTitleView = findViewById<TextView>(R.id.tv_select_title)
        // For grade A, semester B and version C, the header reads "A·B·C".
        selectTitleView.text = "$grade·$semester·$tbVersion"
    }

    // endregion

    // region UI Setup

    /**
     * 按年级、学期、教材版本加载题库列表
     */
    private fun finishLoadMore() {
        addDisposable(OralCalculationFacade.get().loadQuestionBank(grade, semester, tbVersion).subscribe(object : ValueListener.Simple<OralQuestionBankResponse?>() {
            override fun onValue(value: OralQuestionBankResponse?) {
                val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                // Stops the pull-to-refresh spinner whether or not data arrived.
                smartRefreshLayout?.finishRefresh()
                value?.let {
                    // Calling loadMoreComplete and then loadMoreEnd marks the list as fully
                    // loaded, because one request returns the whole bank.
                    adapter.setNewData(OralGroupHelper.groupQuestionBanks(it.list))
                    adapter.loadMoreComplete()
                    adapter.loadMoreEnd()
                }
                // A null response, a null list and an empty list all show the empty layout.
                if (value == null || value.list == null || value.list.size == 0) {
                    adapter.setEmptyView(LayoutInflater.from(this@OralQuestionBankActivity).inflate(R.layout.question_bank_empty_layout, null))
                    val tvRefresh = adapter.getEmptyView().findViewById<TextView>(R.id.tv_refresh)
                    // The retry button repeats the request with whatever tags are current.
                    tvRefresh.setOnClickListener { finishLoadMore() }
                }
            }
        }))
    }

    private fun rotateSwitchIcon(up: Boolean) {
        val imageView = findViewById<ImageView>(R.id.iv_switch)
        // The arrow is at 180 degrees while the tag dialog is open and at 0 after it closes.
        if (up) imageView.rotation = 180f else imageView.rotation = 0f
    }

    /**
     * Builds the title bar, the grouped list, the refresh handler and the filter-bar click.
     */
    private fun finishRefresh() {
        val titleView = findViewById<TitleView>(R.id.title_view)
        titleView.setTitleText(R.string.oral_question_bank_title)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(t: View?) {
                finish()
            }
        })
        titleView.getRightTextBtn().setTextColor(SkinResources.getInstance().getColor(R.color.com_title_color))
        // The right-hand title button is tinted but hidden.
        titleView.getRightTextBtn().visibility = View.GONE

        adapter = QuestionBankGroupAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setEnableLoadMore(true)
        adapter.setListener(object : QuestionBankGroupAdapter.QuestionBankClickListener {
            override fun onQuestionBankClick(bundle: QuestionBank) {
                // Opens the preview for the tapped bank and passes both intent extras through
                // unchanged.
                OralTopicPreviewActivity.start(
                    this@OralQuestionBankActivity,
                    bundle,
                    xpId = intent.getStringExtra("xp_id"),
                    classroomId = intent.getStringExtra("classroom_id")
                )
            }
        })
        adapter.setEnableLoadMore(true)
        // There is no paging: a load-more request reports completion and end straight away.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { adapter.loadMoreComplete(); adapter.loadMoreEnd() }, recyclerView)

        val emptyView = DefaultEmptyView()
        emptyView.setStyle(DefaultEmptyView.STYLE_DEFAULT)
        // A DefaultEmptyView serves as the load-more footer.
        adapter.setLoadMoreView(emptyView)

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                reload()
            }
        })

        // Tapping the filter bar turns the arrow up and reopens the tag dialog.
        findViewById<LinearLayout>(R.id.ll_search_view).setOnClickListener {
            rotateSwitchIcon(true)
            onForeground()
        }
    }

    // endregion
}
