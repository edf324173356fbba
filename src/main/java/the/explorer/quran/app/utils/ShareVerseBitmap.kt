/*
 * Renders a view into a square bitmap and offers it through the system share chooser as a JPEG
 * named after the verse's chapter and numbers. Measuring runs on the caller's dispatcher. Saving
 * the file, building the intent and dismissing the progress dialog run on the main thread.
 */
package the.explorer.quran.app.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.VerseWithChapter

suspend fun shareVerseBitmap(shareView: View,
                             baseActivity: Context,
                             verse: VerseWithChapter,
                             progressDialog: Dialog
) {
    // square size, shrunk until the view can be drawn into a bitmap
    var size = 1600
    var bitmap: Bitmap? = null

    // The sizes tried are 1600, 1200, 800 and 400. If 400 fails, size drops to 0 and the loop
    // ends.
    while (bitmap == null && size > 0) {
        QLog.log(size.toString())

        val measuredWidth = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        shareView.measure(measuredWidth, measuredHeight)
        bitmap = Utils.getBitmapFromView(shareView)
        if (bitmap == null) {
            size -= 400
        }
    }

    // When every size fails, the dialog is dismissed and nothing is shared.
    if (bitmap == null) {
        withContext(Dispatchers.Main) {
            progressDialog.dismiss()
        }
        return
    }

    withContext(Dispatchers.Main) {
        // The file is saved at quality 100 and named from the first chapter's alphaArabicName. For
        // chapter 2, verse 255 the name ends in "(2_255).jpg". The chapters list must be non-null
        // and non-empty, or this throws.
        val file = Utils.saveBitmapToFile(bitmap, 100,
                Utils.getShareableFile(baseActivity, "${verse.chapters!![0].alphaArabicName} (${verse.chapterNo}_${verse.verseNo})", "jpg"))


        val uri = Utils.getShareableFileUri(baseActivity, file)

        val result = Intent(Intent.ACTION_SEND)
                .apply {
                    type = "image/*"
                    // temporarily grant read permission on the shared file's uri
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, verse.toReference())
                }

        // The dialog is dismissed only after the chooser has been launched.
        baseActivity.startActivity(Intent.createChooser(result, baseActivity.getString(R.string.id_share_verse_with)))
        progressDialog.dismiss()
    }
}
