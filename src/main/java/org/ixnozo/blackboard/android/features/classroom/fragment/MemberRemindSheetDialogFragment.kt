/*
 * Bottom sheet that lists reminder choices in one of three modes: the two notification options
 * (mode 0), members as abbreviated name plus mobile (mode 1), or abbreviated names only (mode 2).
 * Callers fill the shared items list and title through a show* method, then call showRemindDialog.
 * Before the view exists these methods only stage the data, which onViewCreated hands to a new
 * adapter; afterwards they refresh the adapter and title directly. Item clicks record a statistics
 * event for the two notification options and go to itemClickListener, while the cancel action goes
 * to textClickListener and closes the sheet.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.adapter.BottomSheetAdapter
import org.ixnozo.blackboard.android.features.message.common.model.MemberRemind
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.AppPreferences

class MemberRemindSheetDialogFragment : BottomSheetDialogFragment() {

    private var title: CharSequence? = null

    private var adapter: BottomSheetAdapter? = null

    /**
     * Records which show* method ran last (0 options, 1 names with mobile, 2 names); only
     * showRemindDialog reads it.
     */
    private var mode: Int = 0

    companion object {

        @JvmStatic
        fun getInstance(): MemberRemindSheetDialogFragment {
            return MemberRemindSheetDialogFragment()
        }

    }

    private var itemClickListener: ItemClickListener<MemberRemind>? = null

    fun setItemClickListener(itemClickListener: ItemClickListener<MemberRemind>?) {
        this.itemClickListener = itemClickListener
    }

    /** Closes the sheet after a choice; dismiss() of the dialog fragment. */
    fun dismissSheet() {
        dismiss()
    }
    /**
     * Receives the adapter's cancel callback just before the sheet dismisses itself.
     */
    var textClickListener: ItemClickListener<String>? = null

    fun showNotifyOptions(title: CharSequence) {
        this.title = title
        mode = 0
        // Each show* call clears and refills this one list, which is also the list the adapter
        // receives.
        items.clear()
        MainApplication.getAppInstance().apply {
            items.add(MemberRemind(resources.getString(R.string.xiaodingdang_notification)))
            items.add(MemberRemind(resources.getString(R.string.sms_notification)))
        }

        // adapter is null until onViewCreated, so an early call only stages items for that method
        // to use.
        adapter?.apply {
            setData(items)
        }

        // view is null before the view exists; in that case the title kept in the field is applied
        // in onViewCreated instead.
        view?.findViewById<TextView>(R.id.titleTv)?.apply {
            text = title
        }
    }

    fun showMembersWithMobile(title: CharSequence, userList: List<User>) {
        this.title = title
        mode = 1
        items.clear()
        userList.forEach {
            items.add(MemberRemind(
                String.format(
                    "%s %s",
                    ContentUtils.abbreviate(it.displayName),
                    it.mobile
                )
            ))
        }
        adapter?.apply {
            setData(items)
        }

        view?.findViewById<TextView>(R.id.titleTv)?.apply {
            text = title
        }
    }

    fun showMemberNames(title: CharSequence, userList: List<User>) {
        this.title = title
        mode = 2
        items.clear()
        userList.forEach {
            items.add(MemberRemind(
                ContentUtils.abbreviate(it.displayName)
            ))
        }
        adapter?.apply {
            setData(items)
        }

        view?.findViewById<TextView>(R.id.titleTv)?.apply {
            text = title
        }
    }

    /**
     * Declared after the methods that use it, but initialized at construction, before any of them
     * can be called.
     */
    private val items = ArrayList<MemberRemind>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bottom sheet theme is set here, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_member_remind_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh adapter is made each time the view is created and is fed the staged items.
        val adapter = BottomSheetAdapter()
        this.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.adapter = adapter
        }
        // This refers to the local adapter. It is also kept in the adapter field, so later show*
        // calls refresh the list once it is displayed.
        adapter?.apply {
            setMemberRemindCallback(object : ItemClickListener<MemberRemind> {
                override fun onItemClick(itemView: View, position: Int, bean: MemberRemind) {
                    bean.content?.let {
                        // The clicked option is identified by comparing its text with the two
                        // notification strings, so member rows log no event unless their text
                        // equals one of them.
                        if (resources.getString(R.string.xiaodingdang_notification) == it.toString()) {
                            StatService.onEvent(
                                activity, "btn_ding_call",
                                resources.getString(R.string.btn_ding_call)
                            )
                        } else if (resources.getString(R.string.sms_notification) == it.toString()) {
                            StatService.onEvent(
                                activity, "btn_ding_sms",
                                MainApplication.getAppInstance().resources.getString(R.string.btn_ding_sms)
                            )
                        }
                    }
                    // The click is forwarded in every mode and the sheet stays open, so callers
                    // close it with dismissSheet.
                    itemClickListener?.onItemClick(itemView, position, bean)
                }
            })
            setCancelCallback(object : ItemClickListener<String> {
                override fun onItemClick(itemView: View, position: Int, bean: String) {
                    textClickListener?.onItemClick(itemView, position, bean)
                    // Cancel forwards to the listener first, then dismisses the sheet.
                    dismiss()
                }
            })
            setData(items)
        }
        requireView().findViewById<TextView>(R.id.titleTv).apply {
            text = title
        }
    }

    fun showRemindDialog(context: Context, fragmentManager: FragmentManager?, tag: String?) {
        val appPreferences = AppPreferences.getInstance(context)
        // The tip appears only for the options list (mode 0), only while the first-ding flag is
        // set, and only with a fragment manager.
        if (appPreferences.isFirstDing() && fragmentManager != null && mode == 0) {
            // 第一次点击钉一下，弹出TipDialog进行说明
            AppPreferences.getInstance(context).setFirstDing(false)
            // The flag is cleared before the tip shows, so the tip appears once even if cancelled;
            // cancel closes only the tip, and the sheet is not shown.
            CommonDialogService.peekInstance().createDialog(context)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.first_click_ding_toast)
                .addButton(R.string.common_cancel, DismissClickListener())
                .addButton(R.string.confirm2, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        // Confirming the tip shows the sheet under the caller's tag.
                        show(fragmentManager, tag)
                        dialog.dismiss()
                    }

                }).show(fragmentManager, "tipDialog")
        } else {
            // Without a fragment manager nothing is shown.
            fragmentManager?.let {
                show(it, tag)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
