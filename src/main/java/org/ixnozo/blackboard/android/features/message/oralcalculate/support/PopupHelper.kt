/*
 * Shows three anchored popups built with CommonPopupWindow: a one-time hint with a message, a
 * one-time topic tip, and a selectable item list. Each one-time popup subscribes to a Boolean
 * source that emits a stored preference flag and then clears it. It shows only when the value is
 * true, so a second call shows nothing unless the flag is set to true again. All three post their
 * work to the anchor, read its screen position there, and place the popup's top start one anchor
 * width to the left of the anchor and a fixed number of dp below its top edge.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.SingleSelectListener
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.core.observable.Observable
import com.ixravel.core.observable.ValueListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.PositionListener
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.TopicSwitchAdapter
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow
import org.ixnozo.blackboard.android.utils.ContentUtils

object PopupHelper {

    /**
     * Shows msg in a 118 dp wide popup 32 dp below the anchor's top, only when ReadFlagSubscriber
     * emits true.
     */
    @JvmStatic
    fun showHintPopup(
        activity: Activity,
        anchor: View,
        msg: String
    ) {
        Observable.create(ReadFlagSubscriber, true)
            .subscribe(object : ValueListener.Base<Boolean>() {
                override fun onValue(value: Boolean) {
                    showPopupIfNeeded(value)
                }

                fun showPopupIfNeeded(show: Boolean) {
                    if (show) {
                        // Posting runs this on the UI thread after work already queued for the
                        // anchor, typically after layout, so measuredWidth and the screen location
                        // are filled in.
                        anchor.post(object : Runnable {
                            override fun run() {
                                val contentView =
                                    View.inflate(activity, R.layout.view_oral_switch_material_pop, null)
                                val popupWindow = CommonPopupWindow.Builder(activity)
                                    .setFocusable(true)
                                    .setOutsideTouchable(true)
                                    .setDimAmount(1.0f)
                                    .setWidth(ContentUtils.dpToPx(118f))
                                    .build<CommonPopupWindow>()
                                popupWindow.contentView = contentView

                                val tvHint = contentView.findViewById<TextView>(R.id.tv_no_register_hint)
                                tvHint.text = msg

                                val popupLocation = IntArray(2)
                                anchor.getLocationOnScreen(popupLocation)
                                // Example: an anchor at screen x 900 that is 96 px wide gives a
                                // popup x of 804.
                                popupWindow.showAtLocation(
                                    anchor,
                                    Gravity.TOP or Gravity.START,
                                    popupLocation[0] - anchor.measuredWidth,
                                    popupLocation[1] + ContentUtils.dpToPx(32f)
                                )
                            }
                        })
                    }

                }
            })
    }

    /**
     * Same flow as showHintPopup, but it reads TopicFlagSubscriber, inflates the topic layout with
     * no text to set, and uses a 108 dp width and a 16 dp vertical offset.
     */
    @JvmStatic
    fun showTopicPopup(
        activity: Activity,
        anchor: View
    ) {
        Observable.create(TopicFlagSubscriber, true)
            .subscribe(object : ValueListener.Base<Boolean>() {
                override fun onValue(value: Boolean) {
                    showPopupIfNeeded(value)
                }

                fun showPopupIfNeeded(show: Boolean) {
                    if (show) {
                        anchor.post(object : Runnable {
                            override fun run() {
                                val contentView =
                                    View.inflate(activity, R.layout.view_oral_switch_topic_pop, null)
                                val popupWindow = CommonPopupWindow.Builder(activity)
                                    .setFocusable(true)
                                    .setOutsideTouchable(true)
                                    .setDimAmount(1.0f)
                                    .setWidth(ContentUtils.dpToPx(108f))
                                    .build<CommonPopupWindow>()
                                popupWindow.contentView = contentView

                                val popupLocation = IntArray(2)
                                anchor.getLocationOnScreen(popupLocation)
                                popupWindow.showAtLocation(
                                    anchor,
                                    Gravity.TOP or Gravity.START,
                                    popupLocation[0] - anchor.measuredWidth,
                                    popupLocation[1] + ContentUtils.dpToPx(16f)
                                )
                            }
                        })
                    }

                }
            })
    }

    /**
     * Shows dataList in a 128 dp wide vertical list popup 20 dp below the anchor's top, on every
     * call, with no first-time flag. An empty list returns before anything is posted, so neither
     * listener is called.
     */
    @JvmStatic
    fun showItemListPopup(
        activity: Activity,
        anchor: View,
        dataList: ArrayList<ItemBean>,
        callback: SingleSelectListener?,
        onShowListener: DialogInterface.OnShowListener?,
        onDismissListener: PopupWindow.OnDismissListener?
    ) {
        if (dataList.isEmpty()) {
            return
        }

        anchor.post(object : Runnable {
            override fun run() {
                val popupWindow = CommonPopupWindow.Builder(activity)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .setDimAmount(1.0f)
                    .setWidth(ContentUtils.dpToPx(128f))
                    .build<CommonPopupWindow>()

                // Fires on every dismissal, whether from a selection or an outside touch.
                popupWindow.setOnDismissListener(onDismissListener)

                val contentView = View.inflate(activity, R.layout.recycler_pop_layout, null)
                val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.background = SkinResources.provider().getDrawable2(R.drawable.img_detailpage_smallframe)

                val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                contentView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
                // Tapping a row passes the item at that position to callback, if one is set, then
                // dismisses the popup, which in turn calls onDismissListener.
                contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = TopicSwitchAdapter(
                    dataList,
                    object : PositionListener {
                        override fun onPositionChanged(position: Int) {
                            callback?.onItemSelected(dataList.get(position))
                            popupWindow.dismiss()
                        }

                    }
                )

                popupWindow.contentView = contentView

                val popupLocation = IntArray(2)
                anchor.getLocationOnScreen(popupLocation)
                popupWindow.showAtLocation(
                    anchor,
                    Gravity.TOP or Gravity.START,
                    popupLocation[0] - anchor.measuredWidth,
                    popupLocation[1] + ContentUtils.dpToPx(20f)
                )

                // Called right after showAtLocation with a null argument because there is no
                // dialog here, so listeners must not rely on that parameter.
                onShowListener?.onShow(null)
            }
        })
    }
}
