/*
 * Shows elapsed live time on the start button, counting once a second on the main thread.
 * startTimer switches to the recording look and posts a SecondTicker, which increments second,
 * writes the formatted time and reposts itself. stopTimer shows the play icon and removes the
 * pending tick. second is not reset by either method, so a restart continues from the earlier
 * count.
 */
package org.ixnozo.blackboard.android.features.message.live.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R

class LiveClassStartButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    private var timer: SecondTicker? = null
    /**
     * Total ticks since construction; it is public, so outside code can read or reset it.
     */
    var second =0
    /**
     * Bound to the main looper so the ticker may update views.
     */
    private var handler: Handler

    var recordStatus: String


    companion object {}


    init {
        LayoutInflater.from(context).inflate(R.layout.widget_live_class_start_buttom, this, true)
        handler = Handler(Looper.getMainLooper())

        recordStatus = "stop"
    }

    /**
     * 开始直播计数
     */
    fun startTimer() {
        val root = findViewById<LinearLayout>(R.id.root)
        root.background = SkinResources.getInstance().getDrawable2(R.drawable.shape_live_recording_bg)
        findViewById<TextView>(R.id.tv_liveStatus).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.iv_liveStatus).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_liveStatus).setImageResource(R.drawable.icon_18_media_pause)
        recordStatus = "start"

        // The null check keeps a second ticker from running; a repeated call only restyles the
        // button.
        if (timer == null) {
            timer = SecondTicker()
            // With zero delay the first tick comes right away and shows "00:01".
            handler.postDelayed(timer, 0)
        }
    }

    /**
     * 暂停直播计数
     */
    fun stopTimer() {
        findViewById<ImageView>(R.id.iv_liveStatus).setImageResource(R.drawable.icon_18_media_play)
        recordStatus = "pause"

        if (timer != null) {
            handler.removeCallbacks(timer)

            // Clearing the field lets the next startTimer post a fresh ticker.
            timer = null
        }
    }

    private inner class SecondTicker : Runnable {
        override fun run() {
            second ++
            findViewById<TextView>(R.id.tv_liveStatus).text = formatTime(second)

            // Reposting from run keeps the loop going until stopTimer removes it.
            handler.postDelayed(this, 1000)
        }
    }


    /**
     * 格式化秒为00:00或00:00:00形式
     */
    private fun formatTime(second: Int): String {
        // Example: 3725 gives remainSecond 5 and minute 62, which splits into hour 1 and minute 2,
        // giving "01:02:05"; 125 gives "02:05".
        var remainSecond = second % 60
        var hour: Int
        var minute = second / 60
        hour = 0

        if (minute >= 60) {
            hour = minute / 60
            minute = minute % 60
        }
        val remainSecondText = if (remainSecond < 10) "0$remainSecond" else remainSecond.toString()
        val minuteText = if (minute < 10) "0$minute" else minute.toString()
        val hourText = if (hour < 10) "0$hour" else hour.toString()

        return  if (hour == 0) "$minuteText:$remainSecondText" else "$hourText:$minuteText:$remainSecondText"
    }


}
