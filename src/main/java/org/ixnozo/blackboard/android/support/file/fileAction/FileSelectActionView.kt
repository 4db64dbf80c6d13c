/*
 * Bottom bar for a file selection: it inflates its layout into itself and acts as a
 * FileActionManager ActionListener that shows the current selection. Each onChanged call rewrites
 * the size and count labels. setListener wires the confirm label's click to a ConfirmListener,
 * which is called only if one was given.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.common.module.region.DensityUtils
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.view.setClickListener

class FileSelectActionView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle), FileActionManager.ActionListener {
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_file_select_action, this, true)


    init {
        isClickable = false
        setOnClickListener(null)
    }


    fun setListener(listener: ConfirmListener?) {
        view.findViewById<TextView>(R.id.tvConfirm).setClickListener { listener?.onConfirm() }
    }

    /**
     * The confirm label also carries the selected count, so the button text changes with every
     * selection change.
     */
    override fun onChanged(session: FileActionManager, selectedCount: Int, totalCount: Int) {
        (view.findViewById(R.id.tvSum) as TextView).text = DensityUtils.getString(R.string.selected_size, session.getFormattedSize())
        (view.findViewById(R.id.tvConfirm) as TextView).text = DensityUtils.getString(R.string.selected_count, selectedCount)
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
