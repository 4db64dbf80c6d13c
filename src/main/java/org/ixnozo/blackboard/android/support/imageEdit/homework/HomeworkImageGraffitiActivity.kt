/*
 * Runs the homework annotation screen, where a teacher pages through students' submitted images
 * (or the images of a comment reply), draws or types on them, and sends the result as a comment.
 * It builds on the multi-page graffiti activity: the child fragment reports selection, scrolling
 * and refresh events, and these drive the title bar, hint, score, star, review-tag and menu views.
 * Edits are kept in the inherited graffitiMap per selected person until sendComment uploads them
 * or the exit dialog discards them. Result lists are paged through the presenter's LiveData: each
 * page appends to results, and the fragment receives a page only once some loaded result has
 * images.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.ToastUtils
import com.google.common.collect.Lists
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.Observable
import com.ixravel.core.observable.ValueListener
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.message.CommentRequest
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.http.response.HomeworkResultListResponse
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.HomeworkResultMark
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.HomeworkMarkUpdateData
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.dialog.HomeworkDetailSheetDialog
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultViewModel as MemberHomeworkResultPresenter
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.ImageGraffitiView
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultipleDataWrapper
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultiplePagesChildFragment
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultiplePagesImageGraffitiActivity
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.StringHelper

class HomeworkImageGraffitiActivity : MultiplePagesImageGraffitiActivity() {

    companion object Launcher {

        /**
         * Starts this activity with every extra it reads later. defaultSelectPeople must be
         * Serializable, or the cast throws ClassCastException. A null lastTimeStamp is stored as
         * null and read back by getLastTimeStamp as 0.
         */
        fun launch(
            context: Context,
            homeworkId: String,
            data: ArrayList<MultipleDataWrapper>,
            defaultSelectPeople: Any,
            selectIndex: Int,
            type: Int = 0,
            isDetailMode: Boolean,
            isOriginal: Boolean,
            resultType: HomeworkResultListRequest.Type? = null,
            lastTimeStamp: Long? = null
        ) {
            val intent = Intent(context, MultiplePagesImageGraffitiActivity::class.java)
            intent.putExtra("key_data", data)
            intent.putExtra("key_default_select_people", defaultSelectPeople as Serializable)
            intent.putExtra("key_default_select_index", selectIndex)
            intent.putExtra("key_is_detail", isDetailMode)
            intent.putExtra("isOriginal", isOriginal)
            intent.putExtra("KEY_EDIT_TYPE", type)
            intent.setClass(context, HomeworkImageGraffitiActivity::class.java)
            intent.putExtra("key_homework_id", homeworkId)
            intent.putExtra("key_homework_result_type", resultType)
            intent.putExtra("key_homework_last_time_stamp", lastTimeStamp)
            context.startActivity(intent)
        }

    }

    /**
     * Gets a generated id because the review-tag, score and star views are placed against this
     * view's id. For that reason it must exist before those views.
     */
    private val hintTextViewLazy = lazy {
        HomeworkHintTextView(this).apply {
            id = View.generateViewId()
            setupLayout(R.id.multiplePageGraffitiBottomLayout)
        }
    }

    /**
     * Attached to the graffiti view's decor view. showGraffiti adds it there, and the parent check
     * in showGraffiti keeps it from being added twice.
     */
    private val proportionViewLazy = lazy {
        HomeworkProportionView(this).apply {
            setupLayout(multiplePageGraffitiView.decorView.id)
        }
    }

    private val menuViewLazy = lazy(HomeworkMenuViewInitializer(this))

    private val reviewTagViewLazy = lazy {
        HomeworkReviewTagView(this).apply {
            setupLayout(R.id.multiplePageGraffitiBottomLayout, getHintTextView().id)
        }
    }

    /**
     * launch always sets this extra, and homeworkIdValue returns it as a non-null String.
     */
    private val homeworkIdLazy = lazy {
        intent.getStringExtra("key_homework_id")
    }

    private val messageLazy = lazy {
        MessageFacade.get().getMessageById(homeworkIdValue())
    }

    /**
     * Stays null when MessageFacade finds no message for the homework id. Because the lazy caches
     * that null, the detail click then shows nothing.
     */
    private val detailSheetDialogLazy = lazy {
        messageValue()?.let {
            HomeworkDetailSheetDialog.newInstance(it)
        }
    }

    /**
     * Score and star views start GONE. Only one of them is relevant to a given mark type, and
     * updateResultMark picks it.
     */
    private val scoreViewLazy = lazy {
        HomeworkScoreView(this).apply {
            visibility = View.GONE
            setupLayout(R.id.multiplePageGraffitiBottomLayout, getHintTextView().id)
        }
    }

    private val starViewLazy = lazy {
        HomeworkStarView(this).apply {
            visibility = View.GONE
            setupLayout(R.id.multiplePageGraffitiBottomLayout, getHintTextView().id)
        }
    }

    private val presenterLazy = lazy {
        MemberHomeworkResultPresenter()
    }

    /**
     * Captured from the child fragment's refreshListener. It stays null until the fragment reports
     * its layout, so every use is null-safe.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Last page returned by the presenter. Its lastTimestamp and isHasMore decide the next request
     * in loadResultPage.
     */
    private var resultListResponse: HomeworkResultListResponse? = null
    /**
     * Set once the screen is leaving, so that a late result page is ignored and does not refill
     * results after they were cleared.
     */
    private var exiting = false
    /**
     * True when the selected item is the last one loaded. The next-person button then also
     * requests another page.
     */
    private var lastPage = false
    /**
     * Accumulates every loaded page. On exit it is copied back into
     * resultListResponse.resultViews.
     */
    internal val results = mutableListOf<HomeworkResult>()

    /**
     * Text typed for the current person. It is reset after a successful send and when edits are
     * discarded.
     */
    private var commentText: String = ""
    /**
     * Stores the last sent text per person, so the hint can be shown again when that person is
     * selected.
     */
    private val hintTexts = mutableMapOf<Any, String>()

    private val sendListener = Consumer<View> {
        handleSendOrBack()
    }
    /**
     * Scrolls to the next person. When already on the last loaded person, it also fetches the next
     * result page so there is someone to move to.
     */
    private val nextListener = Consumer<View> {
        childFragment?.scrollToNextPage()
        if (lastPage) {
            loadResultPage()
        }
    }

    /**
     * These getters call findViewById on every access. Nothing is cached, so they always reflect
     * the current layout.
     */
    private val multiplePageGraffitiView: ImageGraffitiView
        get() = findViewById(R.id.multiplePageGraffitiView)

    private val multiplePageImageGraffitiBtn: TextView
        get() = findViewById(R.id.multiplePageImageGraffitiBtn)

    private val graffitiMenuLin: LinearLayout
        get() = findViewById(R.id.graffitiMenuLin)

    private val multiplePageCenterLayoutLayer: ConstraintLayout
        get() = findViewById(R.id.multiplePageCenterLayoutLayer)

    private val multiplePageCenterBottomLayout: LinearLayout
        get() = findViewById(R.id.multiplePageCenterBottomLayout)

    private val multiplePageGraffitiImageTitleView: TitleView
        get() = findViewById(R.id.multiplePageGraffitiImageTitleView)

    /**
     * 初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // initTitle runs before setupViews because it calls updateRightMenu, which creates the
        // menu view that setupViews then attaches.
        super.onCreate(savedInstanceState)
        this.initTitle()
        val current = getDefaultSelectPeople()
        // For a comment reply, only the button text changes. The menu, hint, score and review
        // views are never set up.
        if (current is HomeworkCommentDataWrapper) {
            multiplePageImageGraffitiBtn.text = getString(R.string.graffiti_homework)
        } else {
            graffitiMenuLin.visibility = View.GONE
            this.setupViews()
        }

        // Previous and next buttons in graffiti mode save or upload the current edit before
        // paging; see saveAndUploadOrPickPic.
        multiplePageGraffitiView.preClickListener = {
            this.saveAndUploadOrPickPic(false)
        }
        multiplePageGraffitiView.nextClickListener = {
            this.saveAndUploadOrPickPic(true)
        }
        multiplePageGraffitiView.detailContentClickListener = {
            this.detailSheetDialogValue()?.show(supportFragmentManager, "HomeworkDetailSheetDialog")
        }
        // Edge toasts. With count 3, first == last == 2 shows the end toast and first == last == 0
        // shows the start toast. With count 1 both indices are 0, which matches the end check
        // first, so only the end toast appears.
        childFragment?.pageScrollListener = setOnScrollEdgeListener@{ first, last, count ->
            if (getDefaultSelectPeople() is HomeworkCommentDataWrapper) return@setOnScrollEdgeListener
            val lastIndex = count - 1
            if (first == lastIndex && last == lastIndex) {
                ToastUtils.show(if (isDetailModeForChildFragment()) R.string.homework_image_graffiti_scroll_toast_foot_from_detail else R.string.homework_image_graffiti_scroll_toast_foot)
            } else if (first == 0 && last == 0) {
                ToastUtils.show(R.string.homework_image_graffiti_scroll_toast_head)
            }
        }
        // Selecting the last item disables confirm. With count 5, position 4 gives lastPage =
        // true.
        childFragment?.imageSelectListener = { fragment, position, count ->
            Logger2.logInfo("选中了某一个$position")
            onSelectionChanged(fragment.people)
            lastPage = position == count - 1
            setConfirmEnabled(!lastPage)
        }
        // Disables the edit entry while the fragment reports it is loading, so editing cannot
        // start on an image that is not ready.
        childFragment?.loadingListener = {
            getMenuView().findViewById<LinearLayout>(R.id.homeworkGraffitiMenuEditLayout).isEnabled = it
        }

        multiplePageGraffitiView.setupTextInput(supportFragmentManager) {
            commentText = it
            setConfirmEnabled((commentText.isNotEmpty() || !multiplePageGraffitiView.isTypeEnabled() || graffitiMap.isEmpty().not()))
        }
        childFragment?.refreshListener = {
            refreshLayout = it
            it.apply {
                // Load-more applies only when browsing student results outside detail mode.
                // Comment replies and detail mode never page.
                setEnableLoadMore(!isDetailModeForChildFragment() && getDefaultSelectPeople() is HomeworkResult)
                setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshlayout: RefreshLayout) {
                        loadResultPage()
                    }
                })
            }
        }
        // Pages arrive here after loadResultPage asks the presenter. This observer decides whether
        // to show the page or fetch another one.
        getPresenter()?.results?.observe(this, object : Observer<HomeworkResultListResponse> {
            override fun onChanged(response: HomeworkResultListResponse?) {
                if (exiting) return
                response ?: return
                resultListResponse = response
                // Appends the whole page first, so the image check below covers every page loaded
                // so far, not only this one.
                this@HomeworkImageGraffitiActivity.results.addAll(response.resultViews)

                val find = this@HomeworkImageGraffitiActivity.results.firstOrNull {
                    it.images.isNotEmpty()
                }

                if (find != null) {
                    refreshLayout?.finishLoadMore()

                    // Only this response's results are handed to the fragment, after a 500 ms
                    // delay on the UI thread.
                    AndroidUtilities.runOnUIThread(Runnable {
                        childFragment?.addHomeworkResults(response.resultViews)
                    }, 500L)
                } else if (response.isHasMore) {
                    loadResultPage()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }
        })
        // 刷新布局处于非空闲状态时返回 true
        childFragment?.pageLockProvider = {
            refreshLayout?.state != RefreshState.None
        }
    }

    /**
     * Requests the next result page. Without a result type, paging stops and load-more is switched
     * off. The first request uses the timestamp from the intent, and later ones use the previous
     * response's lastTimestamp.
     */
    private fun loadResultPage() {
        val resultType = getResultType()
        if (resultType == null) {
            refreshLayout?.finishLoadMore()
            refreshLayout?.setEnableLoadMore(false)
        } else {
            resultListResponse.let {
                if (it == null) {
                    getPresenter()?.loadResults(homeworkIdValue(), getLastTimeStamp(), resultType)
                } else {
                    if (it.isHasMore) {
                        getPresenter()?.loadResults(homeworkIdValue(), it.lastTimestamp, resultType)
                    } else {
                        refreshLayout?.finishLoadMore()
                        refreshLayout?.setEnableLoadMore(false)
                    }
                }
            }
        }
    }

    /**
     * 显示作业批改的引导提示
     */
    private fun showCorrectingGuide() {
        // Detail mode is read-only, so the correcting guide is skipped there. Each of the four
        // guide pages can be dismissed by tapping anywhere.
        if (isDetailModeForChildFragment()) return
        com.app.hubert.guide.NewbieGuide.with(this)
            .setLabel("homework-correcting-guide")
            .alwaysShow(false)
            .addGuidePage(
                com.app.hubert.guide.model.GuidePage.newInstance()
                    .setLayoutRes(R.layout.homework_correcting_guide_1).setEverywhereCancelable(true)
            ).addGuidePage(
                com.app.hubert.guide.model.GuidePage.newInstance()
                    .setLayoutRes(R.layout.homework_correcting_guide_2).setEverywhereCancelable(true)
            ).addGuidePage(
                com.app.hubert.guide.model.GuidePage.newInstance()
                    .setLayoutRes(R.layout.homework_correcting_guide_3).setEverywhereCancelable(true)
            ).addGuidePage(
                com.app.hubert.guide.model.GuidePage.newInstance()
                    .setLayoutRes(R.layout.homework_correcting_guide_4).setEverywhereCancelable(true)
            ).show()
    }

    /**
     * 初始化视图
     */
    private fun setupViews() {
        // The hint view is added first. The review-tag, score and star views added below are laid
        // out against its id.
        multiplePageCenterLayoutLayer.addView(getHintTextView())
        // Tapping the edit entry in the menu enters graffiti mode.
        getMenuView().findViewById<LinearLayout>(R.id.homeworkGraffitiMenuEditLayout).setOnClickListener {
            showGraffiti()
        }
        multiplePageCenterBottomLayout.addView(getMenuView())
        val people = getDefaultSelectPeople()
        if (people !is HomeworkCommentDataWrapper) {
            // Mark updates from the repository refresh the score or star views for as long as the
            // activity's disposables live.
            subscribeMarkUpdates()
            multiplePageCenterLayoutLayer.addView(getReviewTagView())
            multiplePageCenterLayoutLayer.addView(getScoreView())
            multiplePageCenterLayoutLayer.addView(getStarView())
            // The guide is shown only when the screen opens on a student result.
            if (people is HomeworkResult) {
                showCorrectingGuide()
            }
        }
        // Binds the menu and review tag to the initially selected person. onSelectionChanged
        // repeats this on later selections.
        bindMenu(people)
        bindReviewTag(people)
    }

    /**
     * 订阅对于 MARK 更改的订阅事件
     */
    private fun subscribeMarkUpdates() {
        addDisposable(HomeworkRepository.getInstance().markChanges
            .subscribe(object : ValueListener.Simple<HomeworkMarkUpdateData>() {
                override fun onValue(value: HomeworkMarkUpdateData) {
                    updateResultMark(value)
                }
            })
        )
    }

    /**
     * 更新评分或星级的显示
     */
    private fun updateResultMark(people: Any?) {
        // Takes either a full result, whose mark is read, or a bare mark pushed by the repository.
        // Any other input, including null, hides both views.
        val resultMark: HomeworkResultMark? = when (people) {
            is HomeworkResult -> people.resultMark
            is HomeworkResultMark -> people
            else -> {
                getScoreView().visibility = View.GONE
                getStarView().visibility = View.GONE
                return
            }
        }
        resultMark?.let {
            when (resultMark.resultMarkType) {
                HomeworkResultMark.Type.SCORE -> {
                    getScoreView().setScoreValue(resultMark.score)
                }
                HomeworkResultMark.Type.STAR -> {
                    getStarView().setStarValue(resultMark.score)
                }
                else -> {
                    getScoreView().visibility = View.GONE
                    getStarView().visibility = View.GONE
                }
            }
            // Copies the new mark onto the currently shown person, so paging back shows the
            // updated mark. If the current result has no mark, for example a STAR 4 update on an
            // unmarked result, a new mark is created with type STAR and score 4.
            childFragment?.currentPeople()?.let { value ->
                if (value is HomeworkResult) {
                    val preResultMark = value.resultMark
                    if (preResultMark != null) {
                        preResultMark.resultMarkType = resultMark.resultMarkType
                        preResultMark.score = resultMark.score
                    } else {
                        val mark = HomeworkResultMark()
                        mark.resultMarkType = resultMark.resultMarkType
                        mark.score = resultMark.score
                        value.resultMark = mark
                    }
                }
            }
        } ?: run {
            getScoreView().visibility = View.GONE
            getStarView().visibility = View.GONE
        }
    }

    /**
     * 更新动作栏
     */
    private fun bindMenu(people: Any?) {
        // The action menu applies only to student results. For anything else it is hidden.
        if (people is HomeworkResult) {
            getMenuView().bind(homeworkIdValue(), people)
        } else {
            getMenuView().visibility = View.GONE
        }
    }

    /**
     * 绑定评语模板
     */
    private fun bindReviewTag(people: Any?) {
        // Review-tag templates are set up only for student results. Otherwise the view is hidden.
        if (people is HomeworkResult) {
            getReviewTagView().setup(people)
        } else {
            getReviewTagView().visibility = View.GONE
        }
    }

    /**
     * 初始化标题
     */
    private fun initTitle() {
        // Styles the title bar white on black with a white back arrow.
        multiplePageGraffitiImageTitleView.setTitleColor(ContextCompat.getColor(this, R.color.white))
        multiplePageGraffitiImageTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        multiplePageGraffitiImageTitleView.setBackBtnIcon(R.drawable.icon_20px_arrow_left_white_only)
        val current = getDefaultSelectPeople()
        updateRightMenu()
        current?.let {
            // The format string differs for comment replies and results. The name comes from
            // buildTitleName, truncated to five characters.
            multiplePageGraffitiImageTitleView.setTitleText(
                String.format(
                    if (it is HomeworkCommentDataWrapper) getString(R.string.graffiti_comment_title) else getString(
                        R.string.graffiti_title
                    ), buildTitleName(current)
                )
            )
        } ?: run {
            multiplePageGraffitiImageTitleView.setTitleText("")
        }
        // Confirm starts enabled. The change listener below then recomputes it with the same rule
        // as the text input.
        setConfirmEnabled(true)
        multiplePageGraffitiView.setupOnChangeListener {
            setConfirmEnabled((commentText.isNotEmpty() || !multiplePageGraffitiView.isTypeEnabled() || graffitiMap.isEmpty().not()))
        }
    }

    /**
     * Shows the next-person button only when more than one item is loaded. A null data list counts
     * as -1 and hides it. The menu is made visible again each time, since graffiti mode hides it.
     */
    private fun updateRightMenu() {
        val count = this.getDataList()?.size ?: -1
        if (count > 1) {
            multiplePageGraffitiImageTitleView.setRightTextBtnPadding(R.string.next_student_20107_2)
                .setRightTextBtn(R.string.homework_graffiti_right_top_menu_next_people, nextListener)
        } else {
            multiplePageGraffitiImageTitleView.getRightTextBtn().visibility = View.GONE
        }
        getMenuView().visibility = View.VISIBLE
    }

    /**
     * 更新标题栏
     */
    private fun updateTitleForPage(currentPage: Int, totalPage: Int) {
        // Only the last image page turns the right button into send. With 3 pages, page index 2
        // shows send and indices 0 and 1 hide the button.
        if (currentPage == totalPage - 1) {
            multiplePageGraffitiImageTitleView.getRightTextBtn().visibility = View.VISIBLE
            multiplePageGraffitiImageTitleView.setRightTextBtnPadding(R.string.submit_20107_4).setRightTextBtn(
                R.string.homework_graffiti_send,
                sendListener
            )
            setConfirmEnabled((commentText.isNotEmpty() || !multiplePageGraffitiView.isTypeEnabled() || graffitiMap.isEmpty().not()))
        } else {
            multiplePageGraffitiImageTitleView.getRightTextBtn().visibility = View.GONE
        }
    }

    /**
     * 未修改时直接切换页面，否则先保存并上传被更改的图片
     */
    private fun saveAndUploadOrPickPic(isDirectionNext: Boolean) {
        // When isTypeEnabled() is true, the page changes at once. Otherwise the edited image is
        // rendered, uploaded, and the page changes only after the upload succeeds.
        if (multiplePageGraffitiView.isTypeEnabled()) {
            navigatePage(isDirectionNext)
        } else {
            dialogHelper?.show()
            multiplePageGraffitiView.setupTextResult {
                uploadImage(it) {
                    navigatePage(isDirectionNext)
                }
            }
        }
    }

    /**
     * 上传图片
     */
    internal fun uploadImage(localFile: String?, callback: () -> Unit) {
        // The upload emits a Boolean that is ignored. The network URL is read from image.original
        // afterwards and recorded with onGraffitiSaved before the callback runs.
        val image = Image(localFile, "")
        val request = CommentRequest()
        request.images = Lists.newArrayList(image)
        addDisposable(
            Observable.create(UploadOnSubscribe(request))
                .observeOn()
                .subscribe(object : ValueListener.ValueListenerBase<Boolean>() {
                    override fun onValue(value: Boolean) {
                        val networkUrl = image.original
                        onGraffitiSaved(networkUrl)
                        dialogHelper?.dismiss()
                        callback.invoke()
                    }

                    // On failure the progress dialog closes and the callback is not invoked, so
                    // the page does not change.
                    override fun onError(e: Throwable) {
                        Logger2.logException(e)
                        dialogHelper?.dismiss()
                    }

                    override fun onComplete() {
                    }
                })
        )
    }

    /**
     * 切换页面
     *
     * @param isNext 是否是下一页
     */
    internal fun navigatePage(isNext: Boolean) {
        // Without a child fragment nothing moves. The target is not bounds-checked here:
        // updateNavButtons disables previous on the first page and next on the last.
        val currentPage = childFragment?.currentFirstVisiblePosition() ?: return
        val targetPage = if (isNext) {
            currentPage + 1
        } else {
            currentPage - 1
        }
        val totalCount = childFragment?.currentPageCount() ?: 1
        childFragment?.setCurrentFragmentPage(targetPage)
        childFragment?.currentImageAt(targetPage)?.let { image ->
            val people = childFragment?.currentPeople() ?: return
            // If the person already has an edited version of the target image, that version is
            // shown instead of the original.
            val changedImagesMap = graffitiMap[people] as? Map<Image, Image>
            val changedImage = changedImagesMap?.get(image)
            multiplePageGraffitiView.show(this, null, changedImage ?: image)
            // The proportion is 1-based. Target page 0 of 3 shows 1/3.
            getProportionView().setupProportion(targetPage + 1, totalCount)
        }
        // 更新导航按钮状态和标题
        updateNavButtons(targetPage, totalCount)
        updateTitleForPage(targetPage, totalCount)
    }

    /**更新提示文字*/
    private fun updateHint(people: Any?) {
        // The hint shows the last text sent for this person, or whatever setupHintText does with
        // null when nothing was sent.
        people ?: return
        val hintText = hintTexts[people]
        getHintTextView().setupHintText(hintText)
    }

    /**
     * 更新导航按钮状态
     */
    private fun updateNavButtons(currentPage: Int, totalCount: Int) {
        // Example with 4 pages: page 0 enables only next, page 3 enables only previous, and pages
        // 1 and 2 enable both. A single page disables both.
        if (totalCount == 1) {    //未分页
            multiplePageGraffitiView.setLeftBtnEnable(false)
            multiplePageGraffitiView.setRightBtnEnable(false)
        } else {
            if (currentPage <= 0) {//首页禁止上一页
                multiplePageGraffitiView.setLeftBtnEnable(false)
                multiplePageGraffitiView.setRightBtnEnable(true)
            } else if (currentPage >= totalCount - 1) { //末页禁止下一页
                multiplePageGraffitiView.setLeftBtnEnable(true)
                multiplePageGraffitiView.setRightBtnEnable(false)
            } else {
                multiplePageGraffitiView.setLeftBtnEnable(true)
                multiplePageGraffitiView.setRightBtnEnable(true)
            }
        }
    }

    /**
     * 当选中对象改变时，更新标题及相关视图
     */
    internal fun onSelectionChanged(o: Any?) {
        // The hint is looked up from the fragment's current person, while the other views use the
        // passed object.
        updateTitle(o)
        updateHint(childFragment?.currentPeople())
        bindMenu(o)
        updateResultMark(o)
        bindReviewTag(o)
    }

    /**
     * 更换学生的时候更新标题
     */
    private fun updateTitle(people: Any?) {
        if (people != null) {
            multiplePageGraffitiImageTitleView.setTitleText(String.format(if (people is HomeworkCommentDataWrapper) getString(R.string.graffiti_comment_title) else getString(R.string.graffiti_title), buildTitleName(people)))
        } else {
            Logger2.logInfo("更改标题:获取people为空")
        }
    }

    /**
     * Looks up the sender's display name in the result's classroom. Replies use the comment sender
     * and the parent result's classroom. After removeRoleName, names longer than five characters
     * are cut, so a seven-character name "ABCDEFG" becomes "ABCDE...". An unknown user or any
     * other type gives "".
     */
    private fun buildTitleName(people: Any?): String {
        val name = when {
            people is HomeworkResult -> people.sender.let {
                ClassroomUserFacade.get().getUserByIdAndClassroom(people.sender, people.classroomId)?.displayName
            }
            people is HomeworkCommentDataWrapper -> people.commentData.sender.let {
                ClassroomUserFacade.get().getUserByIdAndClassroom(people.commentData.sender, people.homeworkResult.classroomId)?.displayName
            }
            else -> ""
        }
        return name.let {
            StringHelper.removeRoleName(it ?: "").let {
                if (it.length > 5) {
                    "${it.substring(0, 5)}..."
                } else {
                    it
                }
            }
        }
    }

    /**
     * 发送或返回
     */
    private fun handleSendOrBack() {
        // With nothing typed or drawn and isTypeEnabled() true, sending acts as back. When
        // isTypeEnabled() is false, the rendered text result is saved as an edit first and then
        // sent.
        val typeEnable = multiplePageGraffitiView.isTypeEnabled()
        val emptyText = commentText.isEmpty()
        val emptyImg = graffitiMap.isEmpty()
        if (emptyText && emptyImg && typeEnable) {
            onBackPressedSupport()
        } else {
            if (typeEnable) {
                submitCommentForSelection()
            } else {
                dialogHelper?.show()
                multiplePageGraffitiView.setupTextResult {
                    dialogHelper?.dismiss()
                    onGraffitiSaved(it)
                    submitCommentForSelection()
                }
            }
        }
    }

    /**
     * 发送批注
     */
    private fun submitCommentForSelection() {
        // A reply is sent against its parent result with the comment id as commentedId. A student
        // result is sent against its own id with no commentedId.
        childFragment?.let {
            val people = it.currentPeople() ?: return
            if (people is HomeworkCommentDataWrapper) {
                sendComment(people, people.commentData.comment.resultId, people.commentData.comment.id)
            } else if (people is HomeworkResult) {
                sendComment(people, people.id, null)
            }
        }

    }

    /**
     * 提交批注图片和文字
     */
    private fun sendComment(people: Any, resultId: String, commentedId: String?) {
        // Only the edited versions of images, the map values, are sent. The original images in the
        // keys are not.
        val changedImages = graffitiMap[people] as? Map<Image, Image>
        val images = Lists.newArrayList<Image>()
        if (changedImages != null) {
            for (entry in changedImages.entries) {
                images.add(entry.value)
            }
        }
        val request = CommentRequest()
        request.homeworkId = homeworkIdValue()
        request.resultId = resultId
        if (!TextUtils.isEmpty(commentedId)) {
            request.commentedId = commentedId!!
        }
        request.images = images
        // Content is set only for non-empty text, so an images-only comment carries no content.
        if (commentText.isNotEmpty()) {
            request.content = commentText
        }
        addDisposable(
            HomeworkRepository.getInstance().uploadComment(request)
                .observeOn()
                .subscribe(object : ValueListener.Simple<HomeworkComment?>() {
                    override fun onValue(value: HomeworkComment?) {
                        // State is reset only when the activity is still alive and the server
                        // returned a comment. Otherwise the edits stay in place.
                        if (!isActivityDestroyed && value != null && value.comment != null) {
                            ToastUtils.show(R.string.send_success)
                            // Other screens listening on this bus key receive the new comment.
                            RxBusUtils.postEvent("EDIT_AND_COMMENT_IMAGE_HOMEWORK_COMMENT", value)
                            if (commentText.isNotEmpty()) {
                                hintTexts[people] = commentText
                            }
                            getHintTextView().setupHintText(commentText)
                            multiplePageGraffitiView.hide()
                            multiplePageGraffitiView.clearCanvas(false, null)
                            commentText = ""
                            updateRightMenu()
                            val count = this@HomeworkImageGraffitiActivity.getDataList()?.size ?: -1
                            val current = childFragment?.currentPageIndex() ?: 0
                            // Confirm is disabled when the current index is the last loaded item.
                            // With 4 items, index 3 disables it.
                            setConfirmEnabled(current != count - 1)
                            // Clearing the whole map drops the edits of every person, not only the
                            // one just sent.
                            graffitiMap.clear()
                        }
                    }

                    // On failure the edits and text are kept, so sending can be retried.
                    override fun onError(e: Throwable) {
                        ToastUtils.showText(getString(R.string.homework_image_graffiti_comment_save_error_toast_content))
                        Logger2.logException(e)
                    }
                })
        )
    }

    override fun showGraffiti() {
        super.showGraffiti()
        // INVISIBLE keeps the menu's space in the layout while graffiti mode is on.
        // updateRightMenu makes it visible again.
        getMenuView().visibility = View.INVISIBLE
        val currentPage = childFragment?.currentFirstVisiblePosition() ?: 0
        val totalPage = childFragment?.currentPageCount() ?: 1
        // A view that already has a parent cannot be added again, so the proportion view is
        // attached only on first use.
        if (getProportionView().parent == null) {
            multiplePageGraffitiView.decorView.addView(getProportionView())
        }
        getProportionView().setupProportion(currentPage + 1, totalPage)
        updateTitleForPage(currentPage, totalPage)
        updateNavButtons(
            childFragment?.currentFirstVisiblePosition() ?: 0,
            childFragment?.currentPageCount() ?: 1
        )
    }

    override fun onBackPressedSupport() {
        // Back handling comes in three steps: pausing active drawing, leaving graffiti mode when
        // nothing is pending, and asking before discarding edits. Outside graffiti mode the
        // activity closes.
        getProportionView().visibility = View.GONE
        if (multiplePageGraffitiView.visibility == View.VISIBLE) {
            if (multiplePageGraffitiView.hasGraffiti()) {
                multiplePageGraffitiView.pause()
            } else {
                val typeEnable = multiplePageGraffitiView.isTypeEnabled()
                val emptyText = TextUtils.isEmpty(commentText)
                val emptyImg = graffitiMap.isEmpty()
                if (typeEnable && emptyText && emptyImg) {
                    multiplePageGraffitiView.hide()
                    updateRightMenu()
                    val count = this.getDataList()?.size ?: -1
                    val current = childFragment?.currentPageIndex() ?: 0
                    setConfirmEnabled(current != count - 1)
                } else {
                    showExitDialog()
                }
            }
        } else {
            // The accumulated results are written back into the response object as a fresh list
            // before results is cleared. exiting stops the observer from refilling it.
            exiting = true
            resultListResponse?.let {
                it.resultViews = Lists.newArrayList(results)
            }
            results.clear()
            super.onBackPressedSupport()
        }
    }

    private fun showExitDialog() {
        // Confirming discards every pending edit and all stored hints, reloads the current images
        // and leaves graffiti mode. Cancelling only closes the dialog.
        CommonDialogService.peekInstance().createDialog(this)
            .setTitle(R.string.dialog_prompt)
            .setMessage(R.string.homework_image_graffiti_exit_edit_tips)
            .addButton(R.string.cancel, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                }
            })
            .addButton(R.string.confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                    childFragment?.refreshCurrentImages()
                    graffitiMap.clear()
                    hintTexts.clear()
                    commentText = ""
                    multiplePageGraffitiView.hide()
                    multiplePageGraffitiView.clearCanvas(false, null)
                    updateRightMenu()
                    val count = this@HomeworkImageGraffitiActivity.getDataList()?.size ?: -1
                    val current = childFragment?.currentPageIndex() ?: 0
                    setConfirmEnabled(current != count - 1)
                }
            })
            .show(this.supportFragmentManager, "ImageCropActivityBackDialog")
    }

    /**
     * 获取默认选中的对象，优先返回页面数据中与之对应的对象
     */
    override fun getDefaultSelectPeople(): Serializable? {
        // This returns the matching instance from pageData when there is one, so identity-keyed
        // maps such as hintTexts and graffitiMap find it. Results are matched by id, and replies
        // by result id plus comment id. When nothing matches, the deserialized intent object is
        // returned.
        return intent.getSerializableExtra("key_default_select_people")?.let {
            if (it is HomeworkResult) {
                getDataList()?.forEach { wrapper ->
                    val people = wrapper.people
                    if (people is HomeworkResult) {
                        if (people.id == it.id) {
                            // return@let leaves only the let block, so the matching page-data
                            // object becomes the function's result.
                            return@let people as Serializable
                        }
                    }
                }
            }

            if (it is HomeworkCommentDataWrapper) {
                getDataList()?.forEach { wrapper ->
                    val people = wrapper.people
                    if (people is HomeworkCommentDataWrapper) {
                        if (people.homeworkResult.id == it.homeworkResult.id) {
                            if (people.commentData.comment.id == it.commentData.comment.id) {
                                return@let people as Serializable
                            }
                        }
                    }
                }
            }

            it
        }
    }

    private fun isDetailModeForChildFragment(): Boolean {
        // Absent extra means not detail mode.
        return intent.getBooleanExtra("key_is_detail", false)
    }

    private fun getResultType(): HomeworkResultListRequest.Type? {
        // Null when launch was given no result type, which turns paging off in loadResultPage.
        return intent.getSerializableExtra("key_homework_result_type") as HomeworkResultListRequest.Type?
    }

    private fun getLastTimeStamp(): Long {
        // 0 when the extra is absent or was stored as null.
        return intent.getLongExtra("key_homework_last_time_stamp", 0)
    }

    private fun messageValue(): Message? {
        return messageLazy.value
    }

    private fun detailSheetDialogValue(): HomeworkDetailSheetDialog? {
        return detailSheetDialogLazy.value
    }

    private fun getScoreView(): HomeworkScoreView {
        return scoreViewLazy.value
    }

    private fun getStarView(): HomeworkStarView {
        return starViewLazy.value
    }

    private fun getPresenter(): MemberHomeworkResultPresenter? {
        return presenterLazy.value
    }

    private fun getHintTextView(): HomeworkHintTextView {
        return hintTextViewLazy.value
    }

    private fun getProportionView(): HomeworkProportionView {
        return proportionViewLazy.value
    }

    /**
     * Gives other classes in the module access to the inherited child fragment, which may be null.
     */
    internal fun getPagerFragment(): MultiplePagesChildFragment? = childFragment

    private fun getMenuView(): HomeworkMenuView {
        return menuViewLazy.value
    }

    internal fun getReviewTagView(): HomeworkReviewTagView {
        return reviewTagViewLazy.value
    }

    internal fun homeworkIdValue(): String {
        return homeworkIdLazy.value
    }

}
