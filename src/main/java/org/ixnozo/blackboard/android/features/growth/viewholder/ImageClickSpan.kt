/*
 * A clickable span that passes its captured GrowthCommentHolder to a callback when tapped. It
 * draws its text in the skin's vi_assist_color with no underline.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.common.module.skin.SkinResources

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentHolder

class ImageClickSpan(private val commentImageClickBack : (GrowthCommentHolder)->Unit,private val bean : GrowthCommentHolder) : ClickableSpan() {
    override fun onClick(widget: View) {
        commentImageClickBack(bean)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The color is read on each draw, so a skin change appears on the next redraw.
        ds.color = SkinResources.getInstance().getColor2(R.color.vi_assist_color)
        ds.isUnderlineText = false
    }
}
