/*
 * Shows the paged history of checked oral-calculation images and lets the user select and delete
 * entries. Pages are fetched through OralCalculationFacade with a timestamp cursor, grouped by
 * OralGroupHelper and handed to OralCheckAdapter. The adapter reports taps and check changes back
 * through ImageBriefListener. The title's right button switches a shared editMode flag, which
 * shows the bottom delete bar, clears selections and turns pull-to-refresh off or on. A new
 * recognition result, a pull-to-refresh or a list that becomes empty resets the cursor or the edit
 * state, so later page responses must match the cursor they were requested with.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.OralCalculationRecognitionResponse
import com.ixravel.logic.http.response.OralCheckResponse
import com.ixravel.logic.model.ImageBrief
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.check.OralCheckAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.ImageBriefListener
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.RecognitionData
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.OralGroupHelper
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.ui.widget.TitleView

class OralCheckActivity : BaseActivity(), ImageBriefListener {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, OralCheckActivity::class.java))
        }

        /**
         * Kept in the companion object, so one flag is shared by every instance; initViews resets
         * it to false on each start.
         */
        private var editMode = false

        fun isEditing() = editMode
    }

    private lateinit var adapter: OralCheckAdapter

    /**
     * 通过上次加载的判断上下页
     */
    private var lastTimestamp = 0L

    /**
     * setContentView must run before initViews because every view is looked up by id, and
     * initViews must run before loadPage because the response handler uses the lateinit adapter.
     */
    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_oral_check)
        initViews()
        loadPage()

        //搜题成功刷新
        addDisposable(OralCalculationFacade.get()
                .observeRecognition().subscribe(object : ValueListener.Base<OralCalculationRecognitionResponse>() {
                    override fun onValue(response: OralCalculationRecognitionResponse?) {
                        resetAndLoad()
                    }
                }))
    }

    private fun resetAndLoad() {
        lastTimestamp = 0L
        loadPage()
    }

    private fun loadPage() {
        // The cursor is captured at send time so the response can be matched against the field
        // when it arrives.
        val requestTimestamp = lastTimestamp
        addDisposable(OralCalculationFacade.get()
                .loadCheckHistory(lastTimestamp)
                .subscribe(object : ValueListener.Base<OralCheckResponse>() {
                    // The request's timestamp is compared and the activity field is stored,
                    // since inside run lastTimestamp is the response's value.
                    override fun onValue(response: OralCheckResponse?) {
                        // The refresh spinner is stopped even for responses that are dropped
                        // below.
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                        // A response whose cursor has since been reset or advanced is dropped.
                        if (this@OralCheckActivity.lastTimestamp != requestTimestamp) return
                        response?.run {
                            // The choice between replace and append uses the request's
                            // timestamp.
                            if (requestTimestamp == 0L) {
                                // On the first page the images are grouped into a new empty list,
                                // and the result replaces the adapter's items.
                                adapter.setItems(OralGroupHelper.groupCheckedImages(
                                        mutableListOf(),
                                        list, findViewById(R.id.vb_select_all)), isHasMore)
                            } else {
                                appendItems(list, isHasMore)
                            }
                            // Example: the first page is requested with 0 and its response carries
                            // 1700, so the next load-more sends 1700 and its result is appended.
                            this@OralCheckActivity.lastTimestamp = lastTimestamp
                            onForeground()
                        }
                    }
                }))
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener { resetAndLoad() }
    }

    //检查视图状态
    private fun onForeground() {
        // Runs after each page load and each deletion; an empty list also leaves edit mode and
        // hides the tidy button, because nothing is left to select.
        if (adapter.data.isNullOrEmpty() || adapter.data.size <= 0) {
            showEmpty2()
            findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.GONE
        } else {
            findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.VISIBLE
        }
    }

    //分组添加
    fun appendItems(list: List<ImageBrief>, hasNext: Boolean) {
        // An empty page ends paging even when the server reports more pages.
        if (list.isEmpty()) {
            adapter.loadMoreComplete()
            adapter.loadMoreEnd()
        } else {
            // adapter.data is passed as the target and the return value is ignored; the whole list
            // is then redrawn.
            OralGroupHelper.groupCheckedImages(adapter.data, list, findViewById(R.id.vb_select_all))
            adapter.notifyDataSetChanged()
            adapter.loadMoreComplete()
            // Paging stops only when the response says there are no more pages.
            if (!hasNext) {
                adapter.loadMoreEnd()
            }
            // The delete label is recomputed because the data has changed.
            refreshDeleteCount()
        }
    }

    //设置控件
    private fun initViews() {
        editMode = false
        findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.oral_check_title)
        findViewById<TitleView>(R.id.title_view).showBackBtn()
                .setBackBtnPadding(R.string.back_20123_1)
                .setBackBtnOnClick { finish() }
        findViewById<TitleView>(R.id.title_view).setRightTextBtnPadding(R.string.arrange_20123_2).getRightTextBtn().text = getString(R.string.tidy)
        findViewById<TitleView>(R.id.title_view).getRightTextBtn().setTextColor(SkinResources.provider().getColor(R.color.com_title_color))
        // The button's current text is the toggle state: the tidy label enters edit mode, and any
        // other label (cancel) leaves it.
        findViewById<TitleView>(R.id.title_view).getRightTextBtn().setOnClickListener {
            if (findViewById<TitleView>(R.id.title_view).getRightTextBtn().text == getString(R.string.tidy)) {
                finishRefresh()
            } else {
                showEmpty2()
            }
        }
        findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.GONE

        adapter = OralCheckAdapter()
        adapter.setListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener { resetAndLoad() }
        // Load-more sends the current cursor without resetting it, so the result is appended.
        adapter.setOnLoadMoreListener({ loadPage() }, findViewById(R.id.recycler_view))
        findViewById<LinearLayout>(R.id.ll_selectall).setOnClickListener {
            // The checkbox is flipped by hand because the click lands on the surrounding layout;
            // its new state is then applied to every item.
            findViewById<CheckBox>(R.id.vb_select_all).isChecked = !findViewById<CheckBox>(R.id.vb_select_all).isChecked
            OralGroupHelper.setAllChecked(adapter, findViewById<CheckBox>(R.id.vb_select_all).isChecked)
            refreshDeleteCount()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { showDeleteConfirmDialog() }
    }

    private fun showDeleteConfirmDialog() {
        CommonDialog.Builder(this)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.delete_oral_check_confirm)
                .addButton(getString(R.string.cancel),
                        CancelDialogListener(),
                        R.string.cancel_20123_8)
                .addButton(getString(R.string.confirm), object : DialogClickListener {
                    // The confirm button's action lives in onClick because DialogClickListener
                    // only declares that callback.
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                        finishLoadMore()
                    }
                }, R.string.determine_20123_9)
                .show(supportFragmentManager, "customTipsDialog")
    }

    /**
     * Sends the ids of the checked entries for deletion; when the helper returns null, no request
     * is made.
     */
    private fun finishLoadMore() {
        val ids = OralGroupHelper.collectCheckedHistoryIds(adapter.data)
        if (ids != null) {
            addDisposable(OralCalculationFacade.get()
                    .deleteCheckHistory(ids)
                    .addObserver(LoadingDialogCallback())
                    .subscribe(object : ValueListener.Base<BooleanResponse>() {
                        override fun onValue(response: BooleanResponse?) {
                            // A null response is ignored; on success the checked images are
                            // removed locally instead of reloading, and on failure the server
                            // message is shown.
                            response?.run {
                                if (isSuccessful) {
                                    OralGroupHelper.removeCheckedImages(adapter)
                                    // onForeground may leave edit mode if the deletion emptied the
                                    // list.
                                    onForeground()
                                    refreshDeleteCount()
                                } else {
                                    ToastHelper.showToast(response.message)
                                }
                            }
                        }
                    }))
        }
    }

    //进入编辑状态
    private fun finishRefresh() {
        editMode = true
        findViewById<TitleView>(R.id.title_view).setRightTextBtnPadding(R.string.cancel_20123_7)
                .setRightTextBtn(getString(R.string.cancel))
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        // Rows are redrawn after editMode changes so they reflect the new mode.
        adapter.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.VISIBLE
        refreshDeleteCount()
        // Select-all starts unchecked; individual checks were already cleared when edit mode was
        // last left.
        findViewById<CheckBox>(R.id.vb_select_all).isChecked = false
    }

    /**
     * Leaves edit mode: all checks are cleared, the tidy label and pull-to-refresh are restored,
     * and the delete bar is hidden.
     */
    private fun showEmpty2() {
        editMode = false
        OralGroupHelper.setAllChecked(adapter, false)
        findViewById<TitleView>(R.id.title_view).setRightTextBtnPadding(R.string.arrange_20123_2)
                .setRightTextBtn(getString(R.string.tidy))
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
        adapter.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
    }

    /** 刷新计数 */
    private fun refreshDeleteCount() {
        // Example: with 3 images checked, the label is the formatted item string with 3 and the
        // button is enabled; with 0, it shows the plain delete text and is disabled.
        val count = OralGroupHelper.countCheckedImages(adapter)
        if (count > 0) {
            findViewById<TextView>(R.id.tv_delete).text = String.format(getString(R.string.oral_homepage_check_item_desc), count)
            findViewById<TextView>(R.id.tv_delete).isEnabled = true
        } else {
            findViewById<TextView>(R.id.tv_delete).isEnabled = false
            findViewById<TextView>(R.id.tv_delete).text = getString(R.string.delete)
        }
    }

    /**
     * Group taps have no action on this screen.
     */
    override fun onCalculationItemLoaded(group: RecognitionData) {}

    override fun onImageBriefLoaded(imageBrief: ImageBrief) {
        // Taps only open the result screen outside edit mode; in edit mode, selection goes through
        // the checked callbacks instead.
        if (!editMode) {
            val response = OralCalculationRecognitionResponse()
            // The same imgPath is used for both the remote URL and the local path.
            response.imageUrl = imageBrief.imgPath
            response.localPath = imageBrief.imgPath
            response.questionCnt = imageBrief.questionCnt
            response.rightCnt = imageBrief.rightCnt
            response.imgId = imageBrief.imgId
            response.questionImgs = imageBrief.questionImgs
            response.imageHeight = imageBrief.imageHeight
            response.imageWidth = imageBrief.imageWidth
            RecognitionResultActivity.start(this, response, 3, imageBrief.historyId)
        }
    }

    /**
     * After a group's check changes, the delete count and the select-all box are re-synced with
     * the whole list.
     */
    override fun onCalculationItemChecked(group: RecognitionData, isChecked: Boolean) {
        OralGroupHelper.setGroupChecked(adapter, group, isChecked)
        refreshDeleteCount()
        findViewById<CheckBox>(R.id.vb_select_all).isChecked = OralGroupHelper.isAllChecked(adapter)
    }

    /**
     * The same re-sync is done for a single image, so select-all turns on only when every entry is
     * checked.
     */
    override fun onImageBriefChecked(imageBrief: ImageBrief, isChecked: Boolean) {
        OralGroupHelper.setImageChecked(adapter, imageBrief, isChecked)
        refreshDeleteCount()
        findViewById<CheckBox>(R.id.vb_select_all).isChecked = OralGroupHelper.isAllChecked(adapter)
    }

}
