package com.mirelor.utils

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Simple single-queue task dispatcher.
 */

class TaskExecutor {

    // worker thread pool
    private lateinit var threadPool: ThreadPoolExecutor

    // task queue
    private val mTasks = LinkedBlockingQueue<Future<*>>()

    // task worker loop
    private val mWorker = Runnable {
        // This loop holds one pool thread for the life of the instance. It has no exit, and an
        // interrupt is only logged before the next wait.
        while (true) {
            var f: FutureTask<*>? = null

            // wait for a task comes in
            try {
                // The cast needs every queued item to be a FutureTask. The reject handler wraps
                // rejected runnables to keep that true.
                f = mTasks.take() as FutureTask<*>
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // execute the task
            if (f != null) {
                threadPool.execute(f)
            }
        }
    }

    /**
     * This runs when all 5 threads are busy and the 4-slot queue is full. The task goes back into
     * the unbounded mTasks, so put does not block, and the worker retries it.
     */
    private val rejectHandler = RejectedExecutionHandler { r, executor ->
        try {
            // enqueue the task back to the queue
            mTasks.put(FutureTask(r, null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initializers run in declaration order, so mWorker and rejectHandler already exist here. The
     * worker takes one of the 2 core threads.
     */
    init {
        threadPool =
            ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, ArrayBlockingQueue(4), rejectHandler)
        threadPool.execute(mWorker)
    }

    /**
     * 加入到任务队列
     * @param future task to run
     * @param delay delay in milliseconds; values <= 0 enqueue immediately
     */
    fun <T> submitDelayed(future: FutureTask<T>?, delay: Long) {
        try {
            if (future != null) {
                if (delay > 0) {
                    // Each delayed submit starts its own Timer, so delayed tasks are not ordered
                    // against other submits.
                    val t = Timer()
                    t.schedule(object : TimerTask() {
                        override fun run() {
                            try {
                                mTasks.put(future)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            } finally {
                                t.cancel()
                            }

                        }
                    }, delay)
                } else {
                    mTasks.put(future)
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /** Queues the task after one tick (a second by default); the call timers reschedule with it. */
    fun <T> schedule(future: FutureTask<T>?, delay: Long = 1000) = submitDelayed(future, delay)

    companion object {

        // an instance of TaskExecutor
        val instance = TaskExecutor()
    }

}
