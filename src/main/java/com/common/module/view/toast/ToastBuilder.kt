/*
 * Builds a toast view in code, with an icon on top if one was set and the text below it. It shows
 * the toast for the short duration at the centre of the screen.
 */
package com.common.module.view.toast

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A centred toast with an optional icon above its text.
 */
class ToastBuilder(private val context: Context) {

    private var text: CharSequence = ""
    @DrawableRes
    private var icon = 0

    fun setText(@StringRes resId: Int): ToastBuilder {
        text = context.getString(resId)
        return this
    }

    fun setIcon(@DrawableRes resId: Int): ToastBuilder {
        icon = resId
        return this
    }

    fun show() {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        // 0 means no icon, so only the text is shown.
        if (icon != 0) {
            val image = ImageView(context)
            image.setImageResource(icon)
            layout.addView(image)
        }
        val textView = TextView(context)
        textView.text = text
        layout.addView(textView)
        // The Toast itself is made with the application context, while its views use the context
        // passed in.
        val toast = Toast(context.applicationContext)
        toast.view = layout
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
