/*
 * Queues SpokenListener tasks and later calls onFinished on each, one every five seconds, on a
 * background thread. Both enqueue and startConsuming hand a Runnable to the same executor. Its
 * core size of zero and unbounded queue leave it a single worker, so these runnables run in
 * submission order, and every enqueue made before startConsuming is queued before the consumer
 * starts. The consumer stops once the queue is empty, so later tasks wait for another
 * startConsuming call.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper

import com.ixravel.commons.Logger2
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * keepAliveTime is in seconds. With no core threads, the idle worker exits after that long, and
 * the next submission starts a new one.
 */
abstract class TaskExecutor(blockingQueueSize: Int, val keepAliveTime: Long) {

    private val mTaskQueue: TaskQueue

    init {
        mTaskQueue = TaskQueue(blockingQueueSize)
    }

    fun startConsuming() {
        mTaskQueue.startConsuming()
    }

    fun enqueue(task: SpokenListener) {
        mTaskQueue.submit(task)
    }

    private inner class TaskQueue(queueSize: Int) {

        // Not bounded: the executor runs one worker, so a put waiting for room would hold it and
        // the consumer queued behind it could never make that room.
        private val taskBlockingQueue = LinkedBlockingQueue<SpokenListener>()
        private val executor: ThreadPoolExecutor

        init {
            executor = ThreadPoolExecutor(0,
                    Runtime.getRuntime().availableProcessors(), keepAliveTime, TimeUnit.SECONDS, LinkedBlockingQueue())
        }

        fun startConsuming() {
            executor.execute(object : Runnable {
                override fun run() {
                    consumeAllTasks()
                }
            })
        }

        fun submit(task: SpokenListener) {
            executor.execute(object : Runnable {
                override fun run() {
                    produceTask(task)
                }
            })
        }

        /**
         * Only this loop removes items, so after the isEmpty check take never waits, and an empty
         * queue returns at once. Example: three queued tasks get onFinished about 5 s apart and
         * hold the worker for about 15 s, delaying later enqueues.
         */
        private fun consumeAllTasks() {
            while (!taskBlockingQueue.isEmpty()) {
                try {
                    val callable = taskBlockingQueue.take()
                    callable.onFinished()
                    Logger2.logInfo(">>>> consume >>> size=" + taskBlockingQueue.size + " " + Thread.currentThread())
                    Thread.sleep(5000)
                } catch (e: InterruptedException) {
                    Logger2.logDebug(">>>> consume Exception >>> $e")
                    break
                }

            }
        }

        private fun produceTask(task: SpokenListener) {
            try {
                taskBlockingQueue.put(task)
                Logger2.logInfo(">>>> produce >>> size=" + taskBlockingQueue.size + "  " + Thread.currentThread())
            } catch (e: InterruptedException) {
                // interrupted while putting; the task is dropped
            }

        }
    }
}
