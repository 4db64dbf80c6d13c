/*
 * Shows a paged list of wrong oral-calculation questions grouped by day, filtered by an all, week
 * or month tab, and lets the user select and delete them. Each page of 30 from
 * OralCalculationFacade is trimmed to the tab's count and merged with the response's per-day
 * counts into title, image and footer entries in the shared items list, which MistakesAdapter
 * displays. The loading flag lets only one request run at a time: loadPage closes it,
 * finishRefreshing reopens it, and tab switches are ignored while it is closed. In edit mode, taps
 * on titles and images change selection flags that updateSelection turns into selectedIds, and the
 * delete dialog sends either a range delete or that list of ids.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.OralCalculationFacade
import com.ixravel.logic.http.response.oralCalculation.WrongQuestionsListResponse
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion
import com.ixravel.logic.model.oralcalculation.WrongQuestion
import java.util.concurrent.CopyOnWriteArrayList
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.TakePhotoActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter.MistakesFooterItem
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter.MistakesImageItem
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter.MistakesTitleItem
import org.ixnozo.blackboard.android.ui.dialog.WrongQuestionDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * Views are looked up through requireView() on each use, so every method here must run between
 * onViewCreated and the destruction of the view; all list and selection state lives in the fields
 * below.
 */
class OralCalculateMistakesFragment : BaseFragment() {
    private var adapter: MistakesAdapter? = null
    /**
     * Question counts for the three tabs, taken from the page-1 response; they bound paging in
     * loadPage and trimming in trimResponse, and totalCount is lowered after a partial delete.
     */
    private var totalCount = 0
    private var weekCount = 0
    private var monthCount = 0
    /**
     * True while the list is in selection mode; buildItemList copies it into new titles and images
     * so later pages match the current mode.
     */
    private var editMode = false
    /**
     * Mirror of the select-all checkbox, read by buildItemList so groups added by later pages
     * start out selected.
     */
    private var selectAllChecked = false

    /**
     * Built on the first delete tap and reused for later taps.
     */
    private var deleteDialog: CommonDialog.Builder? = null

    /**
     * Adapter data shared with MistakesAdapter: each MistakesTitleItem is followed by the
     * MistakesImageItem entries of its day, with at most one MistakesFooterItem at the end. The
     * selection walks in toggleTitle, toggleImage and setQuestionsChecked depend on this order.
     */
    private val items: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList()
    /**
     * 1-based number of the next page to request; loadPage only advances it while more questions
     * are left.
     */
    private var pageIndex = 1
    /**
     * Request gate, true while idle: loadPage sets it false and finishRefreshing sets it back, and
     * both loadPage and selectTab return early while it is false.
     */
    private var loading = true

    // 1 - all 2 - week 3 - month
    private var rangeType = 1

    /**
     * Cleared once the loaded image count reaches the current tab's count, after which loadPage
     * returns early; pull-to-refresh, tab changes, onResume and the reload after emptying the list
     * set it back to true along with pageIndex 1.
     */
    private var hasMore = true

    /**
     * wrongId values of the selected images, rebuilt by updateSelection and sent with SEVERAL
     * deletes.
     */
    private val selectedIds: ArrayList<String> = ArrayList()
    /**
     * Title items gathered during a partial delete so their per-day counts can be lowered.
     */
    private val dateItems = ArrayList<MistakesTitleItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_oral_calculate_mistakes, container, false)

    /**
     * Restarts from page 1 each time the fragment resumes. If the load started by selectTab during
     * onViewCreated has not finished yet, the loading gate makes this call return without sending
     * a second request.
     */
    override fun onResume() {
        super.onResume()
        pageIndex = 1
        hasMore = true
        loadPage(rangeType)
    }

    /**
     * Views and the adapter must be set up before initTabs, because selectTab styles the tabs and
     * starts the first load, whose callback uses the adapter and the bottom bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        initTabs()
    }

    private fun initTabs() {
        selectTab(1)
    }

    private fun initViews() {
        initTitleBar()
        initAdapter()
        initEmptyButton()
        // Each tab is an included layout with its own tab_text and tab_indicator, so the label and
        // the accessibility text are set per tab.
        val tabAll = requireView().findViewById<View>(R.id.tab_all)
        if (tabAll != null) {
            val tabText = tabAll.findViewById<TextView>(R.id.tab_text)
            tabText.text = getString(com.ixravel.baseres.R.string.oral_time_all)
            tabAll.contentDescription = getString(com.ixravel.baseres.R.string.all_20114_1)
        }
        val tabWeek = requireView().findViewById<View>(R.id.tab_week)
        if (tabWeek != null) {
            val tabText = tabWeek.findViewById<TextView>(R.id.tab_text)
            tabText.text = getString(com.ixravel.baseres.R.string.oral_this_week)
            tabWeek.contentDescription = getString(com.ixravel.baseres.R.string.week_20114_2)
        }
        val tabMonth = requireView().findViewById<View>(R.id.tab_month)
        if (tabMonth != null) {
            val tabText = tabMonth.findViewById<TextView>(R.id.tab_text)
            if (tabText != null) {
                tabText.text = getString(com.ixravel.baseres.R.string.oral_this_month)
            }
            tabMonth.contentDescription = getString(com.ixravel.baseres.R.string.month_20114_3)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setBackgroundColor(SkinResources.getInstance().getColor2(com.ixravel.baseres.R.color.home_bg_color))
    }

    /**
     * The right text button switches edit mode on or off by comparing its current label with the
     * tidy string; it starts hidden and showEmptyState makes it visible once the list has content.
     */
    private fun initTitleBar() {
        requireView().findViewById<TitleView>(R.id.title_view).setTitleText(com.ixravel.baseres.R.string.oral_mistakes_title)
        requireView().findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(Consumer { activity?.finish() })
        requireView().findViewById<TitleView>(R.id.title_view).getBackBtn().contentDescription =
            getString(com.ixravel.baseres.R.string.back_20114_4)
        requireView().findViewById<TitleView>(R.id.title_view).getRightTextBtn().text = getString(com.ixravel.baseres.R.string.tidy)
        requireView().findViewById<TitleView>(R.id.title_view).getRightTextBtn()
            .setTextColor(SkinResources.getInstance().getColor2(com.ixravel.baseres.R.color.com_title_color))
        requireView().findViewById<TitleView>(R.id.title_view).setRightTextBtnPadding(com.ixravel.baseres.R.string.arrange_20114_5)
            .getRightTextBtn().setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    // enterEditMode relabels the button to cancel, so the next tap takes the else
                    // branch and refreshList restores the tidy label.
                    if (requireView().findViewById<TitleView>(R.id.title_view).getRightTextBtn().text ==
                        getString(com.ixravel.baseres.R.string.tidy)
                    ) {
                        requireView().findViewById<TitleView>(R.id.title_view)
                            .setRightTextBtnPadding(com.ixravel.baseres.R.string.cancel_20114_7)
                        enterEditMode()
                    } else {
                        requireView().findViewById<TitleView>(R.id.title_view)
                            .setRightTextBtnPadding(com.ixravel.baseres.R.string.arrange_20114_5)
                        refreshList()
                    }
                }
            })
        requireView().findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.GONE
    }

    /**
     * Switches to selection mode: pull-to-refresh is turned off, every image is expanded and
     * deselected, every title gets checked set to true (the same flag buildItemList sets from
     * editMode), and the bottom bar swaps the photo button for select-all and a delete button
     * showing zero.
     */
    private fun enterEditMode() {
        editMode = true
        requireView().findViewById<TitleView>(R.id.title_view).setRightTextBtn(getString(com.ixravel.baseres.R.string.cancel))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        for (obj in items) {
            if (obj is MistakesImageItem) {
                obj.setExpanded(true)
                obj.setSelected(false)
            } else if (obj is MistakesTitleItem) {
                obj.setChecked(true)
                obj.setCollapsed(false)
            }
        }
        adapter?.notifyDataSetChanged()
        requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked = false
        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_select_all).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_take_photo).visibility = View.GONE
        updateDeleteButton(0)
    }

    /**
     * Leaves selection mode and undoes what enterEditMode set, clearing every image selection and
     * title state; showEmptyState also calls it for each loaded page while not in edit mode.
     */
    private fun refreshList() {
        editMode = false
        requireView().findViewById<TitleView>(R.id.title_view).setRightTextBtn(getString(com.ixravel.baseres.R.string.tidy))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
        for (obj in items) {
            if (obj is MistakesImageItem) {
                obj.setExpanded(false)
                obj.setSelected(false)
            } else if (obj is MistakesTitleItem) {
                obj.setChecked(false)
                obj.setCollapsed(false)
            }
        }
        adapter?.notifyDataSetChanged()
        requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked = false
        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_select_all).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_take_photo).visibility = View.VISIBLE
        updateDeleteButton(0)
    }

    /**
     * Image taps change selection in edit mode and otherwise open a preview; title taps only act
     * in edit mode.
     */
    private fun initAdapter() {
        adapter = MistakesAdapter(items)

        adapter?.setOnImageClick { image, pos ->
            if (editMode) {
                toggleImage(image, pos)
            } else {
                // The preview dialog takes OralCalculationQuestion items, so the WrongQuestion
                // position, size and answers are copied into one flagged as a wrong answer, shown
                // alone at index 0.
                val questionItem = OralCalculationQuestion()
                val wrongQuestion = image.getQuestion()
                if (wrongQuestion != null) {
                    questionItem.questionHeight = wrongQuestion.questionHeight
                    questionItem.questionWidth = wrongQuestion.questionWidth
                    questionItem.leftX = wrongQuestion.leftX
                    questionItem.topY = wrongQuestion.topY
                    questionItem.questionContext = wrongQuestion.questionContext
                    questionItem.rightAnswer = wrongQuestion.rightAnswer
                    questionItem.answerResult = OralCalculationQuestion.AnswerResult.WRONG
                }
                val questionDialogItems = ArrayList<OralCalculationQuestion>()
                questionDialogItems.add(questionItem)
                val imageUrl = image.getQuestion()?.imgUrl
                // No dialog opens when the question or its image URL is missing, or when the
                // fragment has no fragment manager.
                if (imageUrl != null) {
                    fragmentManager?.let {
                        val dialog = WrongQuestionDialog.newInstance(imageUrl, questionDialogItems, 0)
                        dialog.show(it, "WrongQuestionDialog")
                    }
                }
            }
        }

        adapter?.setOnTitleClick { item: MistakesTitleItem, pos: Int ->
            if (editMode) {
                toggleTitle(item, pos)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun initListeners() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            // Pull-to-refresh restarts paging from page 1 for the current tab; load-more reuses
            // pageIndex, which the previous successful load already advanced.
            override fun onRefresh(it: RefreshLayout) {
                pageIndex = 1
                hasMore = true
                loadPage(rangeType)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadPage(rangeType)
            }
        })
        // Tapping the tab that is already selected does nothing, so the list is not reloaded.
        requireView().findViewById<View>(R.id.tab_all).setOnClickListener(View.OnClickListener {
            EventDispatcher.onViewClick(it)
            if (rangeType == 1) return@OnClickListener
            selectTab(1)
        })

        requireView().findViewById<View>(R.id.tab_week).setOnClickListener(View.OnClickListener {
            EventDispatcher.onViewClick(it)
            if (rangeType == 2) return@OnClickListener
            selectTab(2)
        })

        requireView().findViewById<View>(R.id.tab_month).setOnClickListener(View.OnClickListener {
            EventDispatcher.onViewClick(it)
            if (rangeType == 3) return@OnClickListener
            selectTab(3)
        })

        requireView().findViewById<TextView>(R.id.tv_take_photo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                TakePhotoActivity.start(context, "")
            }
        })

        // Select-all flips the checkbox and applies its new state to every loaded image and title.
        // When it turns on, the delete button shows the server count for the current tab rather
        // than the loaded count: with monthCount 42 and 30 images loaded it shows 42. When it
        // turns off, updateSelection recounts and finds zero selected, since every image was just
        // deselected.
        requireView().findViewById<LinearLayout>(R.id.ll_select_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                requireView().findViewById<CheckBox>(R.id.vb_select_all)
                    .setChecked(!requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked)
                selectAllChecked = requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked
                for (obj in items) {
                    if (obj is MistakesImageItem) {
                        obj.setExpanded(true)
                        obj.setSelected(requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked)
                        obj.setMarked(requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked)
                    } else if (obj is MistakesTitleItem) {
                        obj.setChecked(true)
                        obj.setCollapsed(requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked)
                    }
                }
                adapter?.notifyDataSetChanged()
                if (!selectAllChecked) {
                    updateSelection()
                } else when (rangeType) {
                    1 -> updateDeleteButton(totalCount)
                    2 -> updateDeleteButton(weekCount)
                    3 -> updateDeleteButton(monthCount)
                    else -> {}
                }
            }
        })

        // The confirm button runs onDeleteClicked before dismissing; the cancel button only
        // dismisses.
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                if (deleteDialog == null) {
                    deleteDialog = CommonDialogService.peekInstance().createDialog(requireActivity())
                        .setTitle(com.ixravel.baseres.R.string.dialog_prompt)
                        .setMessage(com.ixravel.baseres.R.string.oral_delete_alert)
                        .addButton(
                            com.ixravel.baseres.R.string.dialog_cancel,
                            object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    deleteDialog?.dismiss()
                                }
                            },
                            com.ixravel.baseres.R.string.cancel_20114_11
                        )
                        .addButton(
                            com.ixravel.baseres.R.string.confirm,
                            object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    onDeleteClicked()
                                    deleteDialog?.dismiss()
                                }
                            },
                            com.ixravel.baseres.R.string.confirm_20114_12
                        )
                }
                deleteDialog?.show(activity!!.supportFragmentManager, "WrongDeleteDialog")
            }
        })
    }

    /**
     * Switches tab and reloads from page 1. It returns early while a request is in flight, so a
     * tab tap during loading is dropped; selection does not carry across tabs, so select-all and
     * the delete count are reset, and pull-to-refresh stays off in edit mode.
     */
    private fun selectTab(rtype: Int) {
        if (!loading) return
        requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked = false
        selectAllChecked = false
        updateDeleteButton(0)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(!editMode)
        rangeType = rtype
        styleTab(requireView().findViewById<View>(R.id.tab_all), rangeType == 1)
        styleTab(requireView().findViewById<View>(R.id.tab_week), rangeType == 2)
        styleTab(requireView().findViewById<View>(R.id.tab_month), rangeType == 3)
        pageIndex = 1
        hasMore = true
        loadPage(rangeType)
    }

    /**
     * Only called for page 1, so the three counts stay fixed while later pages load.
     */
    private fun updateCountsFrom(result: WrongQuestionsListResponse) {
        totalCount = result.total
        weekCount = result.weekCnt
        monthCount = result.monthCnt
    }

    /**
     * Requests pageIndex with a page size of 30 and appends the merged items. The request carries
     * no range; range is captured to discard a response that arrives after the tab changed, and to
     * trim the page and decide hasMore.
     */
    private fun loadPage(range: Int) {
        if (!loading) return
        if (!hasMore) return
        loading = false
        // Page 1 is cleared at once so the previous rows vanish while the request runs.
        if (pageIndex == 1) {
            items.clear()
            adapter?.notifyDataSetChanged()
        }
        addDisposable(
            OralCalculationFacade.getInstance().loadWrongQuestionList(pageIndex, 30)
                .subscribe(object : ValueListener<WrongQuestionsListResponse?> {
                    override fun onValue(result: WrongQuestionsListResponse?) {
                        if (result == null) return

                        // The response belongs to a tab that is no longer selected: it is
                        // discarded, but the gate still has to be reopened.
                        if (range != rangeType) {
                            finishRefreshing()
                            return
                        }
                        // Page 1 replaces the list and supplies the tab counts used below and by
                        // trimResponse.
                        if (pageIndex == 1) {
                            updateCountsFrom(result)
                            items.clear()
                        }
                        val newItems = buildItemList(result)
                        items.addAll(newItems)
                        adapter?.notifyDataSetChanged()
                        // With select-all on, the delete button keeps the range count set by the
                        // select-all handler instead of the loaded count.
                        if (!requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked) {
                            updateSelection()
                        }

                        // The empty view only appears when page 1 itself yields nothing; an empty
                        // later page leaves the list as it is.
                        showEmptyState(pageIndex == 1 && items.size == 0)

                        // Paging stops once loaded images reach the tab's count. With weekCount
                        // 45: page 1 loads 30, so hasMore stays true and pageIndex becomes 2; page
                        // 2 is trimmed to 15, giving 45, which is not below 45, so paging stops.
                        when (range) {
                            1 -> hasMore = countQuestionItems() < totalCount
                            2 -> hasMore = countQuestionItems() < weekCount
                            3 -> hasMore = countQuestionItems() < monthCount
                            else -> {}
                        }
                        if (hasMore) {
                            pageIndex++
                        }
                        finishRefreshing()
                    }

                    // On failure pageIndex and hasMore are left unchanged, so the next refresh or
                    // load-more asks for the same page again.
                    override fun onError(e: Throwable) {
                        finishRefreshing()
                        ToastHelper.show(com.ixravel.baseres.R.string.common_load_fail)
                    }

                    override fun onComplete() {
                        finishRefreshing()
                    }
                })
        )
    }

    /**
     * Counts only question images, so titles and the footer do not affect paging or trimming.
     */
    private fun countQuestionItems(): Int {
        var count = 0
        for (i in items) {
            if (i is MistakesImageItem) {
                count++
            }
        }
        return count
    }

    /**
     * Must run when each request finishes: it reopens the loading gate, and without it no tab
     * switch or later page could load. Load-more is enabled only while hasMore is true.
     */
    private fun finishRefreshing() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(hasMore)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        loading = true
    }

    /**
     * Cuts a page so the week and month tabs never hold more images than their counts, since the
     * request has no range of its own. With monthCount 35 and 30 already loaded, a 30-question
     * page is cut to its first 5; when the count is zero or already reached, the page is emptied.
     * The all tab keeps the page as returned.
     */
    private fun trimResponse(result: WrongQuestionsListResponse) {
        val loadedCount = countQuestionItems()
        when (rangeType) {
            2 -> {
                if (weekCount <= 0 || loadedCount >= weekCount) {
                    result.list.clear()
                } else {
                    val questionCount = weekCount - loadedCount
                    if (questionCount < result.list.size) {
                        result.list = result.list.subList(0, questionCount)
                    }
                }
            }

            3 -> {
                if (monthCount <= 0 || loadedCount >= monthCount) {
                    result.list.clear()
                } else {
                    val questionCount = monthCount - loadedCount
                    if (questionCount < result.list.size) {
                        result.list = result.list.subList(0, questionCount)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Turns one trimmed page into adapter items by walking the questions and the per-day counts in
     * step, emitting a title when a day starts, an image per question and a footer after the last
     * question. Example: questions on days A, A, B with counts A:2 and B:1 give title A, image,
     * image (hidden), title B, image, footer.
     */
    private fun buildItemList(result: WrongQuestionsListResponse): ArrayList<Any> {
        trimResponse(result)
        val newItems = ArrayList<Any>()
        // Nothing is built when any part is empty, which also leaves an existing footer in place.
        if (result.total == 0 || result.list.size == 0 || result.cntByDays.size == 0) {
            return newItems
        }
        // The footer of the previous page is removed so the new items can join the group above it.
        if (items.size > 0) {
            val lastItem = items[items.size - 1]
            if (lastItem is MistakesFooterItem) {
                items.remove(lastItem)
            }
        }

        // When the list already ends with an image, its day and marked flag decide whether the
        // first new question continues that group and takes on its selection.
        var lastDate: Long = 0
        var lastSelected = false
        var lastQuestion: MistakesImageItem? = null
        if (items.size > 0) {
            val lastItem = items[items.size - 1]
            if (lastItem is MistakesImageItem) {
                lastQuestion = lastItem
                lastDate = lastQuestion.getQuestion()?.timestamp ?: 0
                lastSelected = lastQuestion.isMarked()
            }
        }

        // 新的日期分组
        var newGroup = true
        // A different day closes the previous group, so its last image gets the hidden flag, the
        // same flag markLastInGroup sets after deletes.
        if (lastDate > 0) {
            newGroup = !DateUtils.isSameDayInMillis(lastDate, result.list[0].timestamp)
            if (newGroup && lastQuestion != null) {
                lastQuestion.setHidden(true)
            }
        }
        var t = 0
        var x = 0
        // The merge only moves forward through both lists, so it places questions correctly only
        // when they share the day order of cntByDays; a question whose day matches no remaining
        // count entry is never added, because the loop ends once x runs out.
        while (t < result.list.size && x < result.cntByDays.size) {
            val question = result.list[t]
            val titleItem = result.cntByDays[x]
            if (DateUtils.isSameDayInMillis(titleItem.date, question.timestamp)) {
                if (newGroup) {
                    val title = MistakesTitleItem()
                    title.setTimestamp(result.cntByDays[x].date)
                    title.setCount(result.cntByDays[x].cnt)
                    // New titles and images take the current edit and select-all state, so a page
                    // loaded during selection matches the rows above it.
                    title.setChecked(editMode)
                    title.setCollapsed(selectAllChecked)
                    // Images in this group follow the title's state; images that continue a group
                    // from the previous page keep that group's marked flag instead.
                    lastSelected = title.isCollapsed
                    newItems.add(title)
                    newGroup = false
                }
                val imgItem = MistakesImageItem()
                imgItem.setQuestion(question)
                imgItem.setExpanded(editMode)
                imgItem.setMarked(lastSelected)
                imgItem.setSelected(lastSelected)
                newItems.add(imgItem)
                t++
                if (t == result.list.size) {
                    newItems.add(MistakesFooterItem())
                }
            } else {
                // question belongs to a later day: close the current group and move to the next date
                if (newItems.isNotEmpty()) {
                    val lastQuestionItem = newItems[newItems.size - 1]
                    if (lastQuestionItem is MistakesImageItem) {
                        lastQuestionItem.setHidden(true)
                    }
                }
                newGroup = true
                x++
            }
        }
        return newItems
    }

    /**
     * Lowers by one the count of every collected title on the same day as time; two deletes on a
     * day whose title showed 3 leave 1.
     */
    private fun decrementDateCount(time: Long) {
        for (e in dateItems) {
            if (DateUtils.isSameDayInMillis(e.getTimestamp(), time)) {
                e.setCount(e.getCount() - 1)
            }
        }
    }

    /**
     * Flips the title's collapsed flag, which this code uses as the group's selected state, copies
     * it into the selected and marked flags of each image up to the next non-image item, then
     * recounts.
     */
    private fun toggleTitle(title: MistakesTitleItem, pos: Int) {
        title.setCollapsed(!title.isCollapsed)
        var t = pos + 1
        while (t < items.size) {
            val next = items[t]
            if (next is MistakesImageItem) {
                next.setSelected(title.isCollapsed)
                next.setMarked(title.isCollapsed)
            } else {
                // skip next group data
                break
            }
            t++
        }
        adapter?.notifyDataSetChanged()
        updateSelection()
    }

    /**
     * Flips one image. Selecting checks the images before it in the group; if those are all
     * selected it finds the title, checks the images after it, and sets the title to whether the
     * whole group is selected, marking the group's images to match. Deselecting walks back to the
     * title and clears it, because the group can no longer be fully selected.
     */
    private fun toggleImage(image: MistakesImageItem, pos: Int) {
        image.setSelected(!image.isSelected)
        var pTitle: MistakesTitleItem? = null
        // 点击从选状态到选状态,判断之前的数据是不是全选了
        if (image.isSelected) {
            var isFullySelect = true
            // 之前的数据是否选中
            isFullySelect = isFullSelect(pos, isFullySelect)

            // 之前的数据全部选中,则找到所在分组的header
            var titlePos = pos
            if (isFullySelect) {
                var t = pos - 1
                while (t >= 0) {
                    val title = items[t]
                    if (title is MistakesTitleItem) {
                        pTitle = title
                        titlePos = t
                        break
                    }
                    t--
                }
            }

            // 后面的数据是否选中
            isFullySelect = isImageFullSelect(pos, isFullySelect)

            // header跟随整组的选中状态
            if (pTitle != null) {
                pTitle.setCollapsed(isFullySelect)
                setQuestionsChecked(pTitle.isCollapsed, titlePos)
            }
        } else {
            // Walks back to this image's title so it can be cleared. The loop stops at index 0.
            var t = pos
            while (t > 0 && t < items.size) {
                t--
                val `object` = items[t]
                if (`object` is MistakesTitleItem) {
                    pTitle = `object`
                    break
                }
            }
            if (pTitle != null) {
                pTitle.setCollapsed(false)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelection()
    }

    /**
     * Returns false when any image after pos, up to the next title, is not selected; otherwise
     * returns the value passed in, so a false from the backward check is kept.
     */
    private fun isImageFullSelect(pos: Int, isFullySelect: Boolean): Boolean {
        var isFullySelect1 = isFullySelect
        var t = pos + 1
        while (t < items.size) {
            val next = items[t]
            if (next is MistakesImageItem) {
                if (!next.isSelected) {
                    isFullySelect1 = false
                    break
                }
            } else if (next is MistakesTitleItem) {
                break
            }
            t++
        }
        return isFullySelect1
    }

    /**
     * Backward counterpart of isImageFullSelect: scans from pos - 1 down to the group's title and
     * returns false at the first unselected image, otherwise the value passed in.
     */
    private fun isFullSelect(pos: Int, isColor: Boolean): Boolean {
        var color = isColor
        var t = pos - 1
        while (t >= 0) {
            val next = items[t]
            if (next is MistakesImageItem) {
                if (!next.isSelected) {
                    color = false
                    break
                }
            } else if (next is MistakesTitleItem) {
                break
            }
            t--
        }
        return color
    }

    /**
     * Sets only the marked flag on the images after the title at pos, stopping at the first
     * non-image item; selected is left unchanged.
     */
    private fun setQuestionsChecked(checked: Boolean, pos: Int) {
        var t = pos + 1
        while (t < items.size) {
            val next = items[t]
            if (next is MistakesImageItem) {
                next.setMarked(checked)
            } else {
                break
            }
            t++
        }
    }

    /**
     * Rebuilds selectedIds from the selected images, skipping those without a wrongId, then ticks
     * select-all only when the number selected equals totalCount. With totalCount 5 and all 5
     * loaded images selected it ticks; on the week and month tabs the number is still compared
     * with totalCount.
     */
    private fun updateSelection() {
        selectedIds.clear()
        for (obj in items) {
            if (obj is MistakesImageItem) {
                val questionId = obj.getQuestion()?.wrongId ?: ""
                if (obj.isSelected) {
                    if (questionId.isNotEmpty()) {
                        selectedIds.add(questionId)
                    }
                }
            }
        }
        requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked = selectedIds.size == totalCount
        updateDeleteButton(selectedIds.size)
    }

    /**
     * The delete button is enabled only for a count above zero.
     */
    private fun updateDeleteButton(count: Int) {
        requireView().findViewById<TextView>(R.id.tv_delete)
            .text = getString(com.ixravel.baseres.R.string.oral_delete_count, count)
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = count > 0
    }

    /**
     * The selected tab gets the title colour, 18sp bold text and a visible indicator; the others
     * get 16sp normal text and an invisible indicator that still keeps its space.
     */
    private fun styleTab(tab: View, selected: Boolean) {
        val text = tab.findViewById<TextView>(R.id.tab_text)
        val indicator: View = tab.findViewById(R.id.tab_indicator)
        if (selected) {
            text.setTextColor(SkinResources.getInstance().getColor2(com.ixravel.baseres.R.color.com_title_color))
            text.textSize = 18f
            text.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            indicator.visibility = View.VISIBLE
        } else {
            text.setTextColor(SkinResources.getInstance().getColor2(com.ixravel.baseres.R.color.com_button_neighbor_color))
            text.textSize = 16f
            text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            indicator.visibility = View.INVISIBLE
        }
    }

    /**
     * A ticked select-all sends the tab's DeleteRange, matching the range count the delete button
     * showed; otherwise the selected ids go out as SEVERAL, and with nothing selected only a toast
     * appears.
     */
    private fun onDeleteClicked() {
        // if select all then use delete range
        if (requireView().findViewById<CheckBox>(R.id.vb_select_all).isChecked) {
            when (rangeType) {
                1 -> deleteQuestions(WrongQuestion.DeleteRange.ALL)
                2 -> deleteQuestions(WrongQuestion.DeleteRange.WEEKLY)
                3 -> deleteQuestions(WrongQuestion.DeleteRange.MONTHLY)
                else -> {}
            }
        } else if (selectedIds.size > 0) {
            deleteQuestions(WrongQuestion.DeleteRange.SEVERAL)
        } else {
            ToastHelper.show(com.ixravel.baseres.R.string.oral_no_delete_alert)
        }
    }

    /**
     * On success, a range delete leaves edit mode and shows the empty view. A SEVERAL delete
     * rebuilds the list locally: it drops selected images and titles whose whole group was
     * selected, lowers the day counts of the titles, and marks the new group ends.
     */
    private fun deleteQuestions(range: WrongQuestion.DeleteRange) {
        addDisposable(
            OralCalculationFacade.getInstance().deleteWrongQuestions(range, selectedIds)
                .subscribe(object : ValueListener<Int?> {
                    override fun onValue(result: Int?) {
                        if (range != WrongQuestion.DeleteRange.SEVERAL) {
                            refreshList()
                            items.clear()
                            adapter?.notifyDataSetChanged()
                            showEmptyState(true)
                        } else {
                            dateItems.clear()
                            val newList = ArrayList<Any>()
                            for (obj in items) {
                                if (obj is MistakesTitleItem) {
                                    if (!obj.isCollapsed) {
                                        newList.add(obj)
                                    }
                                    dateItems.add(obj)
                                } else if (obj is MistakesImageItem) {
                                    if (!obj.isSelected) {
                                        // Hidden flags are cleared on kept images and set again by
                                        // markLastInGroup, since group ends move when images are
                                        // removed; footer items are not copied into the new list.
                                        obj.setHidden(false)
                                        newList.add(obj)
                                    }
                                }
                            }
                            // Runs while items still holds the deleted images, because their days
                            // are read from them; after the replacement below they could no longer
                            // be found.
                            removeFromDates()
                            items.clear()
                            items.addAll(newList)
                            markLastInGroup()
                            adapter?.notifyDataSetChanged()

                            // nothing left in the list, so reload from the first page
                            if (items.isEmpty()) {
                                pageIndex = 1
                                hasMore = true
                                loadPage(rangeType)
                            }

                            // totalCount is lowered by the number of questions just deleted.
                            totalCount -= selectedIds.size
                            updateDeleteButton(0)
                        }
                        ToastHelper.show(com.ixravel.baseres.R.string.common_delete_success)
                    }

                    override fun onError(e: Throwable) {
                        ToastHelper.show(com.ixravel.baseres.R.string.common_delete_failure)
                    }

                    override fun onComplete() {}
                })
        )
    }

    /**
     * For each deleted id, finds the image with that wrongId and a positive timestamp and lowers
     * the count of its day's title; the work grows with selected ids times list length.
     */
    private fun removeFromDates() {
        for (id in selectedIds) {
            for (obj in items) {
                if (obj is MistakesImageItem) {
                    val imageId = obj.getQuestion()?.wrongId ?: ""
                    val date = obj.getQuestion()?.timestamp ?: 0L
                    if (imageId == id && StringUtils.isNotEmpty(imageId) && date > 0) {
                        decrementDateCount(date)
                    }
                }
            }
        }
    }

    // Mark the last question image in each group with hidden line
    private fun markLastInGroup() {
        // Stops one before the end because each step also reads the next item, so the last image
        // of the list is never changed here.
        var i = 0
        while (i < items.size - 1) {
            val `object` = items[i]
            val nextObject = items[i + 1]
            if (`object` is MistakesImageItem && nextObject is MistakesTitleItem) {
                `object`.setHidden(true)
            }
            i++
        }
    }

    /**
     * The empty view's button opens the same photo screen as the bottom photo button.
     */
    private fun initEmptyButton() {
        requireView().findViewById<TextView>(R.id.empty_btn_event).text = getString(com.ixravel.baseres.R.string.oral_take_photo_to_collect)
        requireView().findViewById<TextView>(R.id.empty_btn_event).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)
                TakePhotoActivity.start(context, "")
            }
        })
    }

    /**
     * Shows or hides the empty view and the bottom bar, and keeps the edit controls in line with
     * editMode.
     */
    private fun showEmptyState(show: Boolean) {
        if (show) {
            requireView().findViewById<ScrollView>(R.id.blank_fill_view).visibility = View.VISIBLE
            when (rangeType) {
                1 -> requireView().findViewById<TextView>(R.id.tv_empty_content).setText(com.ixravel.baseres.R.string.oral_wrong_empty_all)
                2 -> requireView().findViewById<TextView>(R.id.tv_empty_content).setText(com.ixravel.baseres.R.string.oral_wrong_empty_week)
                3 -> requireView().findViewById<TextView>(R.id.tv_empty_content).setText(com.ixravel.baseres.R.string.oral_wrong_empty_month)
                else -> {}
            }
            requireView().findViewById<View>(R.id.bottom_line).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
            // refreshList clears editMode, so it is set back; when a later page is non-empty, the
            // else branch below sees editMode and restores the edit controls.
            if (editMode) {
                refreshList()
                editMode = true
            }
            requireView().findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.GONE
        } else {
            requireView().findViewById<ScrollView>(R.id.blank_fill_view).visibility = View.GONE
            requireView().findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            // A visible delete button means edit mode is already laid out, so enterEditMode is not
            // repeated and selections survive appended pages.
            if (editMode) {
                if (requireView().findViewById<TextView>(R.id.tv_delete).visibility != View.VISIBLE) enterEditMode()
            } else refreshList()
            requireView().findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fragment with no arguments.
     */
    companion object factory {
        fun create(): OralCalculateMistakesFragment {
            return OralCalculateMistakesFragment()
        }
    }
}
