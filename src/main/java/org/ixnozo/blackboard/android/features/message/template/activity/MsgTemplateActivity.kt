/*
 * Shows a template picker with a horizontal row of template groups above a three-column grid
 * holding the templates of the selected group. Which list is loaded through
 * MessageTemplateViewModel depends on the type extra. onCreate reads the extras, wires both lists,
 * observes the view model, and only then starts loading. Each response replaces templateGroups and
 * currentTemplets, selects the first group, then jumps to the group whose tag matches KEY_TAG.
 * Tapping a template opens a detail screen for its id. A punch-send success event on the bus
 * finishes the screen.
 */
package org.ixnozo.blackboard.android.features.message.template.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.region.DensityUtils
import com.common.module.rx.RxBusUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.MessageTemplateResponse
import com.ixravel.logic.model.punch.PunchBanner
import com.ixravel.logic.model.template.TemplateGroup
import com.ixravel.logic.model.template.Templet
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity
import org.ixnozo.blackboard.android.features.message.common.widget.ConnectTextView
import org.ixnozo.blackboard.android.features.message.template.adapter.TemplateGroupAdapter
import org.ixnozo.blackboard.android.features.message.template.adapter.TempletAdapter
import org.ixnozo.blackboard.android.features.message.template.scroll.RecyclerScroller
import org.ixnozo.blackboard.android.features.message.template.viewmodel.MessageTemplateViewModel
import org.ixnozo.blackboard.android.ui.widget.decoration.DividerItemDecoration
import org.ixnozo.blackboard.android.ui.widget.recyclerview.GridSpacingDecoration
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class MsgTemplateActivity : PagerActivity<MessageTemplateResponse>() {

    /**
     * Read from KEY_TYPE, defaulting to 1, and it picks the loader, title, detail screen and
     * banner handling. Values outside the list below load nothing.
     */
    private var type = 0 // 1 - 通知; 2 - 话题; 3 - 打卡; 4 - 问卷; 5 - 活动
    /**
     * Group tag to preselect after every load. When it is null, empty or matches no group, the
     * first group stays selected.
     */
    private var tag2: String? = null
    private var classroomId: String = ""
    /**
     * Never read here. It is only passed on to the detail screens, and it defaults to 2 both here
     * and in start.
     */
    private var action: Int = 2

    private lateinit var pageAdapter: TemplateGroupAdapter
    private lateinit var templateOptionAdapter: TempletAdapter

    /**
     * Cleared and refilled in place and never reassigned, so TemplateGroupAdapter keeps receiving
     * the same instance.
     */
    private val templateGroups = arrayListOf<TemplateGroup>()
    /**
     * Templates of the selected group. It is refilled by selectGroup and bindResponse, then handed
     * to templateOptionAdapter through replaceTemplets.
     */
    private val currentTemplets = arrayListOf<Templet>()

    /**
     * Its pending requests are cancelled in onDestroy.
     */
    private val viewModel = MessageTemplateViewModel()

    /**
     * initViews must come first, because the observers end up in bindResponse, which uses the
     * lateinit adapters it creates. Loading starts only after the observers are registered.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_msg_template)
        initViews()
        observeViewModel()
        loadTemplates()

        observeSendSuccess()
    }

    private fun initViews() {
        type = intent.getIntExtra("KEY_TYPE", 1)
        tag2 = intent.getStringExtra("KEY_TAG")
        classroomId = intent.getStringExtra("classroom_id") ?: ""
        action = intent.getIntExtra("action", 2)

        findViewById<ConnectTextView>(R.id.tv_slip_optimal_scheme).setTextMsg(R.string.model_optimal_scheme)
        // The optimal-scheme hint appears only for type 1 (notices).
        findViewById<ConnectTextView>(R.id.tv_slip_optimal_scheme).visibility = if (type == 1) View.VISIBLE else View.GONE

        initTitle()

        findViewById<RecyclerView>(R.id.rv_template_type).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // This gives 16dp of padding on both ends of the horizontal group row.
        findViewById<RecyclerView>(R.id.rv_template_type).setPadding(
            com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(16.0f), 0, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(16.0f), 0
        )

        pageAdapter = TemplateGroupAdapter(this, templateGroups)
        findViewById<RecyclerView>(R.id.rv_template_type).adapter = pageAdapter
        findViewById<RecyclerView>(R.id.rv_template_type).addItemDecoration(
            DividerItemDecoration(DensityUtils.dpToPx(this, 15.0f), 0, 0)
        )
        // On a tab tap, the grid switches to the tapped group, and then the row scrolls so that
        // the tab sits in the middle.
        pageAdapter.setTemplateSelectedListener {
            selectGroup(it)
            // 让选中的tab居中
            val index = templateGroups.indexOf(it)
            val layoutManager = findViewById<RecyclerView>(R.id.rv_template_type).layoutManager
            val view = layoutManager?.findViewByPosition(index)
            if (view != null) {
                // For example, a tab with left 300 and width 100 has its centre at 350. In a row
                // 400 wide, the offset is 350 - 200 = 150, so scrolling right by 150 brings the
                // tab centre to 200. A tab that is not laid out returns a null view, and then no
                // scrolling happens.
                val center = view.left + view.width / 2
                val offset = center - findViewById<RecyclerView>(R.id.rv_template_type).width / 2
                findViewById<RecyclerView>(R.id.rv_template_type).smoothScrollBy(offset, 0)
            }
        }

        templateOptionAdapter = TempletAdapter(currentTemplets)
        // i is the adapter position. The !! assumes the clicked position still has an item.
        templateOptionAdapter.setOnItemClickListener { _, _, i ->
            val templet = templateOptionAdapter.getItem(i)!!
            openTemplateDetail(templet.id)
        }
        findViewById<RecyclerView>(R.id.gv_template).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.gv_template).addItemDecoration(
            GridSpacingDecoration(0, DensityUtils.dpToPx(this, 5.0f))
        )
        findViewById<RecyclerView>(R.id.gv_template).adapter = templateOptionAdapter

        findViewById<ImageView>(R.id.btn_close).visibility = View.GONE

        showTopBanner()
    }

    private fun showTopBanner() {
        // Only punch templates (type 3) show the banner before data arrives. bindBanner later
        // hides it again if no banner is returned or the banner is marked hidden.
        if (type != 3) return
        findViewById<FrameLayout>(R.id.parent_top_banner).visibility = View.VISIBLE
    }

    private fun observeViewModel() {
        // Null values from either LiveData are ignored.
        viewModel.loadingState.observe(this) {
            if (it != null) {
                setLoading(it)
            }
        }
        viewModel.templateResponse.observe(this) {
            if (it != null) {
                bindResponse(it)
            }
        }
    }

    /**
     * 打开
     */
    private fun openTemplateDetail(tag: String) {
        // Notices, topics, punches and activities share one detail screen. Every other type,
        // including 4 (surveys), opens the survey detail screen. Both calls pass -1 as the last
        // argument.
        if (type == 1 || type == 3 || type == 5 || type == 2) {
            MsgTemplateDetailActivity.launch(
                this,
                type,
                tag,
                action,
                classroomId,
                -1
            )
            return
        }
        // 打开问卷模板详情
        SurveyTemplateDetailActivity.start(
            this,
            tag,
            action,
            classroomId,
            -1
        )
    }

    /**
     * 选择
     */
    private fun selectGroup(group: TemplateGroup) {
        // group.items is copied into currentTemplets, so later changes to the group's list do not
        // reach the grid.
        currentTemplets.clear()
        currentTemplets.addAll(group.items)
        templateOptionAdapter.replaceTemplets(currentTemplets)

        pageAdapter.setSelectedGroup(group)
    }

    /**
     * 滚动到指定位置
     */
    private fun scrollToTag() {
        // This returns early when there is no tag or no groups. Only the first group with a
        // matching tag is selected.
        if (!StringUtils.isNotEmpty(tag2) || templateGroups.isEmpty()) return
        for (i in templateGroups.indices) {
            val group = templateGroups[i]
            if (tag2 == group.tag) {
                selectGroup(group)
                // The row is scrolled through RecyclerScroller to index i rather than centred like
                // a tapped tab.
                val view = findViewById<RecyclerView>(R.id.rv_template_type)
                // 使用自定义的平滑滚动方法
                RecyclerScroller.scrollTo(view, i, 100)
                return
            }
        }
    }

    // 加载列表
    private fun loadTemplates() {
        // Any other type triggers no request, so the lists keep their current contents.
        when (type) {
            1 -> viewModel.loadSchoolTemplates()
            2 -> viewModel.loadPersonalTemplates()
            3 -> viewModel.loadMyTemplates()
            4 -> viewModel.loadClassTemplates()
            5 -> viewModel.loadGroupTemplates()
        }
    }

    /**
     * A pull-to-refresh reloads the list for the same type. The result arrives through the
     * templateResponse observer, like the first load.
     */
    override fun finishRefresh() {
        super.finishRefresh()
        loadTemplates()
    }

    // 绑定数据
    private fun bindResponse(response: MessageTemplateResponse) {
        // The order matters: groups are replaced, the first group is selected, scrollToTag may
        // then move the selection to the tagged group, and the banner is bound last.
        templateGroups.clear()
        templateGroups.addAll(response.templateGroupList)
        pageAdapter.setGroups(templateGroups)
        currentTemplets.clear()

        // An empty response leaves the grid empty and no group selected.
        if (templateGroups.isNotEmpty()) {
            currentTemplets.addAll(templateGroups[0].items)
            // 选中第一项
            pageAdapter.setSelectedGroup(templateGroups[0])
        }
        templateOptionAdapter.replaceTemplets(currentTemplets)

        // 滚动到指定位置
        scrollToTag()

        bindBanner(response.banner)
    }

    private fun bindBanner(banner: PunchBanner?) {
        // Any type other than punch, or a missing banner, hides the banner container.
        if (type != 3 || banner == null) {
            findViewById<FrameLayout>(R.id.parent_top_banner).visibility = View.GONE
            return
        }

        // The gift icon is set before the isHidden check. That way the title bar still links to
        // the banner URL after the user has closed the banner.
        titleView.setRightIconBtn(R.drawable.icon_20px_gift_box) {
            EventDispatcher.onViewClick(it);
            ContentUtils.openUrl(this, banner.url)
        }
        if(banner.isHidden){
            findViewById<FrameLayout>(R.id.parent_top_banner).visibility = View.GONE
            return
        }

        findViewById<FrameLayout>(R.id.parent_top_banner).visibility = View.VISIBLE
        val layoutParams = findViewById<FrameLayout>(R.id.parent_top_banner).layoutParams
        // The banner spans the screen minus 32dp of margin. For example, a width of 1000px gives a
        // height of (1000 × 0.17066666).toInt() = 170px.
        val width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(this, 32.0f)
        layoutParams.width = width
        layoutParams.height = (width * 0.17066666f).toInt()  // 根据比例设置高度
        findViewById<FrameLayout>(R.id.parent_top_banner).layoutParams = layoutParams

        // 图片
        ImageLoaderUtils.loadPartyLogo(this, banner.image, findViewById<ImageView>(R.id.iv_image))

        // 点击
        findViewById<ImageView>(R.id.iv_image).setOnClickListener { v: View? ->
            EventDispatcher.onViewClick(v);
            ContentUtils.openUrl(this, banner.url)
        }

        // 关闭
        findViewById<ImageView>(R.id.btn_banner_close).setOnClickListener {
            EventDispatcher.onViewClick(it);
            // Closing both calls loadTemplateStatus and hides the banner at once, without waiting
            // for a response.
            viewModel.loadTemplateStatus()
            findViewById<FrameLayout>(R.id.parent_top_banner).visibility = View.GONE
        }
    }

    /**
     * A successful punch send anywhere closes this picker. The subscription is handed to
     * addDisposable.
     */
    private fun observeSendSuccess() {
        // The emitted value is ignored, so any emission finishes the picker.
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "PUNCH_SEND_MESSAGE_SUCCESS",
                Boolean::class.javaPrimitiveType
            ).subscribe {
                finish()
            })
    }

    private fun initTitle() {
        // Type 3 and any unknown type both fall to the punch title.
        titleView.setTitleText(
            when (type) {
                1 -> R.string.notice_template
                2 -> R.string.topic_template
                4 -> R.string.surveyv2_template
                5 -> R.string.activity_template
                else -> R.string.punch_template
            }
        )
    }

    override fun onDestroy() {
        // Outstanding requests are cancelled before the activity is torn down, so no response is
        // delivered to a destroyed screen.
        viewModel.cancelRequests()
        super.onDestroy()
    }

    companion object {
        /**
         * This always uses action 2, with an empty classroom id.
         */
        fun start(activity: Activity, type: Int, tag: String) {
            startWithAction(activity, type, 2, tag)
        }

        fun startWithAction(
            activity: Activity,
            type: Int,
            action: Int,
            tag: String = "",
            classroomId: String = ""
        ) {
            // These extra keys must match the ones initViews reads. The screen is started without
            // asking for a result.
            val intent = Intent(activity, MsgTemplateActivity::class.java)
            intent.putExtra("KEY_TYPE", type)
            intent.putExtra("KEY_TAG", tag)
            intent.putExtra("action", action)
            intent.putExtra("classroom_id", classroomId)
            activity.startActivity(intent)
        }
    }

}
