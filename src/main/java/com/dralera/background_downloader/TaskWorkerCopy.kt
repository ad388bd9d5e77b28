/*
 * Runs one stream copy as two coroutines launched in the caller's scope: readChunks gets the
 * input, buffer, counter, output and total, and writeResult gets the worker and task. Both share a
 * CompletableDeferred, and copy returns the value it is completed with. An exception while
 * launching or awaiting is logged with the task id and passed to TaskWorker.E, and the result is
 * s0_2.failed.
 */
package com.dralera.background_downloader

import F3.k0_2
import F3.s0_2
import android.util.Log
import java.io.InputStream
import java.io.OutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class TaskWorkerCopy(
        private val task: k0_2,
        private val worker: TaskWorker,
        private val input: InputStream,
        private val buffer: ByteArray,
        private val counter: Ref.IntRef,
        private val output: OutputStream,
        private val total: Long
) {
    suspend fun copy(scope: CoroutineScope):Any {
        val finalStatus = CompletableDeferred<Any>()
        var readJob: Job? = null
        var writeJob: Job? = null
        try{
            // This job runs on Dispatchers.IO, while the second job keeps the scope's
            // own context.
            readJob = scope.launch(Dispatchers.IO) {
                readChunks(input, buffer, finalStatus, counter, output, worker, task, total)
            }
            writeJob = scope.launch {
                writeResult(worker, finalStatus, task)
            }
            // A CompletableDeferred keeps only its first completion, so whichever coroutine
            // completes finalStatus first decides the returned value.
            return finalStatus.await()
        }catch (e:Exception){
            Log.i("TaskWorker", "Exception for taskId ${task.J()}: $e")
            TaskWorker.E(worker, e)
            return s0_2.failed
        }finally {
            // Both jobs are cancelled and awaited on every exit path
            readJob?.cancelAndJoin()
            writeJob?.cancelAndJoin()
        }
    }
}
