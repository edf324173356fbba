/*
 * FIFO queue that rejects duplicates and drains itself in the background. When enqueue adds an
 * item to an empty queue, it starts a loop on AsyncTask's serial executor. That loop passes the
 * head item to processItemsInQueue, removes it, and repeats until the queue is empty.
 * processItemsInQueue must be set before the first enqueue.
 */
package the.explorer.quran.app.pojos

import android.os.AsyncTask

class Queue<T> {
  private val items = mutableListOf<T>()
  val isEmpty @Synchronized get() = items.isEmpty()

  val isNotEmpty get() = !isEmpty

  fun size() = items.size

  override fun toString() = items.toString()

  var processItemsInQueue: ((T) -> Unit)? = null

  @Synchronized
  fun enqueue(element: T): Boolean {
    if (processItemsInQueue == null) throw IllegalArgumentException("processItemsInQueue must be set before calling enqueue()")

    // An item equal to one still pending is refused with false. This includes the item currently
    // being processed.
    if (items.contains(element)) return false

    val isEmpty = isEmpty

    items.add(element)

    // Start draining only when the queue was idle; otherwise the running drain picks the item up
    if (isEmpty) AsyncTask.SERIAL_EXECUTOR.execute {
      while (isNotEmpty) {
        // The loop peeks first and dequeues only after processing, so the head item stays in the
        // list while it runs. This keeps duplicate checks covering it and stops a concurrent
        // enqueue from starting a second drain.
        processItemsInQueue!!.invoke(peek()!!)
        dequeue()
      }
    }

    return true
  }

  @Synchronized
  fun dequeue(): T? = if (isEmpty) null else items.removeAt(0)
  @Synchronized
  fun peek(): T? = if (isEmpty) null else items[0]
}
