/*
 * Shows a logo and an optional name taken from an XpVersionInfo, with a close icon and a hook for
 * an open listener. All content is built in init, so the dialog is ready as soon as it is
 * constructed. showCentered centres it and applies the animation, shows it, and then sets its
 * width to 80% of the display.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.XpVersionInfo

import org.ixnozo.blackboard.android.R

class XpVersionDialog(context: Context, xpVersionInfo: XpVersionInfo) : Dialog(context, R.style.generalDialogStyle) {

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_xp_version, null)
        setContentView(inflate)
        ImageLoader.getInstance().loadWithContextTransform(context, xpVersionInfo.logo, R.drawable.xp_logo, findViewById<View>(R.id.ivLogo) as ImageView?)


        // An empty name hides the view instead of leaving a blank line.
        if (StringUtils.isNotEmpty(xpVersionInfo.name)) {
            val tvName = findViewById<TextView>(R.id.tvName)
            tvName.text = xpVersionInfo.name
        } else {
            val tvName = findViewById<TextView>(R.id.tvName)
            tvName.visibility = View.GONE
        }

        val close = findViewById<ImageView>(R.id.ivClose)
        close.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            dismiss()
        }
    }

    fun showCentered() {
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setWindowAnimations(R.style.DialogAnimStyle)
            // The width is applied after show(); on a 1080 px wide display it becomes 864 px. With
            // no window, nothing is shown.
            show()
            val m = window.windowManager
            val d = m.defaultDisplay
            val p = window.attributes
            p.width = (d.width * 0.8).toInt()
            window.attributes = p
        }
    }

    fun setOpenXpListener(listener: View.OnClickListener?) {
        // Layouts without tvOpenXp are tolerated; passing null removes any existing listener.
        if (findViewById<TextView>(R.id.tvOpenXp) != null) {
            findViewById<TextView>(R.id.tvOpenXp).setOnClickListener(listener)
        }
    }

    companion object
}
