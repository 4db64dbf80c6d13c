package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The list form of a message's text: folded to a few lines, ending in an ellipsis; the detail
 * screen shows the whole text in a plain TextView.
 */
class FoldableTextView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        maxLines = FOLDED_LINES
        ellipsize = TextUtils.TruncateAt.END
    }

    private companion object {
        const val FOLDED_LINES = 6
    }
}
