/*
 * Renders a link preview row with a title, description and thumbnail, plus remove and re-analyze
 * buttons. The link and both listeners are kept in fields that the click handlers read at tap
 * time. Re-analyze visibility depends on both the listener and the link title. It is therefore
 * recomputed in setReanalyzeListener and in setLink, so the result is the same whichever setter is
 * called last.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.common.module.region.DensityUtils
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Extras
import org.ixnozo.blackboard.android.R

class LinkView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var deleteListener: Callback<Extras.ExtrasLink>? = null
    private var reanalyzeListener: LinkReanalyzeListener? = null

    fun setReanalyzeListener(reanalyzeListener: LinkReanalyzeListener) {
        this.reanalyzeListener = reanalyzeListener
        // Visible only when a listener exists and the current link title is null or empty. Before
        // setLink runs the title is null, so the button shows.
        findViewById<TextView>(R.id.btn_re_analyze).visibility = if (this.reanalyzeListener != null) {
            if (StringUtils.isEmpty(link?.title)) VISIBLE else GONE
        } else GONE
    }

    private var link: Extras.ExtrasLink? = null

    init {
        View.inflate(context, R.layout.view_file_link, this)

        val imageSize = DensityUtils.dpToPx(context, 32f)
        val space = DensityUtils.dpToPx(context, 12f)

        val lp = findViewById<ImageView>(R.id.iv_image).layoutParams as MarginLayoutParams
        lp.width = imageSize
        lp.height = imageSize
        lp.leftMargin = space
        lp.topMargin = space
        lp.bottomMargin = space
        findViewById<ImageView>(R.id.iv_image).layoutParams = lp

        findViewById<FrameLayout>(R.id.btn_remove).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Both click handlers pass the link that is current at tap time, which may be null.
            deleteListener?.accept(link)
        }

        findViewById<TextView>(R.id.btn_re_analyze).setOnClickListener {
            EventDispatcher.onViewClick(it)
            reanalyzeListener?.onReanalyze(link)
        }
    }

    fun setLink(link: Extras.ExtrasLink?) {
        this.link = link

        // A title that is empty after trimming falls back to the view_link string. The re-analyze
        // check below does not trim, so a title of only spaces shows the fallback text but keeps
        // that button hidden.
        findViewById<TextView>(R.id.tv_title).text = if (StringUtils.isEmpty(link?.title?.trim()))
            resources.getString(R.string.view_link) else link?.title

        findViewById<TextView>(R.id.tv_content).text = if (StringUtils.isEmpty(link?.displayContent))
            "" else link?.displayContent

        // A null or empty imageUrl sets the default link drawable directly. Otherwise the same
        // drawable serves as the placeholder while ImageLoader fetches the URL.
        if (StringUtils.isNotEmpty(link?.imageUrl)) {
            ImageLoader.getInstance().loadWithPlaceholder(context, link?.imageUrl, R.drawable.img_32px_url_link,
                    findViewById(R.id.iv_image))
        } else {
            findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.img_32px_url_link)
        }

        findViewById<TextView>(R.id.btn_re_analyze).visibility = if (reanalyzeListener != null) {
            if (StringUtils.isEmpty(link?.title)) VISIBLE else GONE
        } else GONE

    }

    fun setDeleteListener(deleteListener: Callback<Extras.ExtrasLink>) {
        this.deleteListener = deleteListener

        findViewById<FrameLayout>(R.id.btn_remove).visibility = if (this.deleteListener != null) VISIBLE else GONE
    }

    /**
     * Declared as a fun interface so callers can pass a lambda. It receives the link that was
     * shown when the button was tapped.
     */
    fun interface LinkReanalyzeListener {
        fun onReanalyze(link: Extras.ExtrasLink?)
    }

}
