/*
 * Shows a bottom sheet of share targets in a four-column grid and hands the chosen target to the
 * caller. The caller supplies the targets through setShares and the click handler through
 * listener. setShares can run before or after the view exists, because the list is kept in shares
 * and initRecyclerView passes it to the adapter. A tap on a target logs a statistics event when
 * that target has an event id, forwards the target to listener and then closes the sheet.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.ShareAdapter
import org.ixnozo.blackboard.android.support.share.ShareBean

class ShareBottomDialogFragment : BottomSheetDialogFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): ShareBottomDialogFragment {
            return ShareBottomDialogFragment()
        }
    }

    /**
     * When null, a tap on a target still logs the event and closes the sheet.
     */
    var listener: ItemClickListener<ShareBean>? = null
    private val shares = ArrayList<ShareBean>()
    private val adapter = ShareAdapter()

    fun setShares(list: List<ShareBean>) {
        this.shares.run {
            clear()
            addAll(list)
        }
        // Before the view exists the list is only stored; initRecyclerView later gives it to the
        // adapter.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) != null) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate because the dialog style has to be set before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initListeners()
    }

    private fun initRecyclerView() {
        // Four targets per row; a fifth target starts a second row.
        val manager = GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setShareList(shares)
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }
        adapter.setItemClickListener(object : ItemClickListener<ShareBean> {
            override fun onItemClick(itemView: View, position: Int, bean: ShareBean) {
                when (bean.platform) {
                    null -> {

                    }
                    else -> {}
                }
                // The statistics event is logged before the listener runs, and the sheet is
                // dismissed after it returns.
                onStatEvent(bean.statParam1, bean.statParam2)
                listener?.onItemClick(itemView, position, bean)
                dismiss()
            }
        })
    }

    private fun onStatEvent(eventId: String?, label: String?) {
        // A null or empty event id skips statistics, so targets without stat parameters are not
        // logged.
        if (!eventId.isNullOrEmpty()) {
            StatService.onEvent(MainApplication.getInstance(), eventId, label)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
