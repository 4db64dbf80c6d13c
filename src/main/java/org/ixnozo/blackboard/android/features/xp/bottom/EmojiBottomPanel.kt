/*
 * Builds an emoji picker inside the top page of a Weex instance's context and reports picks to the
 * Weex page as events. attachPanel stores the instance, builds the view once per panel object and
 * wires the picker's listener: a chosen emoji becomes a FaceModel holding the name without
 * brackets and a Base64 image, while delete sends a bare event, and both fire selectedEmoji on the
 * root component. show and hide only toggle the view attachPanel built, and show first hides every
 * child of the container before revealing the panel.
 */
package org.ixnozo.blackboard.android.features.xp.bottom

import android.view.LayoutInflater
import android.view.View
import com.taobao.weex.WXSDKInstance
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import org.ixnozo.blackboard.android.features.xp.model.FaceModel
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener
import org.ixnozo.blackboard.android.utils.Base64Utils
import org.ixnozo.blackboard.android.utils.BitmapUtils
import org.ixnozo.blackboard.android.utils.FaceUtils

class EmojiBottomPanel {
    private var panelView: View? = null
    private var instance: WXSDKInstance? = null
    private var faceBottomView: AddFaceBottomView? = null

    fun attachPanel(wXSDKInstance: WXSDKInstance) {
        this.instance = wXSDKInstance
        val xpPage = wXSDKInstance.context.getXpTopChild() ?: return
        val container = xpPage.pageView.refreshList()
        // A second call returns here and adds no duplicate view; the instance field is replaced
        // above, but the listener keeps firing on the instance captured by the first call.
        if (panelView != null) {
            return
        }
        val curView = LayoutInflater.from(xpPage.pageView.activity)
            .inflate(R.layout.layout_face_bottom, container, false)
        panelView = curView
        val faceView = curView.findViewById<View>(R.id.addFaceBottomView) as AddFaceBottomView
        faceBottomView = faceView
        faceView.run {
            visibility = View.VISIBLE
            setOnFaceClickListener(object : FaceSelectListener {
                override fun onEmojiSelected(faceBean: EmojiInfo) {
                    // Selected events carry event plus a params model; the delete branch sends
                    // only the event key.
                    val params = HashMap<String, Any>()
                    params["event"] = "selected"
                    val faceModel = FaceModel()
                    faceModel.imageName = stripBrackets(faceBean.name)
                    faceModel.imageBase64 = loadFaceBase64(faceBean.path)
                    params["params"] = faceModel

                    wXSDKInstance.rootComponent?.fireEvent(EVENT_SELECTED_EMOJI, params)
                }

                override fun onDeleteClicked() {
                    val params = HashMap<String, Any>()
                    params["event"] = "delete"
                    wXSDKInstance.rootComponent?.fireEvent(EVENT_SELECTED_EMOJI, params)
                }
            })
        }
        container.addView(curView)
    }

    /**
     * Converts the drawable to a bitmap, then to bytes, then to Base64; when FaceUtils finds no
     * drawable the result is an empty string, so the event still carries a model with an empty
     * image.
     */
    private fun loadFaceBase64(faceKey: String): String {
        val drawable = FaceUtils.getFaceDrawable(faceKey)
        var base64: String = ""
        if (drawable != null) {
            val emojiMap = BitmapUtils.drawableToBitmap(drawable)
            val emojiBitmap = BitmapUtils.bitmapToBytes(emojiMap)
            base64 = Base64Utils.encode(emojiBitmap)
        }
        return base64
    }

    companion object {
        private const val EVENT_SELECTED_EMOJI = "selectedEmoji"
    }

    // 取出 "[名称]" 中括号里的名称
    private fun stripBrackets(path: String): String {
        // Blank input or input missing either bracket is returned unchanged, e.g. "smile" stays
        // "smile"; otherwise the text between the first "[" and the first "]" is kept, so
        // "[smile]" gives "smile".
        if (path.isBlank() || !path.contains("[") || !path.contains("]")) return path
        return path.substring(path.indexOf("[") + 1, path.indexOf("]"))
    }


    fun show() {
        panelView?.run {
            hideOtherViews()
            visibility = View.VISIBLE
        }
    }

    fun hide() {
        panelView?.visibility = View.GONE
    }

    /**
     * Same hiding pass as in show: every child of the container, this panel included, is set to
     * GONE, and a missing instance or top page makes it return without changes.
     */
    private fun hideOtherViews() {
        val xpPage = instance?.context?.getXpTopChild() ?: return
        val container = xpPage.pageView.refreshList()
        val count = container.getChildCount()
        for (i in 0..count) {
            val view = container.getChildAt(i)
            if (view != null && view.visibility != View.GONE) {
                view.visibility = View.GONE
            }
        }
    }
}
