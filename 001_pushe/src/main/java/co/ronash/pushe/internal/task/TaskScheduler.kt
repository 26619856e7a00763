/*
 * Schedules tasks on one main-looper Handler and tags each message with the task's class, so
 * cancelTask can find it.
 */
package co.ronash.pushe.internal.task

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import co.ronash.pushe.task.PusheAsyncTask

/**
 * Runs the core's code tasks (PusheAsyncTask, which hold code and no data, so they are not
 * persisted) on the main thread after a delay. One pending run per task class: scheduling a task
 * again replaces the earlier pending one.
 */
class TaskScheduler(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())

    fun scheduleTask(task: PusheAsyncTask, delayMillis: Long) {
        // Cancelling first keeps at most one pending run per task class.
        cancelTask(task.javaClass)
        // runTask receives the scheduler's context and null as its second argument.
        val message = Message.obtain(handler) { task.runTask(context, null) }
        // The class object is the message token, because removeCallbacksAndMessages(taskClass)
        // removes messages whose obj is that same object.
        message.obj = task.javaClass
        // Even a delay of 0 runs on a later pass of the main loop, never inside this call.
        handler.sendMessageDelayed(message, delayMillis)
    }

    fun cancelTask(taskClass: Class<out PusheAsyncTask>) {
        handler.removeCallbacksAndMessages(taskClass)
    }
}
