package org.ixnozo.blackboard.android.support.share

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow

/**
 * The share panel shown in a bottom popup: a title, one button per share target (icon and label),
 * and a cancel button that closes the popup.
 */
class OneKeyShareView(context: Context) : LinearLayout(context) {

    interface ShareViewListener {
        fun onShareBeanSelected(shareBean: ShareBean)

        fun onShareButtonClicked(btnText: TextView)
    }

    /** The popup the panel sits in; the cancel button dismisses it. */
    var popupWindow: BasePopupWindow? = null

    var shareTitle: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    private val titleView: TextView
    private val itemsLayout: LinearLayout
    private val cancelView: TextView
    private var listener: ShareViewListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_one_key_share, this, true)
        titleView = findViewById(R.id.one_key_share_title)
        itemsLayout = findViewById(R.id.one_key_share_items)
        cancelView = findViewById(R.id.one_key_share_cancel)
        cancelView.setOnClickListener {
            popupWindow?.dismiss()
            listener?.onShareButtonClicked(cancelView)
        }
    }

    fun setOnShareViewListener(listener: ShareViewListener?) {
        this.listener = listener
    }

    /** Adds a button for each share target, in order. */
    fun addShareBeans(vararg beans: ShareBean) {
        for (bean in beans) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_one_key_share, itemsLayout, false)
            item.findViewById<ImageView>(R.id.one_key_share_icon).setImageDrawable(bean.backgroundDrawable)
            item.findViewById<TextView>(R.id.one_key_share_text).text = bean.text
            item.setOnClickListener { listener?.onShareBeanSelected(bean) }
            itemsLayout.addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { gravity = Gravity.CENTER })
        }
    }

    /** The panel's usual targets: the given platforms' buttons. */
    fun addDefaultAndShareBeans(beans: Array<ShareBean>) {
        addShareBeans(*beans)
    }
}
