/*
 * Checks that Queue passes each item to processItemsInQueue once and in order, and that enqueue
 * refuses an item still in the queue. The first item blocks until it is released, so b and a
 * second a are offered while a is still being processed.
 */
package the.explorer.quran.app.pojos

import android.os.AsyncTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QueueTest {
    @Test
    fun processesEachQueuedItemOnceInOrderAndRejectsAQueuedDuplicate() {
        val processed = mutableListOf<String>()
        val firstStarted = CountDownLatch(1)
        val release = CountDownLatch(1)
        val queue = Queue<String>()
        queue.processItemsInQueue = {
            if (it == "a") { firstStarted.countDown(); release.await(5, TimeUnit.SECONDS) }
            synchronized(processed) { processed.add(it) }
        }

        assertTrue(queue.enqueue("a"))
        assertTrue(firstStarted.await(5, TimeUnit.SECONDS))
        assertTrue(queue.enqueue("b"))
        assertFalse(queue.enqueue("a"))
        release.countDown()

        val drained = CountDownLatch(1)
        // A task added to the serial executor runs only after the tasks ahead of it, so this
        // countdown marks the point where the queued processing has finished.
        AsyncTask.SERIAL_EXECUTOR.execute { drained.countDown() }
        assertTrue(drained.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("a", "b"), processed)
        assertTrue(queue.isEmpty)
    }
}
