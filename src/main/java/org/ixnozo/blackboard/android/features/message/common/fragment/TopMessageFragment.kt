/*
 * Shows a refreshable list of pinned messages. It reloads the list on pull-to-refresh, on retry
 * and after a successful unpin. The presenter exposes LiveData for the list, the unpin result and
 * a status code, and refreshList observes all three against the view lifecycle. A long-press on a
 * message the current user sent opens a bottom sheet whose single option unpins it through
 * presenter.markRead. RxBus subjects let other screens redraw one row by position, by Message or
 * by id, marking the last one as read. initViews must run before initListeners because the
 * listeners use the lateinit adapter.
 */
package org.ixnozo.blackboard.android.features.message.common.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.google.common.collect.Lists
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Message
import kotlinx.android.synthetic.main.frag_top_message.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.MessageListPresenter
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter
import org.ixnozo.blackboard.android.features.message.home.listener.OnMessageLongClickListener
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment

// 置顶消息
class TopMessageFragment : PageFragment<List<Message>>() {

    companion object {
        /**
         * 创建实体
         */
        fun newInstance(): TopMessageFragment {
            return TopMessageFragment()
        }
    }


    //适配器
    private lateinit var multiTypeMsgAdapter: MessageAdapter
    /**
     * Created with the fragment, so it outlives each view. initViews hands it pageHolder as its
     * callback each time a view is built.
     */
    private val presenter = MessageListPresenter()
    private val helper = MessageListLoader()


    override fun createContentView(inflater: LayoutInflater): View? {
        // Inflated with a null root, so the layout parameters declared on the root element are not
        // applied to the returned view.
        return inflater.inflate(R.layout.frag_top_message, null, false)
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initViews()
        initListeners()
        // Observers are attached before the first load, so the first emission reaches the list.
        refreshList()
        presenter.loadMessages()
    }

    override fun onDestroy() {
        // The adapter is assigned only in initViews, so if onDestroy runs without a view ever
        // being created, calling release would throw.
        if (this::multiTypeMsgAdapter.isInitialized) {
            multiTypeMsgAdapter.release()
        }
        helper.stop()
        super.onDestroy()
    }


    override fun onDestroyView() {
        // Pending requests are cancelled here, when the observers tied to viewLifecycleOwner stop.
        presenter.cancelRequests()
        super.onDestroyView()
    }


    private fun initViews() {

        titleView.setTitleText(R.string.top_message_head_title)
        // 设置展示消息
        val mLayoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        multiTypeMsgAdapter = MessageAdapter(hostActivity, ArrayList(), null)
        recyclerView.adapter = multiTypeMsgAdapter

        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(false)

        presenter.callback = pageHolder
    }

    private fun initListeners() {
        titleView.showBackBtn().setBackBtnOnClick {
            hostActivity?.let {
                it.finish()
            }
        }

        smartRefreshLayout.setOnRefreshListener {
            presenter.loadMessages()
        }

        multiTypeMsgAdapter.setListener(object : OnMessageLongClickListener() {
            override fun onMessageLongClick(message: Message): Boolean {
                showCancelTopDialog(message)
                // Returning true consumes the long-press so no further click handling runs.
                return true
            }
        })

        // 刷新指定位置
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM_POSITION", Int::class.java!!).subscribe { i ->
            if (i >= 0) {
                // Only rows on screen are redrawn. For example, with rows 3 to 8 visible, a
                // position of 10 is ignored and a position of 5 is notified.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                if (i >= firstItemPosition && i <= lastItemPosition) {
                    multiTypeMsgAdapter.notifyItemChanged(i)
                }
            }
        })

        //监听刷新
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM", Message::class.java).subscribe { message ->
            if (message != null && multiTypeMsgAdapter.data.contains(message)) {
                // Both contains and indexOf use Message equality, and the index found is passed
                // straight to notifyItemChanged.
                multiTypeMsgAdapter.notifyItemChanged(multiTypeMsgAdapter.data.indexOf(message))
            }
        })

        //监听推送过来已读操作,刷新指定位置红点
        //监听刷新
        addDisposable(RxBusUtils.getOrCreateSubject(this, "NOTIFY_MAIN_FRAGMENT_ITEM_READ", String::class.java).subscribe { id ->
            if (!TextUtils.isEmpty(id)) {//判断推送过来的信息id是否是当前要操作的适配器的id
                val messages = multiTypeMsgAdapter.data
                // A linear scan clears the unread count of the first message with a matching id,
                // then stops.
                for (i in 0 until messages.size) {
                    val message = messages[i]
                    if (message.id == id) {
                        message.unreadCount = 0
                        multiTypeMsgAdapter.notifyItemChanged(i)
                        break
                    }
                }
            }
        })
    }

    //置顶操作
    private fun showCancelTopDialog(message: Message) {
        val myself = Myself.get()
        // Only the sender may unpin. For anyone else the long-press is consumed and nothing is
        // shown.
        if (myself.userId == message.senderId) {//判断是否是本人，只能取消本人发送的置顶消息
            val cancelTopDesc = hostContext.getString(R.string.cancel_topping_desc)
            val dialogData = Lists.newArrayList(cancelTopDesc)
            val dialog = ListBottomSheetDialogFragment.newInstance(dialogData, message)
            dialog.setItemClickListener(object : ItemClickListener<String> {

                override fun onItemClick(itemView: View, position: Int, bean: String) {
                    // The clicked text is matched against the single option, and the dialog is
                    // dismissed either way.
                    if (bean == cancelTopDesc) {
                        presenter.markRead(message.id)
                    }
                    dialog.dismiss()
                }
            })
            dialog.show(childFragmentManager, "ListBottomSheetDialogFragment")
        }
    }

    private fun refreshList() {
        presenter.messages.observe(viewLifecycleOwner, Observer { messages ->
            val messages = messages ?: ArrayList<Message>()
            val showEmptyView = messages.isEmpty()
            emptyTv.visibility = if (showEmptyView) View.VISIBLE else View.GONE
            recyclerView.visibility = if (showEmptyView) View.GONE else View.VISIBLE
            // The footer is inflated once, when the first non-empty list arrives. Every other case
            // goes through setHeaderFooterEmpty(false, true).
            if (!showEmptyView && multiTypeMsgAdapter.getFooterLayoutCount() == 0) {
                val view = layoutInflater.inflate(R.layout.footer_view, recyclerView.parent as ViewGroup, false)
                multiTypeMsgAdapter.addFooterView(view)
            } else {
                multiTypeMsgAdapter.setHeaderFooterEmpty(false, true)
            }

            // For an empty list that already has a footer, this overrides the call just made with
            // (false, false).
            if (showEmptyView && multiTypeMsgAdapter.getFooterLayoutCount() > 0) {
                multiTypeMsgAdapter.setHeaderFooterEmpty(false, false)
            }
            // Replaces the adapter's whole data set, which is why the RxBus handlers read
            // positions from multiTypeMsgAdapter.data.
            multiTypeMsgAdapter.setNewData(messages)
        })
        presenter.markReadResult.observe(viewLifecycleOwner, Observer { booleanResponse ->
            if (booleanResponse != null && booleanResponse.isSuccessful) {
                ToastUtils.show(hostContext.resources.getString(R.string.top_message_top_cancel_desc));
                // Reloads after a successful unpin so the unpinned message leaves the list.
                presenter.loadMessages()
            }
        })
        presenter.status.observe(viewLifecycleOwner, Observer { status ->
            if (status != null && 1001 == status) {
                smartRefreshLayout.finishRefresh()
            }
        })
    }

    override fun onRetry() {
        super.onRetry()

        // A retry starts the same load as pull-to-refresh.
        presenter!!.loadMessages()
    }


}
