/*
 * Renders a share view into a bitmap by measuring it as a square, shrinking the size after each
 * failed attempt, then passes the bitmap to the callback on the main thread.
 */
package the.explorer.quran.app.utils

import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun renderShareBitmap(verseShareView: View, callback: (Bitmap) -> Unit) = GetBitmapFromLayoutShareTask(callback, verseShareView).run()

internal class GetBitmapFromLayoutShareTask(private val callback: (Bitmap) -> Unit, private val shareView: View) {

    suspend fun run() {
        var bitmap: Bitmap? = null
        // The sizes tried are 1600, then 1200, then 800 px, and so on, dropping by 400 until
        // getBitmapFromView returns a bitmap.
        var length = 1600
        // Shrink the measured size until a bitmap can be created
        while (bitmap == null) {
            QLog.log(length.toString())
            val widthSpec = View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.EXACTLY)
            shareView.measure(widthSpec, heightSpec)
            bitmap = Utils.getBitmapFromView(shareView)
            if (bitmap == null) length -= 400
        }
        // The callback runs on the main dispatcher, whatever dispatcher run was called on.
        withContext(Dispatchers.Main) {
            callback.invoke(bitmap)
        }
    }
}
