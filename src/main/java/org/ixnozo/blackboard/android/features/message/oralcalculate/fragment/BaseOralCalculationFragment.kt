/*
 * Abstract base screen for one oral-calculation message: it reads the Message from the fragment
 * arguments, shows its category as the title, and asks an ExerciseResultPresenter to load the
 * exercise by message id. The result returns through onOralCalculationLoaded, which stores it on
 * the message, calls the onDataChanged hook and binds the RecyclerView adapter. initListeners
 * closes the host activity when the message is removed and swaps the title-bar text as the app bar
 * collapses or returns to idle. Subclasses supply the app bar, refresh layout and title view, and
 * may override onRefresh and onDataChanged.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.OralCalculation
import com.ixravel.logic.present.MessageFilter
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.Date
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.OralCalculateMessageAdapter
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.OralCalculationResultView
import org.ixnozo.blackboard.android.features.message.oralcalculate.presenter.ExerciseResultPresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.helper.AppBarStateHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * 口算基础详情界面
 */
abstract class BaseOralCalculationFragment : MvpFragment(), OralCalculationResultView {

    protected lateinit var message: Message
    /**
     * Assigned only in createPresenter; loadDetail dereferences it, so createPresenter must run
     * before onViewCreated.
     */
    protected lateinit var oralCalculationDetailPresenter: ExerciseResultPresenter
    /**
     * Filled in loadDetail and shown again when the app bar returns to IDLE.
     */
    private var categoryName = ""
    private val adapter = OralCalculateMessageAdapter()
    protected val helper = MessageActionHelper()
    /**
     * Last state reported by AppBarStateHelper, starting at IDLE, so title animations run only on
     * a change of state.
     */
    private var state = "IDLE"
    protected val delegate = NoticeDelegate()


    override fun createPresenter(): ExerciseResultPresenter  {
        oralCalculationDetailPresenter = ExerciseResultPresenter(this)
        return oralCalculationDetailPresenter
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A Message under the key "message" is required; if it is missing, the cast of null
        // throws.
        message = arguments?.getSerializable("message") as Message
        // message is assigned first because both loadDetail and initListeners read it.
        loadDetail()
        initListeners()
    }

    open fun initListeners() {
        addDisposable(
            MessageFacade.getInstance()
                .observeMessageChanges()
                .subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {

                    override fun onValue(filter: MessageFilter?) {
                        val activity: FragmentActivity? = activity
                        // Once the activity is gone or finishing, change events are ignored.
                        if(activity == null || activity.isFinishing)
                            return
                        // The message this page shows was removed, so the hosting activity is
                        // closed.
                        if (MessageListLoader.containsId(filter, message.id))
                            this@BaseOralCalculationFragment.activity?.finish()
                    }
                }))

        getTitleView().showBackBtn().setBackBtnOnClick(Consumer<View> { hostActivity?.finish() })
        getTitleView().setRightIconBtn(R.drawable.icon_20px_more) {
            showListSheet()
        }
        getRefreshList().addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val newState = AppBarStateHelper.resolveState(appBarLayout, verticalOffset)
            // Example: when the app bar goes from IDLE to COLLAPSED, the left title shows
            // resolveTitle(message) and animates once; later COLLAPSED offsets repeat nothing.
            // Going from COLLAPSED back to IDLE restores the category title, but going from
            // EXPANDED to IDLE does not. Any other state only updates the stored state.
            when (newState) {
                "COLLAPSED" -> {
                    if (newState != state) {
                        getTitleView().setLeftTitleText(resolveTitle(message))
                        getTitleView().setLeftTitleTextAnimate()
                    }
                }
                "IDLE" -> {
                    // 当state为展开状态时，跳过抖动动画
                    if (newState != state && state != "EXPANDED") {
                        getTitleView().setTitleText(categoryName)
                        getTitleView().setTitleTextAnimate()
                    }
                }
            }
            // Recorded after every offset callback so the next callback can detect a transition.
            state = newState
        })
    }

    private fun showListSheet() {
        // A local copy is captured by the click listener below.
        val message = message
        // The menu entries are strings, and the clicked string goes back to performMenuAction
        // unchanged.
        val list = helper.getMenuActions(message)
        val fragment = ListBottomSheetDialogFragment.newInstance(ArrayList(list), message)
        fragment.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                // 菜单项点击回调
                helper.performMenuAction(hostActivity!!, message, bean)
                // The sheet closes only after the chosen action has been performed.
                fragment.dismiss()
            }
        })
        fragment.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    private fun resolveTitle(message: Message): String {
        val messageTitle = message.messageTitle
        // A null, empty or whitespace-only title falls back to the oral_calculation_title
        // resource, formatted with createTime as month and day; createTime is read as epoch
        // milliseconds by Date.
        return if (messageTitle.isNullOrBlank()) getString(R.string.oral_calculation_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat)) else messageTitle
    }


    open fun loadDetail() {
        categoryName = message.category.getName()
        getTitleView().setTitleText(categoryName)
        getTitleView().showBackBtn().setBackBtnOnClick(Consumer<View> { hostActivity?.finish() })

        initRefresh()
        // The answer arrives asynchronously through onOralCalculationLoaded.
        oralCalculationDetailPresenter!!.loadExercise(message.id)
    }

    /**
     * Must return the AppBarLayout whose offsets drive the title changes.
     */
    abstract fun getRefreshList(): AppBarLayout

    abstract fun getRefreshLayout(): SmartRefreshLayout

    abstract fun getTitleView(): TitleView

    private fun initRefresh() {
        // Only pull-to-refresh is enabled, and it calls the onRefresh hook.
        getRefreshLayout().setEnableLoadMore(false)
        getRefreshLayout().setOnRefreshListener(OnRefreshListener { onRefresh() })
    }

    /**
     * Empty by default, so pulling to refresh does nothing unless a subclass overrides this.
     */
    open fun onRefresh() {

    }


    override fun onOralCalculationLoaded(oralCalculation: OralCalculation) {
        // The presenter can answer after the view is destroyed, and the view work below would then
        // fail.
        if (isViewDestroyed) {
            Logger2.logDebug("onOralCalculationDetailSuccess - ViewDestroy")
            return
        }

        // The result is stored before onDataChanged so that the hook and the adapter both read it
        // from message.
        message.setOralCalculation(oralCalculation)

        onDataChanged()
        setupRecyclerView(message)
        initImageAdapter()
    }

    private fun initImageAdapter() {
        adapter.setImageListener(object :
            ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                // Creating image views, loading images and opening the image pager are all handed
                // to NoticeDelegate.
                return delegate!!.createImageView(context)
            }

            override fun bindImage(imageView: ImageView, data: Image, downloadWay: Int) {
                delegate!!.loadImage(imageView, data, downloadWay)
            }

            override fun bindImages(imageView: ImageView, position: Int, datas: List<Image>) {
                delegate!!.showImagePager(imageView, position, datas)
            }
        })
    }


    open fun onDataChanged() {

    }

    private fun setupRecyclerView(message: Message) {
        // The subclass layout must contain R.id.recyclerView, or the cast fails.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView!!.adapter = adapter
        adapter.setFragmentManager(childFragmentManager)
        // Runs on every load, so a reload rebinds the adapter to the updated message.
        adapter.updateMessages(message)
    }

    /**
     * The loading-started callback is deliberately ignored, so no progress indicator is shown.
     */
    override fun onLoadingStarted() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
