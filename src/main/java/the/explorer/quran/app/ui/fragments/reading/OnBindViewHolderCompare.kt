/*
 * Tracks whether a note sheet is open, and builds a list that shows one verse in several
 * translations at once. The adapter starts loading the verse on a background coroutine as soon as
 * it is constructed. Until verseForComparison is set, the adapter reports no rows. After that,
 * each translation gives two rows: an author row in the accent colour and a text row in black.
 * VerseClickHandler reads the flag and clears it when its note sheet is dismissed.
 */
package the.explorer.quran.app.ui.fragments.reading

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

/**
 * Keeps whether a note sheet is open, and lists a verse in the translations chosen for comparison.
 */
class OnBindViewHolderCompare(private val fragment: InnerReadingFragment) {

    /**
     * While this is true, VerseClickHandler.showNote returns without building a new sheet, and the
     * sheet's dismiss listener sets it back to false.
     */
    var isNoteDialogShown = false

    /**
     * Two rows per translation: the author, then the text. Empty until the verse is loaded.
     */
    inner class CompareTranslationsAdapter(chapterNo: Int, verseNo: Int, selectedTranslations: List<Translation>) :
        RecyclerView.Adapter<CompareTranslationsAdapter.CompareTranslationsViewHolder>() {

        private val padding = Utils.toPixel(fragment.requireContext(), 10f).toInt()
        /**
         * Stays null until loadCompareTranslations assigns it, and null counts as zero rows in
         * getItemCount.
         */
        var verseForComparison: VerseWrapper? = null

        init {
            // The database work runs on Dispatchers.Default, so the constructor returns before the
            // verse is available.
            CoroutineScope(Dispatchers.Default).launch {
                loadCompareTranslations(this@CompareTranslationsAdapter, chapterNo, verseNo, selectedTranslations)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompareTranslationsViewHolder {
            return CompareTranslationsViewHolder(QTextView(parent.context, true).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
            })
        }

        /**
         * Each translation takes two rows, so three translations give six rows.
         */
        override fun getItemCount(): Int = (verseForComparison?.translations?.size ?: 0) * 2

        override fun onBindViewHolder(holder: CompareTranslationsViewHolder, position: Int) {
            // Both rows of a translation map to the same entry. For example, positions 4 and 5
            // both give index 2.
            val translation = verseForComparison!!.translations[position / 2]
            // Even positions hold the author header and odd positions hold the text, and each
            // branch resets the colour because views are reused.
            if (position % 2 == 0) {
                holder.textView.setTextColor(fragment.getResColor(R.color.colorAccent))
                holder.textView.text = translation.translation.authorName
            } else {
                holder.textView.setTextColor(fragment.getResColor(R.color.black))
                holder.textView.text = translation.getTranslationText()
            }
        }

        inner class CompareTranslationsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView = view as TextView
        }
    }
}
