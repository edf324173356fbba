/*
 * Exports a collection's verses to PDF one verse at a time. run adds the measured view's height to
 * the activity's running total, then asks the activity to lay out the verse at the shared
 * activity.index, handing it a callback. Each time that callback is called, it advances the index
 * and lays out the next verse with itself as the callback, so verses are handled strictly in list
 * order. After the last verse, leftover views become a final page and the document is written to a
 * shareable file. The file is then sent either to the print service or to a viewer chosen by the
 * user.
 */
package the.explorer.quran.app.ui.activities

import android.app.ProgressDialog
import android.graphics.pdf.PdfDocument
import android.content.Context
import android.content.Intent
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup

import java.io.FileOutputStream

import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.listeners.Callback
import the.explorer.quran.app.utils.Utils

internal class AddTopViewRunnable : Runnable {
    private val activity: ViewCollectionActivity
    private val view: View
    private val document: PdfDocument
    private val exportVerseViewContainer: ViewGroup
    /**
     * Each element is cast to ViewCollectionActivity.SpannableVerseWrapper when used, so any other
     * element type fails with ClassCastException.
     */
    private val verseWrappers: List<*>
    private val collection: Collection
    private val progressDialog: ProgressDialog
    /**
     * True sends the finished file to the system print service; false offers it to an app that can
     * view PDFs.
     */
    private val isForPrint: Boolean

    constructor(
        activity: ViewCollectionActivity,
        view: View,
        document: PdfDocument,
        exportVerseViewContainer: ViewGroup,
        verseWrappers: List<*>,
        collection: Collection,
        progressDialog: ProgressDialog,
        isForPrint: Boolean
    ) {
        this.activity = activity
        this.view = view
        this.document = document
        this.exportVerseViewContainer = exportVerseViewContainer
        this.verseWrappers = verseWrappers
        this.collection = collection
        this.progressDialog = progressDialog
        this.isForPrint = isForPrint
    }

    override fun run() {
        activity.totalHeight += view.measuredHeight
        val onAddMoreCallback = object : Callback<Boolean> {
            override fun call(already_exceeded: Boolean) {
                // The index lives on the activity and is shared across callback calls;
                // incrementing before the bounds check means, for example, that with three
                // wrappers the calls see 1 and 2, and the third call sees 3 and finishes.
                activity.index++
                if (activity.index <= verseWrappers.lastIndex) {
                    // Passing this reuses the same callback for the next verse, and the range 0 to
                    // preferredVerse.length asks for the whole verse text.
                    activity.addVerseInContainer(
                        document,
                        exportVerseViewContainer,
                        (verseWrappers[activity.index] as ViewCollectionActivity.SpannableVerseWrapper)
                            .verseWrapper,
                        this,
                        0,
                        (verseWrappers[activity.index] as ViewCollectionActivity.SpannableVerseWrapper)
                            .verseWrapper.verse
                            .preferredVerse.length
                    )
                } else {
                    // Generate final page
                    if (exportVerseViewContainer.childCount > 0) {
                        // The check stops an empty trailing page from being added when the last
                        // verse already closed a page.
                        activity.generatePDFPage(document, exportVerseViewContainer)
                        exportVerseViewContainer.removeAllViews()
                        activity.pageNo++
                    }
                    val file = Utils.getShareableFile(activity, collection.name, "pdf")
                    // use closes the stream even if writeTo throws.
                    FileOutputStream(file).use { document.writeTo(it) }
                    // The document is closed right after writing, so it can't take more pages
                    // afterwards.
                    document.close()
                    progressDialog.dismiss()
                    if (isForPrint) {
                        (activity.getSystemService(Context.PRINT_SERVICE)
                                as PrintManager).print(
                            collection.name,
                            activity.PdfPrintingAdapter(file),
                            PrintAttributes.Builder().build()
                        )
                    } else {
                        activity.showSnackbar(
                            R.string.export_successful
                        )
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(
                            Utils.getShareableFileUri(activity, file),
                            "application/pdf"
                        )
                        // The read grant lets the chosen app open the shared URI, and NO_HISTORY
                        // keeps that app out of the back stack.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY)
                        val chooser = Intent.createChooser(intent, "Open file via")
                        activity.startActivity(chooser)
                    }
                }
            }
        }
        // This first call starts the chain; activity.index must already point at an existing
        // wrapper, since an empty list would make this index lookup throw.
        activity.addVerseInContainer(
            document, exportVerseViewContainer,
            (verseWrappers[activity.index] as ViewCollectionActivity.SpannableVerseWrapper)
                .verseWrapper,
            onAddMoreCallback, 0,
            (verseWrappers[activity.index] as ViewCollectionActivity.SpannableVerseWrapper)
                .verseWrapper.verse.preferredVerse.length
        )
    }
}
