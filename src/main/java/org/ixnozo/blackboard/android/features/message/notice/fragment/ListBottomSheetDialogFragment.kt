/*
 * Shows a bottom sheet list whose items come from the fragment arguments: an optional Message
 * first, then a list of strings. The content is rebuilt in onCreate and handed to
 * NoticeBottomSheetAdapter once the view exists. The adapter's item clicks go to itemClickListener
 * and leave the sheet open. Its cancel clicks go to itemSelectListener and then close the sheet.
 */
package org.ixnozo.blackboard.android.features.message.notice.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.NoticeBottomSheetAdapter

/**
 * 列表内容采用BottomSheetDialog实现
 */
class ListBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var itemClickListener: ItemClickListener<String>? = null
    /**
     * Receives the adapter's cancel-click callback just before the sheet dismisses; only this
     * class can assign it.
     */
    var itemSelectListener: ItemClickListener<String>? = null
        private set

    fun setItemClickListener(listener: ItemClickListener<String>?) {
        itemClickListener = listener
    }

    /**
     * Mixed item list: at most one Message at index 0, followed by the strings; cleared and
     * refilled on every onCreate.
     */
    private val contentList = ArrayList<Any>()
    private val adapter = NoticeBottomSheetAdapter()

    companion object {

        // Puts both values into the arguments Bundle, so they are read again when the system
        // re-creates the fragment; message may be null.
        fun newInstance(
            contentArrayList: ArrayList<String>,
            message: Message?
        ): ListBottomSheetDialogFragment {
            val bundle = Bundle()
            bundle.putStringArrayList("CONTENT_ARRAY_LIST", contentArrayList)
            bundle.putSerializable("CONTENT_MESSAGE", message)
            val fragment = ListBottomSheetDialogFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the theme is set before the dialog is built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // 解析数据
        contentList.clear()
        // 处理 Message
        arguments?.getSerializable("CONTENT_MESSAGE")?.let {
            // A message in an unsupported category is dropped; for example, a NEWS_WEEKLY message
            // leaves only the strings in the list.
            if (it is Message && isSupportedCategory(it.category)) {
                contentList.add(it)
            }
        }
        // 处理字符串列表
        val currentList = arguments?.getStringArrayList("CONTENT_ARRAY_LIST") ?: ArrayList()
        contentList.addAll(currentList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_list_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // 事件绑定
        bindAdapterListeners()
        adapter.setData(contentList)
    }

    private fun bindAdapterListeners() {
        // Forwards ordinary item clicks without closing the sheet; a null listener makes the click
        // a no-op.
        adapter.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                itemClickListener?.onItemClick(itemView, position, bean)
            }
        })
        adapter.setCancelClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                // The listener is notified before dismiss(), while the fragment is still attached.
                itemSelectListener?.onItemClick(itemView, position, bean)
                dismiss()
            }
        })
    }

    /**
     * Returns false for exactly three categories and true for every other category.
     */
    private fun isSupportedCategory(category: Message.Category): Boolean {
        return when(category) {
            Message.Category.POST_MESSAGE,
            Message.Category.OPT_CARD_MESSAGE,
            Message.Category.NEWS_WEEKLY -> {
                false
            }
            else -> true
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host saved its state
     * does not throw; the add may then be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
