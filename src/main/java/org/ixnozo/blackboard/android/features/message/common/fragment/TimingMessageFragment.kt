/*
 * Shows a refreshable list of timed messages and an action menu for the user's own messages.
 * TimingMessagePresenter holds the data as LiveData (messages, statusData, hasMore,
 * selectedMessage), and this fragment only observes it. statusData decides whether a messages
 * update replaces the list or is appended to it, and it also decides which SmartRefreshLayout
 * spinner to stop. Menu choices go either to MessageActionHelper or, for delete, to
 * presenter.dismissMessage, and selectedMessage updates are removed from the adapter locally. View
 * setup runs in a fixed order: adapter, then listeners on it, then observers, then the first
 * refresh.
 */
package org.ixnozo.blackboard.android.features.message.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Message
import kotlinx.android.synthetic.main.frag_timing_message.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.TimingMessagePresenter
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter
import org.ixnozo.blackboard.android.features.message.home.callback.MessageFilter
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.observer.LoadStateObserver

class TimingMessageFragment : PageFragment<List<Message>>() {

    /**
     * Assigned in setupRecyclerView; setupRefreshListeners and onDestroyView rely on that having
     * run first.
     */
    private lateinit var multiTypeMsgAdapter: MessageAdapter
    /**
     * Created with the fragment rather than the view, so its LiveData is observed again through
     * viewLifecycleOwner each time a view is created.
     */
    private val presenter = TimingMessagePresenter()
    private val messageHelper = MessageActionHelper()

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.frag_timing_message, null, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupRefreshListeners()
        // Observers are registered before the first presenter.refresh(), so the first results
        // drive the list and spinner state.
        refreshList()
        presenter.refresh()
    }

    override fun onDestroyView() {
        // The adapter is released and pending helper requests are cancelled before the base class
        // tears down the view.
        multiTypeMsgAdapter.release()
        messageHelper.cancelRequests()
        super.onDestroyView()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        multiTypeMsgAdapter = MessageAdapter(
            hostActivity,
            ArrayList(),
            null
        )
        recyclerView.adapter = multiTypeMsgAdapter
        smartRefreshLayout.apply {
            setEnableRefresh(true)
            // Load-more starts disabled and is enabled only when hasMore reports true.
            setEnableLoadMore(false)
        }
        // The presenter reports load states straight to the base class's pageHolder, which must
        // implement LoadStateObserver or this cast throws ClassCastException.
        presenter.callback = pageHolder as LoadStateObserver<List<Message>>
    }

    /**
     * 设置下拉刷新和上拉加载的监听
     */
    private fun setupRefreshListeners() {
        smartRefreshLayout.apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    presenter.refresh()
                }
            })

            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    presenter.loadMore()
                }
            })
        }

        // The adapter's filter callback serves as an item hook: every matches call opens the menu
        // for that message and answers true.
        multiTypeMsgAdapter.setListener(object : MessageFilter {
            override fun matches(message: Message): Boolean {
                showMessageMenu(message)
                return true
            }
        })
    }

    /**
     * 监听结果
     */
    private fun refreshList() {
        presenter.hasMore.observe(viewLifecycleOwner, Observer {
            // A null hasMore counts as no more pages.
            smartRefreshLayout.setEnableLoadMore(it ?: false)
            // Once paging ends, a single footer is added, and the footerLayoutCount check stops a
            // second one. For example, hasMore values true, true, false add the footer at false,
            // and a later false adds none.
            if (!smartRefreshLayout.isEnableLoadMore() && multiTypeMsgAdapter.footerLayoutCount == 0) {
                val emptyView = layoutInflater.inflate(
                    R.layout.footer_view, recyclerView.parent as ViewGroup, false
                )
                multiTypeMsgAdapter.addFooterView(emptyView)
            }
        })

        presenter.messages.observe(viewLifecycleOwner, Observer {
            // A null list is treated as empty.
            val messages = it ?: ArrayList()
            // Status 1001 replaces the data and toggles the empty state, so an empty list shows
            // emptyTv and hides the list. Status 1002 appends. Any other status, null included,
            // leaves the adapter unchanged.
            when (presenter.statusData.value) {
                1001 -> {
                    emptyTv.visibility =
                        if (messages.isEmpty()) View.VISIBLE else View.GONE
                    recyclerView.visibility =
                        if (messages.isEmpty()) View.GONE else View.VISIBLE
                    multiTypeMsgAdapter.setNewData(messages)
                }
                1002 -> multiTypeMsgAdapter.addData(messages)
            }
        })


        presenter.statusData.observe(viewLifecycleOwner, Observer {
            // Status 1001 stops the refresh spinner and 1002 stops the load-more spinner.
            when (it) {
                1001 -> smartRefreshLayout.finishRefresh()
                1002 -> smartRefreshLayout.finishLoadMore()
            }
        })

        presenter.selectedMessage.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Removes every item whose id equals the selected message's id, going through the
                // iterator so removal during traversal is allowed. The whole list is then redrawn
                // and the empty state recomputed, so deleting the last item shows emptyTv.
                val iterator = multiTypeMsgAdapter.data.iterator()
                while (iterator.hasNext()) {
                    if (it.id == iterator.next().id) {
                        iterator.remove()
                    }
                }
                multiTypeMsgAdapter.notifyDataSetChanged()
                emptyTv.visibility =
                    if (multiTypeMsgAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.visibility =
                    if (multiTypeMsgAdapter.data.isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Only messages sent by the current user get a menu, and score notices get none.
     * ORAL_CALCULATION_MESSAGE and HOMEWORK_AISPEECH_MESSAGE offer delete only; other categories
     * offer copy, forward and delete.
     */
    private fun showMessageMenu(message: Message) {
        if (message.category == Message.Category.SCORE_NOTICE) {
            return
        }
        val menuList = ArrayList<String>()
        val myself = Myself.get()
        if (myself.userId == message.senderId) {
            if (message.category != Message.Category.ORAL_CALCULATION_MESSAGE &&
                message.category != Message.Category.HOMEWORK_AISPEECH_MESSAGE
            ) {
                menuList.add(requireContext().getString(R.string.msg_copy))
                menuList.add(requireContext().getString(R.string.msg_forward_send))
            }
            val string = requireContext().getString(R.string.delete)
            menuList.add(string)
            var dialog =  ListBottomSheetDialogFragment.newInstance(menuList, message)
            dialog.setItemClickListener(object : ItemClickListener<String> {
                override fun onItemClick(itemView: View, position: Int, bean: String) {
                    // Items are identified by their localized text, so delete is recognised by
                    // comparing with the same string that was put into the list.
                    if (bean == string) { // 删除消息
                        CommonDialogService.peekInstance().createDialog(requireContext())
                            .setTitle(R.string.delete_message_confirm_title)
                            .setMessage(R.string.cannot_be_restored_after_deletion)
                            .addButton(R.string.dialog_cancel, object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    dialog.dismiss()
                                }
                            })
                            .addButton(R.string.confirm, object : DialogClickListener {
                                override fun onClick(dialog: CommonDialog) {
                                    // Removal is requested only from the confirm button; cancel
                                    // just closes the dialog.
                                    presenter.dismissMessage(message)
                                    dialog.dismiss()
                                }
                            })
                            .show(childFragmentManager, "tipDialog")
                    } else {
                        // Copy and forward are passed to MessageActionHelper by their label, and
                        // the cast requires the host context to be a FragmentActivity.
                        messageHelper.performMenuAction(
                            context as FragmentActivity,
                            message,
                            bean
                        )
                    }
                    // The sheet closes after any choice, while the delete confirmation is shown
                    // separately on childFragmentManager.
                    dialog.dismiss()
                }
            })
            dialog.show(childFragmentManager, "ListBottomSheetDialogFragment")
        }
    }

    override fun onRetry() {
        super.onRetry()
        // A retry from the page state reloads through the same refresh path as pull-to-refresh.
        presenter.refresh()
    }

    companion object {

        /**
         * arguments is an empty Bundle, so the fragment takes no parameters.
         */
        fun newInstance(): TimingMessageFragment {
            val args = Bundle()
            val fragment = TimingMessageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
