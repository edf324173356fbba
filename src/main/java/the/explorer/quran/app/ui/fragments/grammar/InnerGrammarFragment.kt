/*
 * Shows one row per word of a verse's Uthmani text, with the word, its chapter:verse:word
 * reference, its word-by-word translation and its English and Arabic grammar, and opens a bottom
 * sheet with word details when a row is tapped. The fragment resolves the verse id, loads that
 * verse on a pool thread and, back on the UI thread, builds the adapter from its chapter and verse
 * numbers. The adapter loads translations, grammar rows and the verse on a second pool thread. It
 * fills its word list last, on the UI thread, which sets the item count and hides the progress
 * bar. Tapping the details of a word that has a root sends a local broadcast to search for that
 * root.
 */
package the.explorer.quran.app.ui.fragments.grammar

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.GrammarWord
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.grammar.Token
import the.explorer.quran.app.ui.fragments.BaseFragmentWithArguments
import the.explorer.quran.app.ui.views.InvisibleOnLastItemDivider
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

class InnerGrammarFragment : BaseFragmentWithArguments() {

    /**
     * Set directly or filled from the arguments in onViewCreated; a value set directly wins over
     * the argument.
     */
    var verseId: Int? = null

    /**
     * Argument key shared by setVerseId and onViewCreated.
     */
    private val verseIdStr = "verseId"

    override fun getLayoutIdToInflate(): Int = R.layout.fragment_inner_grammar

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // An argument read of -1 means none was stored, so a missing id fails fast instead of
        // querying the database.
        if (verseId == null) {
            val argsInt = getArgsInt(verseIdStr, -1)
            if (argsInt == -1) {
                throw IllegalArgumentException("No verse id was passed to this fragment.")
            }
            verseId = argsInt
        }
        val progressBar: View = view.findViewById(R.id.progressBar)
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context!!)
        recyclerView.addItemDecoration(InvisibleOnLastItemDivider(context!!))
        // The database read runs off the main thread, and only the adapter creation is posted back
        // to the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val verseWithChapter = DatabaseManager.INSTANCE.loadVerseById(verseId!!)
            runOnUiThread {
                // The fragment may have detached while the verse loaded, and then no adapter is
                // created.
                if (context == null) {
                    return@runOnUiThread
                }
                recyclerView.adapter = GrammarOfVerseAdapter(
                    progressBar, verseWithChapter.chapterNo, verseWithChapter.verseNo
                )
            }
        }
    }

    /**
     * Stores the id as an argument, which onViewCreated reads only if the verseId field is still
     * null.
     */
    fun setVerseId(verseId: Int) {
        addArgument(verseIdStr, verseId)
    }


    /**
     * Receives chapter and verse numbers and loads its own data, so rows appear only after its
     * background load completes.
     */
    inner class GrammarOfVerseAdapter(
        progressBar: View,
        chapterNo: Int,
        verseNo: Int
    ) : RecyclerView.Adapter<GrammarOfVerseAdapter.GrammarOfVerseViewHolder>() {


        val wordByWordTranslations: MutableList<WordByWordTranslation> = ArrayList()
        val grammarWords: MutableList<GrammarWord> = ArrayList()
        val words: MutableList<String> = ArrayList()
        /**
         * Offset added to the row position to pick the translation row; it is set during binding
         * from the verse's differences.
         */
        private var toBeAddedInWordByWordIndex = 0
        /**
         * Inflated on the first tap and then reused as the dialog content for every later tap.
         */
        private var wordDetailsView: View? = null
        private val bottomSheetDialog: BottomSheetDialog =
            BottomSheetDialog(context!!)

        /**
         * Assigned on the pool thread before words is filled, so binds, which happen only once
         * words is non-empty, find it set.
         */
        lateinit var verse: VerseWithChapter

        init {
            AsyncTask.THREAD_POOL_EXECUTOR.execute {

                wordByWordTranslations.addAll(
                    DatabaseManager.INSTANCE.loadWordByWordTranslation(chapterNo, verseNo)
                )

                grammarWords.addAll(
                    DatabaseManager.INSTANCE.loadGrammar(chapterNo, verseNo) ?: emptyList()
                )

                verse = DatabaseManager.INSTANCE.loadVerse(chapterNo, verseNo)

                runOnUiThread {
                    // words sets the item count, so it changes only here, right before the
                    // notification.
                    words.addAll(verse.verseUthmani.split(" "))
                    notifyDataSetChanged()
                    progressBar.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): GrammarOfVerseViewHolder {
            return GrammarOfVerseViewHolder(
                layoutInflater.inflate(
                    R.layout.view_grammar_of_verse, parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return words.size
        }

        override fun onBindViewHolder(holder: GrammarOfVerseViewHolder, position: Int) {
            val wordText = words[position]
            // A verse without grammar rows still shows its words and translations
            val grammarWord = grammarWords.getOrNull(position)

            // Shift the word-by-word index by the number of differences preceding this word
            if (verse.hasDifferences()) {
                val differences = verse.commaSeparatedDiff.split(",")
                // Scanning from the last entry, a position at or past an entry stops the loop with
                // that entry's count, and otherwise the offset drops to the current index. So the
                // offset equals the number of entries at or below the position. For "3,7",
                // position 2 gives 0, position 5 gives 1 and position 8 gives 2.
                for (i in differences.indices.reversed()) {
                    if (position >= differences[i].toInt()) {
                        toBeAddedInWordByWordIndex = i + 1
                        break
                    } else {
                        toBeAddedInWordByWordIndex = i
                    }
                }
            }

            // With no differences the offset is never changed, so it stays 0 and rows map one to
            // one onto translation rows.
            val wordByWordTranslation =
                wordByWordTranslations[toBeAddedInWordByWordIndex + position]
            holder.wordView.text = wordText
            // Chapter and verse come from the translation row, and the word number is the 1-based
            // position.
            holder.referenceView.text =
                "${wordByWordTranslation.chapterNo}:${wordByWordTranslation.verseNo}:${position + 1}"
            holder.wordTranslationView.text = wordByWordTranslation.translation
            holder.wordTranslationView.setTextSizeInSp(
                Settings.getPreferredTranslationFontSize(
                    context!!
                )
            )
            // A missing grammar row yields an empty list, so the English grammar view is left
            // blank.
            val englishGrammarLines = grammarWord?.getFilteredEnglishGrammar()?.split(*charArrayOf()) ?: emptyList()
            val grammarBuilder = SpannableStringBuilder()
            // Each line's first piece is tinted with its Token colour and its second piece is
            // drawn at 95% size. The two are joined by " | " and every line ends with a newline,
            // so each line must split into at least two pieces.
            for (g in englishGrammarLines) {
                val gSplit = g.split(*charArrayOf())
                val gWord = gSplit[0]
                val spannableHead = SpannableString(gWord)
                val color = Token.getColor(context!!, gWord)
                spannableHead.setSpan(
                    ForegroundColorSpan(color), 0, gWord.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val spannable2 = SpannableString(gSplit[1])
                spannable2.setSpan(
                    RelativeSizeSpan(0.95f), 0, spannable2.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                grammarBuilder
                    .append(spannableHead)
                    .append(' ')
                    .append('|')
                    .append(' ')
                    .append(spannable2)
                    .append('\n')
            }
            holder.englishGrammarView.text = grammarBuilder
            holder.arabicGrammarView.text = grammarWord?.getFilteredArabicGrammar()

            // Set on every bind, the listener captures this row's word, translation, grammar row
            // and position.
            holder.itemView.setOnClickListener {
                // The parent is the container the dialog wraps the content in, and clearing its
                // background lets the layout's own background show.
                if (wordDetailsView == null) {
                    wordDetailsView = View.inflate(
                        context!!, R.layout.view_word_details,
                        null
                    )
                    bottomSheetDialog.setContentView(wordDetailsView!!)
                    (wordDetailsView!!.parent as View).setBackgroundColor(Color.TRANSPARENT)
                }

                // Texts and listeners are set again on each tap because one details view is shared
                // by all rows.
                wordDetailsView!!.findViewById<View>(R.id.dismissView).setOnClickListener {
                    bottomSheetDialog.dismiss()
                }

                // Chapter name from the verse's first chapter entry, followed by the same
                // reference shown in the row.
                wordDetailsView!!.findViewById<TextView>(R.id.referenceView).text =
                    verse.chapters!![0].alphaArabicName + " " +
                    "${wordByWordTranslation.chapterNo}:${wordByWordTranslation.verseNo}:${position + 1}"

                val detailsWordView = wordDetailsView!!.findViewById<QTextView>(R.id.wordView).also {
                    it.text = wordText
                    it.setTextSizeInSp(40f)
                }

                val detailsTranslationView = wordDetailsView!!.findViewById<TextView>(R.id.translationView)
                detailsTranslationView.text = wordByWordTranslation.translation

                val root = wordByWordTranslation.root
                val detailsRootView = wordDetailsView!!.findViewById<TextView>(R.id.rootView)
                // An empty root is shown as "-".
                detailsRootView.text = getString(
                    R.string.id_root_word,
                    root.ifEmpty { "-" }
                )

                val detailsArabicGrammarView = wordDetailsView!!.findViewById<TextView>(R.id.arabicGrammarView)
                detailsArabicGrammarView.text = grammarWord?.getFilteredArabicGrammar()

                // Only words that have a root get the listeners that start a root search.
                if (root.isNotEmpty()) {
                    val clickListener = View.OnClickListener {
                        // The broadcast carries the translation row and asks for related words.
                        // The sheet is dismissed once it is sent.
                        val intent = Intent("ACTION_SEARCH_ARABIC_ROOT")
                        intent.putExtra(
                            "DATA_SEARCH_WORD_BY_WORD",
                            wordByWordTranslation as Serializable?
                        )
                        intent.putExtra("DATA_SEARCH_ENABLE_RELATED_WORDS", true)
                        sendLocalBroadcast(intent)
                        bottomSheetDialog.dismiss()
                    }
                    detailsWordView.setOnClickListener(clickListener)
                    detailsTranslationView.setOnClickListener(clickListener)
                    detailsRootView.setOnClickListener(clickListener)
                    detailsArabicGrammarView.setOnClickListener(clickListener)
                }

                bottomSheetDialog.show()
            }
        }

        /**
         * Caches the row's views, so binding does no lookups.
         */
        inner class GrammarOfVerseViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val wordTranslationView: QTextView = v.findViewById(R.id.wordTranslationView)
            val wordView: QTextView = v.findViewById(R.id.wordView)
            val englishGrammarView: TextView = v.findViewById(R.id.englishGrammarView)
            val arabicGrammarView: TextView = v.findViewById(R.id.arabicGrammarView)
            val referenceView: QTextView = v.findViewById(R.id.referenceView)

            /**
             * The word uses the traditional Arabic font at 28sp, or at 48sp on tablets.
             */
            init {
                wordView.setFont(Font.TRADITIONAL_ARABIC)
                wordView.setTextSizeInSp(
                    28f + if (Utils.isTablet(context!!)) {
                        20f
                    } else {
                        0f
                    }
                )
            }
        }
    }
}
