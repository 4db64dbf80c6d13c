package org.ixnozo.blackboard.android.features.manage.binders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gesture on a tile that needs the tile's holder as well as its item (e.g. to start dragging it).
 */
interface ViewHolderClickListener<T> {
    fun onViewHolderClick(view: View, viewHolder: RecyclerView.ViewHolder, item: T)
}
