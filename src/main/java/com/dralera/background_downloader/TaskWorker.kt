/*
 * The worker that runs one task, and the two coroutines of TaskWorkerCopy: readChunks copies the
 * stream and writeResult watches for the worker being stopped. Each completes the shared
 * finalStatus with the status it reached.
 */
package com.dralera.background_downloader

import F3.k0_2
import F3.s0_2
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

class TaskWorker {
    /** Set by whoever cancels the task. */
    @Volatile
    var isStopped = false

    /** The fraction of the total copied so far. */
    @Volatile
    var progress = 0.0

    @Volatile
    var taskException: Exception? = null

    companion object {
        /** Records [e] on [worker]. */
        @JvmStatic
        fun E(worker: TaskWorker, e: Exception) {
            worker.taskException = e
        }
    }
}

suspend fun readChunks(
        input: InputStream,
        buffer: ByteArray,
        finalStatus: CompletableDeferred<Any>,
        counter: Ref.IntRef,
        output: OutputStream,
        worker: TaskWorker,
        task: k0_2,
        total: Long
) {
    try {
        while (true) {
            coroutineContext.ensureActive()
            val length = input.read(buffer)
            if (length < 0) break
            output.write(buffer, 0, length)
            counter.element += length
            if (total > 0) worker.progress = counter.element.toDouble() / total
        }
        finalStatus.complete(s0_2.complete)
    } catch (e: IOException) {
        Log.i("TaskWorker", "Error copying taskId ${task.J()}: $e")
        TaskWorker.E(worker, e)
        finalStatus.complete(s0_2.failed)
    }
}

suspend fun writeResult(worker: TaskWorker, finalStatus: CompletableDeferred<Any>, task: k0_2) {
    while (!finalStatus.isCompleted) {
        if (worker.isStopped) {
            Log.i("TaskWorker", "Canceled taskId ${task.J()}")
            finalStatus.complete(s0_2.canceled)
        } else {
            delay(50)
        }
    }
}
