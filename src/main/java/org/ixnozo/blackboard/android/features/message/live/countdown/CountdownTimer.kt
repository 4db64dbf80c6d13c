/*
 * Polls once a second on the main thread around endTime: in the first second after it asks
 * startCondition, from thirty minutes after it asks endCondition, retrying each until it returns
 * true.
 */
package org.ixnozo.blackboard.android.features.message.live.countdown

import android.os.Handler
import android.os.Looper
import com.ixravel.commons.Logger2

class CountdownTimer(val endTime: Long) {

  init {
    Logger2.logInfo("初始化计时器： endTime[$endTime]ms")
  }

  var startCondition: (() -> Boolean)? = null
  var endCondition: (() -> Boolean)? = null

  private val handler = Handler(Looper.getMainLooper())
  private var tickTask:TickTask? = null
  private var startTriggered = false
  private var endTriggered = false

  private inner class TickTask:Runnable{
    override fun run() {
      val current = System.currentTimeMillis()

      // With endTime 10000, a tick at 10400 gives 400, inside the 0 to 1000 window.
      if (!startTriggered && current - endTime <=1000 && current - endTime >= 0) {
        startTriggered = startCondition!!()
      }
      // 30 * 60 * 1000 is 1,800,000 ms, so with endTime 10000 this fires from 1,810,000.
      if (!endTriggered && endTime + 30 * 60 * 1000 <= current) {
        endTriggered = endCondition!!()
      }

      if(startTriggered && endTriggered){
        return
      }

      handler.postDelayed(this, 1000)
    }
  }

  fun start(){
    // Repeated start calls keep a single chain of ticks.
    if(tickTask == null){
      tickTask = TickTask()
      handler.postDelayed(tickTask, 0)
    }
  }

  fun stop(){
    // Clearing tickTask lets a later start post a new task; both trigger flags keep their values.
    tickTask?.let {
      handler.removeCallbacks(it)
      tickTask = null
    }
  }
}
