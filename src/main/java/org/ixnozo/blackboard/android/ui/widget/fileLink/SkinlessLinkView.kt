/*
 * Shows a link as a card with a title, a short description and a thumbnail, plus optional remove
 * and re-analyze buttons. The init block inflates the layout and resizes the thumbnail, so setLink
 * and the listener setters can look up child views at any time afterwards. setLink stores the link
 * in a field. Both click handlers read that field, so they pass whatever link was set last, which
 * is null if none has been set. The re-analyze button needs both a listener and a link without a
 * title, and either setter recomputes this, so they may be called in either order.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.common.module.region.DensityUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Extras
import org.ixnozo.blackboard.android.R

class SkinlessLinkView constructor(
    context: Context,
    set: AttributeSet? = null
) : FrameLayout(context, set) {

    /**
     * Last value given to setLink; the remove and re-analyze click handlers hand it to their
     * listeners.
     */
    private var link: Extras.ExtrasLink? = null

    fun setLink(link: Extras.ExtrasLink?) {
        this.link = link

        // If StringUtils treats the trimmed title as empty, the view_link string is shown;
        // otherwise the original, untrimmed title is shown.
        findViewById<TextView>(R.id.tv_title).text =
                if (StringUtils.isEmpty(link?.title?.trim())) {
                    resources.getString(R.string.view_link)
                } else {
                    link?.title
                }
        findViewById<TextView>(R.id.tv_content).text =
                if (StringUtils.isEmpty(link?.displayContent)) {
                    ""
                } else {
                    link?.displayContent
                }
        // Without an image URL the placeholder is set directly, which replaces any thumbnail left
        // from an earlier link.
        if (StringUtils.isNotEmpty(link?.imageUrl)) {
            ImageLoader.getInstance()
                .loadWithPlaceholder(
                    context,
                    link?.imageUrl,
                    R.drawable.img_32px_url_link,
                    findViewById(R.id.iv_image)
                )
        } else {
            findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_32px_url_link)
        }

        // Same visibility rule as in setReanalyzeListener, so the button state is right whichever
        // setter runs second.
        findViewById<TextView>(R.id.btn_re_analyze).isVisible =
            reanalyzeListener != null && StringUtils.isEmpty(link?.title)
    }

    private var deleteListener: Callback<Extras.ExtrasLink?>? = null

    fun setDeleteListener(listener: Callback<Extras.ExtrasLink?>) {
        deleteListener = listener
        // The parameter is non-null, so setting a listener shows the remove button.
        findViewById<FrameLayout>(R.id.btn_remove).isVisible = deleteListener != null
    }

    private var reanalyzeListener: ReanalyzeListener? = null

    fun setReanalyzeListener(listener: ReanalyzeListener) {
        reanalyzeListener = listener
        findViewById<TextView>(R.id.btn_re_analyze).isVisible =
            reanalyzeListener != null && StringUtils.isEmpty(link?.title)
    }

    init {
        inflate(context, R.layout.view_file_link_skinless, this)

        val imageSize = DensityUtils.dpToPx(context, 32f)
        val imageMargin = DensityUtils.dpToPx(context, 12f)

        findViewById<ImageView>(R.id.iv_image).apply {
            // The cast requires the layout to give iv_image margin-capable params. The result is a
            // 32dp square with 12dp margins on the left, top and bottom.
            layoutParams = (layoutParams as MarginLayoutParams).apply {
                width = imageSize
                height = imageSize
                leftMargin = imageMargin
                topMargin = imageMargin
                bottomMargin = imageMargin
            }
        }

        // 删除
        findViewById<FrameLayout>(R.id.btn_remove).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Passes the stored link, which may be null.
            deleteListener?.accept(link)
        }

        // 重新分析
        findViewById<TextView>(R.id.btn_re_analyze).setOnClickListener {
            EventDispatcher.onViewClick(it)
            reanalyzeListener?.onReanalyze(link)
        }
    }

    interface ReanalyzeListener {
        fun onReanalyze(link: Extras.ExtrasLink?)
    }
}
