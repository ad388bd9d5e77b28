/*
 * Tests TaskWorkerCopy.copy, run under runBlocking with a 100-byte buffer. The worker, counter and
 * output are fields, so each test reads them after the copy returns. The three tests cover a full
 * copy, a cancel by the stopped flag, and a failed read.
 */
package com.dralera.background_downloader

import F3.k0_2
import F3.s0_2
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskWorkerCopyTest {
    private val worker = TaskWorker()
    private val counter = Ref.IntRef()
    private val output = ByteArrayOutputStream()

    private fun copy(input: InputStream, total: Long) =
        runBlocking { TaskWorkerCopy(k0_2("t1"), worker, input, ByteArray(100), counter, output, total).copy(this) }

    @Test
    fun copiesTheStreamInChunksAndCompletes() {
        // 5000 bytes in 100-byte reads gives 50 chunks, so the counter ends at 5000 and progress
        // at 5000/5000 = 1.0.
        val data = ByteArray(5000) { it.toByte() }
        assertEquals(s0_2.complete, copy(ByteArrayInputStream(data), data.size.toLong()))
        assertArrayEquals(data, output.toByteArray())
        assertEquals(5000, counter.element)
        assertEquals(1.0, worker.progress, 0.0)
    }

    @Test
    fun stoppedWorkerCancelsPromptlyAndStopsTheReader() {
        val slow = object : InputStream() {
            override fun read() = 0

            // Each bulk read sleeps 10 ms and reports 10 bytes, and end of stream never comes, so
            // only cancelling can end the copy.
            override fun read(b: ByteArray) = Thread.sleep(10).let { 10 }
        }
        Thread { Thread.sleep(200); worker.isStopped = true }.start()
        val start = System.currentTimeMillis()
        assertEquals(s0_2.canceled, copy(slow, 1_000_000))
        assertTrue(System.currentTimeMillis() - start < 2000)
        // If the counter stays the same 100 ms after cancelling, the reader really stopped.
        val copied = counter.element
        Thread.sleep(100)
        assertEquals(copied, counter.element)
    }

    @Test
    fun readErrorFailsTheTaskAndIsRecorded() {
        val error = IOException("disk gone")
        val broken = object : InputStream() {
            // The bulk read of InputStream calls this read(), so the copy gets this same
            // exception.
            override fun read(): Int = throw error
        }
        assertEquals(s0_2.failed, copy(broken, 10))
        assertSame(error, worker.taskException)
    }
}
