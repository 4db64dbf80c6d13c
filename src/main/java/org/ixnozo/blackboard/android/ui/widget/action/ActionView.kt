/*
 * Builds a row of ActionItemView cells inside the avFunctionLl container, one cell per
 * ActionViewModel. Each cell click goes to an ItemActionListener together with a request object
 * and an item position supplied by the caller. setData inflates action_view only when the
 * container is missing, then clears and rebuilds the row, so it can be called repeatedly. The cell
 * whose model has TYPE_EVALUATION is remembered and exposed through getEvaluationView.
 */
package org.ixnozo.blackboard.android.ui.widget.action

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ixravel.logic.http.request.AbstractRequest
import org.ixnozo.blackboard.android.R

class ActionView: LinearLayout {

    private var evaluationView: ActionItemView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun <T: AbstractRequest> setData(list: List<ActionViewModel>, listener: ItemActionListener<T> ?, t: T, position: Int){
        // The container is inflated on the first call only; later calls reuse it.
        if (findViewById<LinearLayout>(R.id.avFunctionLl) == null) {
            LayoutInflater.from(context).inflate(R.layout.action_view, this)
        }
        findViewById<LinearLayout>(R.id.avFunctionLl).removeAllViews()
        // This is reset so that a cell from an earlier binding is not returned when the new list
        // has no evaluation action.
        evaluationView = null

        list.forEach{
            val itemView = ActionItemView(context, it)
            // A width of 0 with weight 1 splits the row width equally, so three actions each get a
            // third.
            itemView.layoutParams = LayoutParams(
                0,
                LayoutParams.MATCH_PARENT,
                1f
            )
            // If several models carry TYPE_EVALUATION, the last one in the list is kept.
            if(it.type == ActionViewModel.TYPE_EVALUATION){
                evaluationView = itemView
            }
            itemView.setOnClickListener(OnActionClickListener(listener, itemView, t, position))
            findViewById<LinearLayout>(R.id.avFunctionLl).addView(itemView)
        }
    }

    /**
     * Each listener captures the cell, request and position from the setData call that created it,
     * and a null listener makes clicks do nothing.
     */
    private class OnActionClickListener<T: AbstractRequest>(private val listener: ItemActionListener<T>?, private val itemView: ActionItemView, private val request: T, private val position: Int):View.OnClickListener{
        override fun onClick(v: View?) {
            listener?.onItemAction(itemView, request, position)
        }
    }

    fun getEvaluationView(): ActionItemView? {
        return evaluationView
    }
}
