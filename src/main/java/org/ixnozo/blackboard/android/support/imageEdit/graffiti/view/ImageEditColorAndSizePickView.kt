/*
 * Inflates a color group and a size group and reports the pair (color, size) to onChangeListener
 * whenever either selection changes. Handlers are wired on attach, and the setters let the host
 * preselect values through the same groups.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioGroup
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R

class ImageEditColorAndSizePickView @JvmOverloads constructor(context: Context,
                                                              attributeSet: AttributeSet? = null,
                                                              defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_image_edit_color_and_size_pick, this, true)
    }

    /**
     * Receives both values on every change, so a listener never has to remember the value that did
     * not change.
     */
    var onChangeListener: ((color: Int, size: Int) -> Unit)? = null

    /**
     * Reads the current choice from both groups at call time. The local named size holds the
     * checked color and is passed as the first argument.
     */
    private fun notifyChangeListener() {
        val colorGroup = findViewById<ImageColorGroup>(R.id.colorGroup)
        val size = colorGroup.getCheckColor()
        val size1 = findViewById<ImageSizeGroup>(R.id.sizeGroup)
        onChangeListener?.invoke(size, size1.getCheckSize())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both groups use the same handler: after tracking, it reports the full current pair no
        // matter which group changed.
        findViewById<ImageSizeGroup>(R.id.sizeGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                EventDispatcher.trackCheckedChange(this, group, checkedId)
                notifyChangeListener()
            }
        })
        findViewById<ImageColorGroup>(R.id.colorGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                EventDispatcher.trackCheckedChange(this, group, checkedId)
                notifyChangeListener()
            }
        })
    }

    /**
     * Delegates to the color group. Whether this fires onChangeListener depends on that group's
     * own check handling.
     */
    fun setCheckColor(color: Int) {
        findViewById<ImageColorGroup>(R.id.colorGroup).setCheckColor(color)
    }
    fun setCheckSize(size: Int) {
        findViewById<ImageSizeGroup>(R.id.sizeGroup).setCheckSize(size)
    }

}
