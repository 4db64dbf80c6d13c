/*
 * Shows a single notice message on a detail screen. The message comes in through the fragment
 * arguments and is handed to a MessageDetailAdapter, while a NoticeViewModel loads praise data and
 * records the read receipt. onViewCreated sets up the title bar, the list, the item callbacks and
 * the observers before it starts loading, so ViewModel results find their observers already
 * registered. The praise observer caches the latest NoticePraise in a field that the user-list
 * subscription and the long-press toggle both read, and every toggle result triggers a fresh
 * praise load. Item taps go to NoticeDelegate or open other activities, menu actions go through
 * MessageActionHelper, and onDestroyView cancels requests and releases the delegate and the audio
 * player.
 */
package org.ixnozo.blackboard.android.features.message.notice.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastHelper
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.ReceiptAttitude
import com.ixravel.logic.model.User
import com.ixravel.logic.model.notice.NoticePraise
import com.ixravel.logic.present.MessageFilter

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePraise
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageRemindArea
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.notice.mvp.presenter.NoticeViewModel
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemClickCallback
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 公告详情UI层Fragment
 * 职责：
 * 1. 使用LiveData观察者，实现响应式数据更新
 * 2. 继承BaseFragment
 */
class NoticeDetailFragment : BaseFragment() {

    // ========== 成员变量 ==========
    /** 消息数据 */
    private var message: Message? = null

    /** 点赞数据（从ViewModel获取后缓存，供长按点赞等非观察者场景使用） */
    private var praise: NoticePraise? = null

    /** 公告数据ViewModel */
    private val viewModel = NoticeViewModel()

    /** RecyclerView适配器 */
    private val adapter = MessageDetailAdapter()

    /** 点击事件处理委托 */
    private val delegate = NoticeDelegate()

    /** 消息操作辅助类（处理菜单操作） */
    private val helper = MessageActionHelper()

    /**
     * Build instances through newInstance so the arguments Bundle carries the message that the
     * list, the praise load and the options menu all rely on.
     */
    companion object {
        /**
         * 创建Fragment实例
         * @param message 消息数据
         */
        fun newInstance(message: Message): NoticeDetailFragment {
            val args = Bundle()
            // The message is stored as a Serializable under the "MESSAGE" key, and onCreate reads
            // it back with the same key, so the two must change together.
            args.putSerializable("MESSAGE", message)
            val fragment = NoticeDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // ========== 生命周期回调 ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fragment arguments are kept when the system re-creates the fragment, so reading the
        // message here restores it after a configuration change as well as on first creation.
        message = arguments?.getSerializable("MESSAGE") as Message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_notice_detail, container, false)
    }

    /**
     * The title bar and list setup call requireView(), which only returns a view from this
     * callback on, so those steps cannot move to onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化UI组件
        refreshList()
        // setupRecyclerView runs before observeData, so updateMessages reaches the adapter before
        // any praise value the observers deliver.
        setupRecyclerView()
        // 绑定子项交互监听器
        setupItemListeners()

        // 设置数据观察者
        observeData()

        // 加载初始数据
        message?.let { currentMessage ->
            // 加载公告详情
            val messageId = currentMessage.id
            val classroomId = currentMessage.classroomId
            // Praise is requested for the message ID within its classroom, and the result comes
            // back through viewModel.praise, which observeData watches.
            viewModel.loadPraise(messageId, classroomId)

            // Marking as read runs after the observers are registered, so the receiptAttitude
            // result can update the local receipt and show the toast.
            markAsRead(currentMessage)
        }
    }

    /**
     * 标记消息为已读
     * 检查消息状态（自己发送/观察者/已回执），满足条件时才执行
     */
    private fun markAsRead(message: Message) {
        // A message with no receipt object is never marked, so no request is sent for it.
        val receipt = message.getReceipt()
        if (receipt != null) {
            val attitude = receipt.getAttitude()
            // Only a recipient sends the request: messages sent by the current user, messages
            // viewed as an observer, and receipts that already carry an attitude are all skipped.
            if (!message.isFromMine()
                && !message.isObserver()
                && attitude == null && attitude != ReceiptAttitude.OKAY) {

                val messageId = message.id // 消息ID
                // The local message is not touched here; its receipt is updated only when the
                // result arrives through viewModel.receiptAttitude.
                viewModel.updateReceiptAttitude(messageId, ReceiptAttitude.OKAY) // 调用ViewModel方法标记已读
            }
        }
    }

    /**
     * 设置数据观察者
     * 使用LiveData观察ViewModel中的数据变化，自动更新UI
     */
    private fun observeData() {
        // 观察点赞数据变化，自动更新适配器
        viewModel.praise.observe(viewLifecycleOwner) { praise ->
            praise?.let {
                // Null values are ignored, so both the cache and the adapter keep the last
                // non-null praise.
                this.praise = it
                adapter.updatePraise(it)
            }
        }

        // 观察消息已读状态，首次标记已读时显示提示
        viewModel.receiptAttitude.observe(viewLifecycleOwner) { response ->
            val receipt = message?.getReceipt()
            val attitude = receipt?.getAttitude()
            // The receipt is replaced only while it has no attitude. On the first result the
            // attitude is null, so the receipt is set and the toast shows; a later emission finds
            // OKAY and does nothing.
            if (response != null && attitude == null) {
                message?.let {
                    // A fresh Receipt with attitude OKAY is set on the message, so from now on
                    // both markAsRead and the check above see an attitude.
                    val receipt = Message.Receipt()
                    receipt.setAttitude(ReceiptAttitude.OKAY)
                    it.setReceipt(receipt) // 更新消息回执状态
                }
                // Classroom admins get no toast; everyone else sees the set_read message.
                if (!MessagePermissions.isClassroomAdmin(message)) {
                    ToastHelper.show(R.string.set_read)
                }
            }
        }

        // 观察刷新数据
        viewModel.toggleResult.observe(viewLifecycleOwner) { response ->
            if (response != null) {
                // 重新加载公告详情
                message?.let { msg ->
                    viewModel.loadPraise(msg.id, msg.classroomId)
                }
            }
        }

        // onValue can fire before any praise has loaded, and in that case handleUsers drops the
        // list because the cached praise is still null.
        addDisposable(
            // 订阅消息门面层提供的用户列表变化
            MessageFacade.getInstance().observeUsers().subscribe(object : ValueListenerBase<List<User>>() {
                override fun onValue(o: List<User>?) {
                    val users = o as List<User>?
                    handleUsers(users)
                }

                private fun handleUsers(users: List<User>?) {
                    val p = praise
                    if (users != null && p != null) {
                        // p is the same object held in the praise field, so it is changed in place
                        // and then pushed to the adapter again to redraw the user list.
                        p.praiseUsers = users
                        adapter.updatePraise(p)
                    }
                }
            })
        )

        addDisposable(
            MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListenerBase<MessageFilter>() {
                override fun onValue(filter: MessageFilter?) {
                    handleFilter(filter as MessageFilter?)
                }

                private fun handleFilter(filter: MessageFilter?) {
                    val id = message?.id ?: ""
                    // When a change notification names this message as removed, the host activity is
                    // closed.
                    if (MessageListLoader.containsId(filter, id)) {
                        // activity is null once the fragment is detached, so a late change
                        // notification then does nothing.
                        activity?.finish()
                    }
                }
            })
        )
    }

    /**
     * 设置子项点击监听器
     * 处理各种子项交互事件：音频播放、视频点击、附件点击、点赞、私信等
     */
    private fun setupItemListeners() {
        // ========== 音频播放监听器 ==========
        adapter.setAudioListener(object : ItemActionCallback<MessageAudio> {
            /**
             * 音频播放按钮点击事件
             * @param itemView 音频item视图
             * @param position 位置
             * @param bean 音频数据对象
             */
            override fun onItemAction(itemView: View, position: Int, bean: MessageAudio) {
                // The primary audio action goes to playAudioForMessage and the alternate one to
                // openAudio, and both receive the row's view along with the bean.
                delegate.playAudioForMessage(itemView, bean)
            }

            /**
             * 音频item的另一种点击事件
             * @param bean 音频数据对象
             */
            override fun onItemAlternate(itemView: View, position: Int, bean: MessageAudio) {
                delegate.openAudio(itemView, bean)
            }
        })

        // ========== 图片预览监听器 ==========
        adapter.setImageListener(object : ImageViewFactory<Image> {
            /**
             * 创建图片视图
             * @param context 上下文
             * @return ImageView实例
             */
            override fun createImageView(context: Context?): ImageView? {
                // The adapter asks this factory for image views, and creating views, binding
                // single images and paging through several images are all forwarded unchanged to
                // the delegate.
                return delegate.createImageView(context)
            }

            /**
             * 加载单张图片
             * @param imageView 图片视图
             * @param image 图片数据
             * @param position 位置
             */
            override fun bindImage(imageView: ImageView?, image: Image?, position: Int) {
                delegate.loadImage(imageView, image, position)
            }

            /**
             * 绑定多张图片
             * @param imageView 图片视图
             * @param currentIndex 当前图片索引
             * @param imageList 图片列表
             */
            override fun bindImages(imageView: ImageView?, currentIndex: Int, imageList: List<Image>?) {
                delegate.showImagePager(imageView, currentIndex, imageList)
            }
        })

        // ========== 视频点击监听器 ==========
        adapter.setVideoCallback(object : ItemClickListener<MessageVideo> {
            /**
             * 视频item点击事件
             * @param itemView 视频item视图
             * @param position 位置
             * @param bean 视频数据对象
             */
            override fun onItemClick(itemView: View, position: Int, bean: MessageVideo) {
                // Video, attachment and link taps each pass hostActivity and the tapped bean to a
                // delegate method; the row position is not used.
                delegate.openAudioAttachment(hostActivity, bean)
            }
        })

        // ========== 附件点击监听器 ==========
        adapter.setAttachmentCallback(object : ItemClickListener<MessageAttachmentBean> {
            /**
             * 附件item点击事件
             * @param itemView 附件item视图
             * @param position 位置
             * @param bean 附件数据对象
             */
            override fun onItemClick(itemView: View, position: Int, bean: MessageAttachmentBean) {
                delegate.onAttachmentClick(hostActivity, bean)
            }
        })

        // ========== 链接点击监听器 ==========
        adapter.setLinkCallback(object : ItemClickListener<MessageLink> {
            /**
             * 链接item点击事件
             * @param itemView 链接item视图
             * @param position 位置
             * @param bean 链接数据对象
             */
            override fun onItemClick(itemView: View, position: Int, bean: MessageLink) {
                delegate.openMessageAttachment(hostActivity, bean)
            }
        })

        // ========== 点赞监听器 ==========
        adapter.setPraiseListener(object : ItemClickCallback<MessagePraise> {
            /**
             * 点赞item点击事件
             * 打开点赞列表页面
             * @param itemView 点赞item视图
             * @param position 位置
             * @param bean 点赞数据对象
             */
            override fun onItemClick(itemView: View, position: Int, bean: MessagePraise) {
                // A plain tap opens the list of users in bean.userList; the praise state is
                // toggled only by the long press below.
                UserPraiseListActivity.start(hostActivity, bean.userList)
            }

            /**
             * 点赞item长按事件
             * 长按切换点赞状态
             * @param itemView 点赞item视图
             * @param position 位置
             * @param bean 点赞数据对象
             */
            override fun onItemLongClick(itemView: View, position: Int, bean: MessagePraise) {
                // A long press does nothing until the first praise load has filled the cache, so
                // presses before the data arrives are ignored.
                this@NoticeDetailFragment.praise?.let { currentPraise ->
                    val messageId = bean.message.id ?: ""
                    // The sent state is the inverse of the cached flag: if isPraise is true, false
                    // is sent, which removes the praise.
                    val newPraiseState = !currentPraise.isPraise
                    // The result comes back through toggleResult, whose observer reloads praise,
                    // which refreshes the cache and the adapter, so isPraise is current for the
                    // next long press.
                    viewModel.updateToggle(messageId, newPraiseState) // 调用ViewModel方法设置点赞
                }
            }
        })

        // ========== 提醒监听器 ==========
        adapter.setRemindCallback(object : ItemClickListener<MessageRemindArea> {
            /**
             * 提醒item点击事件
             * @param itemView 提醒item视图
             * @param position 位置
             * @param bean 提醒数据对象
             */
            override fun onItemClick(itemView: View, position: Int, bean: MessageRemindArea) {
                // 打开反馈情况页面
                FeedbackConditionActivity.start(hostActivity, message, 1)
            }
        })

        // ========== 私信监听器 ==========
        adapter.setPrivateChatCallback(object : ItemClickListener<MessagePrivateChat> {
            /**
             * 私信item点击事件
             * @param itemView 私信item视图
             * @param position 位置
             * @param bean 私信数据对象
             */
            override fun onItemClick(itemView: View, position: Int, bean: MessagePrivateChat) {
                // Private-chat taps are forwarded to the delegate's onRegistrationClick with the
                // host activity.
                delegate.onRegistrationClick(hostActivity, bean)
            }
        })
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // The adapter receives the child fragment manager, whose fragments are tied to this
        // fragment rather than to the activity.
        adapter.setFragmentManager(getChildFragmentManager())

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setAdapter(adapter)

        // 更新消息列表
        message?.let { adapter.updateMessages(it) }
    }

    /**
     * 显示选项对话框
     */
    private fun showOptionsDialog() {
        // With no message, the more button opens nothing.
        message?.let { msg ->
            val actions = helper.getMenuActions(msg)
            // The menu actions are copied into an ArrayList and passed to the dialog together with
            // the message.
            val dialog = ListBottomSheetDialogFragment.newInstance(
                ArrayList(actions),
                msg
            )
            dialog.setItemClickListener(object : ItemClickListener<String> {
                override fun onItemClick(itemView: View, position: Int, bean: String) {
                    // The chosen action runs against the message captured when the dialog opened,
                    // and the dialog is dismissed afterwards.
                    helper.performMenuAction(hostActivity, msg, bean)
                    dialog.dismiss()
                }
            })
            // The dialog is shown on the child fragment manager under a fixed tag.
            dialog.show(getChildFragmentManager(), "ListBottomSheetDialogFragment")
        }
    }

    /**
     * 初始化标题栏
     */
    private fun refreshList() {
        // The title bar gets the notice title, a back button that finishes the host activity, and
        // a more icon that opens the options dialog.
        requireView().findViewById<TitleView>(R.id.titleView).setTitleText(R.string.notice_detail_text)
        requireView().findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                // The null-checking call skips finish() when there is no host activity.
                hostActivity?.finish()
            }
        })
        requireView().findViewById<TitleView>(R.id.titleView).setRightIconBtn(R.drawable.icon_20px_more,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The click is reported to EventDispatcher before the options dialog opens.
                    EventDispatcher.onViewClick(v)
                    showOptionsDialog()
                }
            })
    }

    /**
     * Fragment销毁时清理资源
     * 确保ViewModel、委托类等资源被正确释放
     */
    override fun onDestroyView() {
        // Cleanup runs before super.onDestroyView(): ViewModel and helper requests are cancelled
        // and the delegate is released while the fragment still holds its view.
        viewModel.cancelRequests()
        delegate.release()
        helper.cancelRequests()
        // The audio player is destroyed together with the view.
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }
}
