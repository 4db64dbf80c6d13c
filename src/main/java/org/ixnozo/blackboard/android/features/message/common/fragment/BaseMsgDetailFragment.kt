/*
 * Shows one Message as a detail list and keeps it current while the screen is open. The message
 * comes serialized in the fragment arguments, is read in onCreate and is handed to
 * MessageDetailAdapter. A subscription to MessageFacade message changes then swaps in newer copies
 * with the same id or closes the host activity. Item callbacks from the adapter go to
 * NoticeDelegate, and the title bar's more button opens a bottom sheet whose entries
 * MessageActionHelper builds and performs.
 */
package org.ixnozo.blackboard.android.features.message.common.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import org.ixnozo.blackboard.android.features.MainApplication.appContext
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.present.MessageFilter
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.ui.widget.TitleView

class BaseMsgDetailFragment : BaseFragment() {

    /**
     * The message currently shown. It is null before onCreate reads the arguments, and it is
     * replaced whenever a change event brings a copy with the same id.
     */
    private var message: Message? = null
    /**
     * Created once per fragment instance, so it outlives view recreation and is reattached to each
     * new RecyclerView in setupRecyclerView.
     */
    private val adapter = MessageDetailAdapter()
    private val delegate = NoticeDelegate()
    private val helper = MessageActionHelper()
    /**
     * Stays empty when the message has no category name.
     */
    private var title: String = ""

    companion object Launcher {
        @JvmStatic
        fun newInstance(message: Message): BaseMsgDetailFragment {
            val args = Bundle()
            args.putSerializable("MESSAGE", message)
            val fragment = BaseMsgDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getSerializable("MESSAGE") as Message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_notice_detail, container, false)

    /**
     * refreshList and setupRecyclerView call requireView, which only works from this point on. The
     * list is filled from the stored message first, and then loadMessage subscribes for later
     * copies.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshList()
        setupRecyclerView()
        loadMessage()
        bindAdapterListeners()
    }

    private fun loadMessage() {
        // The subscription is passed to addDisposable from BaseFragment. Each emitted
        // MessageFilter is checked against the id of the message held at that moment, or an empty
        // id when none is held.
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(value: MessageFilter) {
                updateFilter(value)
            }
            private fun updateFilter(filter: MessageFilter) {
                val updatedMessage = MessageListLoader.findMessageById(filter, message?.id ?: "")
                val isExist = MessageListLoader.containsId(filter, message?.id ?: "")
                // There are three outcomes. A found copy replaces message and refreshes the
                // adapter. No copy while containsId is true closes the host activity. Neither case
                // leaves the screen unchanged. For example, if findMessageById returns null for id
                // A but containsId reports A, the activity finishes.
                if (updatedMessage != null) {
                    message = updatedMessage
                    adapter.updateMessages(updatedMessage)
                } else if (isExist) {
                    val activity = getActivity()
                    // takeIf skips finish when the activity is already finishing, and the safe
                    // call skips it when the fragment is detached.
                    activity?.takeIf { !it.isFinishing }?.finish()
                }
            }
        }))
    }

    private fun bindAdapterListeners() {
        // Each adapter callback is forwarded to NoticeDelegate. The position argument is used only
        // for image binding and the image pager.
        adapter.apply {
            setAudioListener(object : ItemActionCallback<MessageAudio> {
                override fun onItemAction(itemView: View, position: Int, bean: MessageAudio) {
                    delegate.playAudioForMessage(itemView, bean)
                }
                override fun onItemAlternate(itemView: View, position: Int, bean: MessageAudio) {
                    delegate.openAudio(itemView, bean)
                }
            })
            setImageListener(object : ImageViewFactory<Image> {
                override fun createImageView(context: Context?): ImageView = delegate.createImageView(context)
                override fun bindImage(view: ImageView?, bean: Image?, position: Int) = delegate.loadImage(view, bean, position)
                override fun bindImages(sourceView: ImageView?, position: Int, beans: List<Image>?) {
                    delegate.showImagePager(sourceView, position, beans)
                }
            })
            setVideoCallback(object : ItemClickListener<MessageVideo> {
                override fun onItemClick(itemView: View, position: Int, bean: MessageVideo) {
                    delegate.openAudioAttachment(activity, bean)
                }
            })
            setAttachmentCallback(object : ItemClickListener<MessageAttachmentBean> {
                override fun onItemClick(itemView: View, position: Int, bean: MessageAttachmentBean) {
                    delegate.onAttachmentClick(activity, bean)
                }
            })
            setLinkCallback(object : ItemClickListener<MessageLink> {
                override fun onItemClick(itemView: View, position: Int, bean: MessageLink) {
                    delegate.openMessageAttachment(activity, bean)
                }
            })
            setPrivateChatCallback(object : ItemClickListener<MessagePrivateChat> {
                override fun onItemClick(itemView: View, position: Int, bean: MessagePrivateChat) {
                    delegate.onRegistrationClick(activity, bean)
                }
            })
            setSettingListener(object : ItemViewBinder<MessageSettingContent> {
                override fun bindCheckBox(itemView: CheckBox, position: Int, bean: MessageSettingContent) {
                    // message is read when the row is bound, so rows use the latest copy from the
                    // change subscription. Nothing is bound while message is null.
                    message?.let { delegate.onCheckBoxChanged(getActivity(), it, itemView, bean) }
                }
                override fun bindTextView(itemView: TextView, position: Int, bean: MessageSettingContent) {
                    message?.let { delegate.onTopicMessageClick(getActivity(), it, itemView, bean) }
                }
            })
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            // The qualifier is needed because inside run the bare name adapter means the
            // RecyclerView's own property.
            adapter = this@BaseMsgDetailFragment.adapter
        }
        // The list shows the message from the arguments at once, before loadMessage subscribes for
        // changes.
        message?.let { adapter.updateMessages(it) }
    }

    private fun showMoreMenu() {
        // The message is captured when the menu opens, so a chosen action applies to that copy
        // even if a newer one arrives while the sheet is showing.
        val currentMessage = message ?: return
        val menuList = helper.getMenuActions(currentMessage)
        val bottomSheet = ListBottomSheetDialogFragment.newInstance(ArrayList(menuList), currentMessage)
        bottomSheet.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                // bean is the chosen entry from getMenuActions. The sheet is dismissed only after
                // performMenuAction returns.
                helper.performMenuAction(requireActivity(), currentMessage, bean)
                bottomSheet.dismiss()
            }
        })
        bottomSheet.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    private fun refreshList() {
        // This block runs only when the message has a category with a name. Otherwise no title
        // text is set here and title stays empty.
        message?.category?.getName()?.let { name ->
            // A category name starting with this character is shown without it
            val categoryName = if (name.startsWith("晓")) {
                // For example, a three-character name that starts with that character keeps its
                // last two characters, followed by the class_info_detail string.
                name.substring(1) + appContext.getString(R.string.class_info_detail)
            } else {
                name + appContext.getString(R.string.class_info_detail)
            }
            title = categoryName
            requireView().findViewById<TitleView>(R.id.titleView).setTitleText(title)
        }
        requireView().findViewById<TitleView>(R.id.titleView)
            .showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                override fun accept(t: View?) {
                    activity?.finish()
                }
            })
        requireView().findViewById<TitleView>(R.id.titleView)
            .setRightIconBtn(R.drawable.icon_20px_more, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The click is reported to EventDispatcher before the menu opens.
                    EventDispatcher.onViewClick(view)
                    showMoreMenu()
                }
            })
    }

    override fun onDestroyView() {
        // Cleanup runs before super: the delegate is released, the helper's pending requests are
        // cancelled, and the shared player from AudioPlayerManager.getInstance is destroyed.
        delegate.release()
        helper.cancelRequests()
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }
}
