package the.explorer.quran.app.ui.fragments.reading

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.views.textviews.QTextView

/**
 * Shows a verse in the translations chosen for comparison, and keeps whether a note sheet is open.
 */
class OnBindViewHolderCompare(private val fragment: InnerReadingFragment) {

    var isNoteDialogShown = false

    /**
     * Does nothing until translations for comparison have been chosen in Settings.
     */
    fun compare(verse: VerseWithChapter) {
        val selectedTranslations = Settings.selectedTranslationsForCompare
        if (selectedTranslations.isEmpty()) return

        val context = fragment.requireContext()
        val view = View.inflate(context, R.layout.view_compare_verse, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog.show()

        view.findViewById<View>(R.id.dismissView).setOnClickListener(CompareDismissListener(dialog))
        view.findViewById<RecyclerView>(R.id.compareTranslationsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CompareTranslationsAdapter(verse.chapterNo, verse.verseNo, selectedTranslations)
        }
    }

    /**
     * Two rows per translation: the author, then the text. Empty until the verse is loaded.
     */
    inner class CompareTranslationsAdapter(chapterNo: Int, verseNo: Int, selectedTranslations: List<Translation>) :
        RecyclerView.Adapter<CompareTranslationsAdapter.CompareTranslationsViewHolder>() {

        var verseForComparison: VerseWrapper? = null

        init {
            CoroutineScope(Dispatchers.Default).launch {
                loadCompareTranslations(this@CompareTranslationsAdapter, chapterNo, verseNo, selectedTranslations)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompareTranslationsViewHolder {
            return CompareTranslationsViewHolder(QTextView(parent.context, true))
        }

        override fun getItemCount(): Int = (verseForComparison?.translations?.size ?: 0) * 2

        override fun onBindViewHolder(holder: CompareTranslationsViewHolder, position: Int) {
            val translation = verseForComparison!!.translations[position / 2]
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
