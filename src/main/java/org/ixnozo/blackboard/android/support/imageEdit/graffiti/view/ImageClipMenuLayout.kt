/*
 * Inflates a clip menu into itself and passes taps on its rotate, cancel, done and reset controls
 * to optional callbacks, reporting each tap to EventDispatcher first. The host sets the callback
 * properties, and click handlers are wired on attach.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R

class ImageClipMenuLayout @JvmOverloads constructor(context: Context,
                                                    attributeSet: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr) {

    var rotateClickListener: (() -> Unit)? = null
    var cancelClickListener: (() -> Unit)? = null
    var doneClickListener: (() -> Unit)? = null
    var resetClickListener: (() -> Unit)? = null

    init {
        // With attachToRoot true, the inflated views become children of this FrameLayout, so
        // findViewById on this view can find them later.
        LayoutInflater.from(context).inflate(R.layout.view_image_edit_clipe_menu, this, true)
    }

    /**
     * Setting a listener replaces the previous one, so wiring again on each re-attach does not
     * stack handlers.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        findViewById<ImageButton>(R.id.ib_clip_rotate).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            // The property is read at tap time, so a callback set after attach still takes effect;
            // if it is null, the tap is only tracked.
            rotateClickListener?.invoke()
        }
        findViewById<ImageButton>(R.id.ib_clip_cancel).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            cancelClickListener?.invoke()
        }
        findViewById<ImageButton>(R.id.ib_clip_done).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            doneClickListener?.invoke()
        }
        findViewById<TextView>(R.id.tv_clip_reset).setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            resetClickListener?.invoke()
        }
    }
}
