/*
 * A jump-to panel where the user types a chapter number and then a verse number, while a list
 * below narrows to matching entries. The chapter field's range-checking text listener filters the
 * list and, for each valid chapter, loads that chapter's verse count off the main thread before
 * installing a fresh range listener on the verse field. Focusing the verse field switches the one
 * shared adapter into verse mode, and focusing the chapter field switches it back to chapter mode.
 * loadAllChapters must run first because it creates the adapter; until then every list-related
 * step is skipped. The verse field's editor action hands both raw texts to searchListener.
 */
package the.explorer.quran.app.ui.views

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.helper.RecyclerViewAdapterFilter
import the.explorer.quran.app.listeners.JumpToViewTextChangeListener
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.utils.constants.Constants

class JumpToView(private val activity: BaseActivity) : RelativeLayout(activity) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var jumpToChapterNoEditText: EditText
    private lateinit var jumpToVerseNoEditText: EditText

    /**
     * Receives the raw chapter and verse texts when the verse field fires an editor action; its
     * Boolean is returned as that action's handled result, and with no listener set the result is
     * false.
     */
    var searchListener: (((chapterNo: String, verseNo: String) -> Boolean))? = null
    /**
     * The JvmName is needed because the var's generated setter already has the JVM signature
     * setSearchListener(Function2), so this explicit method would otherwise clash with it.
     */
    @JvmName("setSearchListenerFunction") fun setSearchListener(listener: (chapterNo: String, verseNo: String) -> Boolean) { searchListener = listener }

    init {
        init()
    }

    private fun init() {
        // Attaches the inflated layout to this view; the findViewById calls below depend on it
        // having run first.
        inflate(context, R.layout.view_jump_to, this)
        this.jumpToChapterNoEditText = findViewById(R.id.jumpToChapterNoEditText)
        this.jumpToVerseNoEditText = findViewById(R.id.jumpToVerseNoEditText)
        this.recyclerView = findViewById(R.id.chaptersList)
        this.recyclerView.layoutManager = LinearLayoutManager(context)

        // 114 is the total number of chapters
        val chapterTextChangeListener = JumpToViewTextChangeListener(1, Constants.TOTAL_CHAPTERS)
        // This anonymous listener keeps state across callbacks: the verse field's current range
        // listener and the pending chapter lookup.
        chapterTextChangeListener.setListener(object : JumpToViewTextChangeListener.Listener {
            // Kept so the previous verse listener can be removed before a new one is added;
            // otherwise listeners with stale verse limits would pile up on the verse field.
            var verseTextChangeListener: JumpToViewTextChangeListener? = null
            // Lookup for the latest chapter; an earlier one is cancelled so it cannot apply late.
            var chapterLookupJob: Job? = null

            override fun onTextEmpty() {
                // Restores the generic verse hint after a 200 ms delay, replacing the max-verse
                // hint left by the last chapter.
                Handler().postDelayed({ this@JumpToView.jumpToVerseNoEditText.hint = this@JumpToView.activity.getString(R.string.verse_no) }, 200)
                // The adapter is null until loadAllChapters runs, so nothing is filtered before
                // that.
                this@JumpToView.recyclerView.adapter?.let { (it as ChaptersAdapter).filter.filter("") }
            }

            override fun onTextChanged(currentValue: Int) {
                // The old verse number may not exist in the new chapter, so it is cleared before
                // the new limit is known.
                this@JumpToView.jumpToVerseNoEditText.text.clear()
                this@JumpToView.recyclerView.adapter?.run {
                    (this as ChaptersAdapter).filter.filter("$currentValue")
                    chapterLookupJob?.cancel()
                    // Each lookup gets its own throwaway scope, so the stored Job is the only
                    // handle for cancelling it. For example, typing "1" then "11" cancels chapter
                    // 1's lookup, and only chapter 11's verse count reaches the UI.
                    chapterLookupJob = CoroutineScope(Dispatchers.Default).launch {
                        val chapter = DatabaseManager.INSTANCE.loadChapter(currentValue)
                        withContext(Dispatchers.Main) {
                            this@JumpToView.jumpToVerseNoEditText.hint = this@JumpToView.activity.getString(
                                    R.string.verse_no_max, chapter.totalVerses)
                            // The old listener is detached before its reference is overwritten on
                            // the next line.
                            verseTextChangeListener?.let(this@JumpToView.jumpToVerseNoEditText::removeTextChangedListener)
                            // Accepts verse numbers from 1 to the chapter's totalVerses. For a
                            // chapter with 7 verses, typing "8" reaches onLimitExceeded.
                            verseTextChangeListener = JumpToViewTextChangeListener(1, chapter.totalVerses)
                            verseTextChangeListener?.setListener(object : JumpToViewTextChangeListener.Listener {
                                override fun onTextEmpty() {
                                    this@JumpToView.recyclerView.adapter?.run { (this as ChaptersAdapter).filter?.filter("") }
                                }

                                override fun onTextChanged(currentValue: Int) {
                                    this@JumpToView.recyclerView.adapter?.run { (this as ChaptersAdapter).filter?.filter("$currentValue") }
                                }

                                override fun onLimitExceeded(previousValue: Int?) {
                                    // Restores the last accepted value and puts the cursor at its
                                    // end. With previous value 7 and typed "75", the text goes
                                    // back to "7" with the selection at 1; with no previous value,
                                    // the text is emptied and the selection is 0. setText fires
                                    // the field's text watchers again.
                                    this@JumpToView.jumpToVerseNoEditText.setText(previousValue?.toString() ?: "")
                                    this@JumpToView.jumpToVerseNoEditText.setSelection(previousValue?.toString()?.length ?: 0)
                                    this@JumpToView.activity.showToast(
                                            this@JumpToView.activity.getString(
                                                    R.string.verse_no_limit_crossed_message,
                                                    1, chapter.totalVerses))
                                }
                            })
                            this@JumpToView.jumpToVerseNoEditText.addTextChangedListener(verseTextChangeListener)
                        }
                    }
                }
            }

            override fun onLimitExceeded(previousValue: Int?) {
                // Same restore as for verses, bounded by Constants.TOTAL_CHAPTERS; the setText
                // re-fires the chapter watcher, which clears the verse field and may start a new
                // lookup.
                this@JumpToView.jumpToChapterNoEditText.setText(previousValue?.toString() ?: "")
                this@JumpToView.jumpToChapterNoEditText.setSelection(previousValue?.toString()?.length ?: 0)
                this@JumpToView.activity.showToast(
                        this@JumpToView.activity.getString(
                                R.string.chapter_no_limit_crossed_message,
                                1, Constants.TOTAL_CHAPTERS))
            }
        })
        // Registered only after setListener so the watcher never fires without its callbacks in
        // place.
        this.jumpToChapterNoEditText.addTextChangedListener(chapterTextChangeListener)

        // Gaining focus puts the list back into chapter mode and reloads every chapter from the
        // database.
        this.jumpToChapterNoEditText.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) this.recyclerView.adapter?.run { (this as ChaptersAdapter).reloadChapters() } }
        // Verse mode is entered only when the chapter field holds non-blank text; the list then
        // shows that chapter's verses.
        this.jumpToVerseNoEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) this@JumpToView.jumpToChapterNoEditText.text.toString().let { chapterNo ->
                if (chapterNo.isNotEmpty() && chapterNo.isNotBlank()) this@JumpToView.recyclerView.adapter?.run { (this as ChaptersAdapter).reloadVerses(chapterNo.toInt()) }
            }
        }
        // Moving to the verse field on any editor action; requestFocus's Boolean becomes the
        // handled result.
        this.jumpToChapterNoEditText.setOnEditorActionListener { v, actionId, event -> this@JumpToView.jumpToVerseNoEditText.requestFocus() }
        this.jumpToVerseNoEditText.setOnEditorActionListener { v, actionId, event -> this@JumpToView.searchListener?.invoke(this@JumpToView.jumpToChapterNoEditText.text.toString(), this@JumpToView.jumpToVerseNoEditText.text.toString()) ?: false }
    }

    fun loadAllChapters() {
        // The adapter is created once and reused on later calls; each call resets it to chapter
        // mode.
        if (this.recyclerView.adapter == null) this.recyclerView.adapter = ChaptersAdapter(this.activity)
        (this.recyclerView.adapter as ChaptersAdapter).reloadChapters()
        // Focusing the chapter field can also trigger the focus listener's reloadChapters, but
        // both loads are in chapter mode, so either result passes the stale check in reloadData.
        this.jumpToChapterNoEditText.requestFocus()
        this.activity.showKeyboard()
    }

    /**
     * Serves two modes chosen by selectedChapterNo: null lists chapters, a number lists that
     * chapter's verses. Each mode has a full list and a filtered list that is actually displayed.
     */
    private inner class ChaptersAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        private val chapterViewId = 1
        private val verseViewId = 2

        /**
         * Set only through reloadChapters and reloadVerses in this code; view type, item count,
         * filter choice and binding all read it.
         */
        var selectedChapterNo: Int? = null

        /**
         * Each full/filtered pair is handed to RecyclerViewAdapterFilter, and reloadData refills
         * both lists of a pair with the same items.
         */
        private val chapters: ArrayList<Chapter> = ArrayList()
        private val filteredChapters: ArrayList<Chapter> = ArrayList()
        private val verseList: ArrayList<VerseNoWithStartingWords> = ArrayList()
        private val filteredVerseList: ArrayList<VerseNoWithStartingWords> = ArrayList()

        /**
         * Every row shares the current mode's view type, so a list never mixes chapters and
         * verses.
         */
        override fun getItemViewType(position: Int) = if (selectedChapterNo == null) chapterViewId else verseViewId

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder // can be ChapterViewHolder or VerseNoViewHolder
            if (viewType == this.chapterViewId) {
                val v = this.activity.layoutInflater.inflate(R.layout.view_chapter, parent, false)
                holder = ChapterViewHolder(v)
            } else {
                val v = this.activity.layoutInflater.inflate(R.layout.view_verse_with_no_and_starting_words, parent, false)
                holder = VerseNoViewHolder(v)
            }
            return holder
        }

        /**
         * Counts the filtered list of the current mode, which is the list onBindViewHolder
         * indexes.
         */
        override fun getItemCount() = (if (this.selectedChapterNo == null) this.filteredChapters else this.filteredVerseList).size

        /**
         * A new filter is built on every call for the mode at that moment. Matching compares the
         * number as decimal text: constraint "1" starts 1, 10–19 and 100 upward, and is contained
         * in 21, 31 and so on.
         */
        override fun getFilter() =
                if (this.selectedChapterNo == null) object : RecyclerViewAdapterFilter<Chapter>(this, this@ChaptersAdapter.chapters, this@ChaptersAdapter.filteredChapters) {
                    override fun startsWithCheck(element: Chapter, constraint: CharSequence) = element.chapterNo.toString().startsWith(constraint)

                    override fun containsCheck(element: Chapter, constraint: CharSequence) = element.chapterNo.toString().contains(constraint)
                } else object : RecyclerViewAdapterFilter<VerseNoWithStartingWords>(this, this@ChaptersAdapter.verseList, this@ChaptersAdapter.filteredVerseList) {
                    override fun startsWithCheck(element: VerseNoWithStartingWords, constraint: CharSequence) = element.verseNo.toString().startsWith(constraint)

                    override fun containsCheck(element: VerseNoWithStartingWords, constraint: CharSequence) = element.verseNo.toString().contains(constraint)
                }

        /**
         * The holder casts rely on getItemViewType having picked the holder type from the same
         * mode.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (this.selectedChapterNo != null) this.filteredVerseList[position].let { verse ->
                (holder as VerseNoViewHolder).run {
                    this.verseNoView.text = "${verse.verseNo}"
                    this.verseStartingWordsView.text = verse.verseStartingWords
                    // Hides the divider under the last visible row only.
                    this.divider.visibility = if (position == this@ChaptersAdapter.filteredVerseList.lastIndex) View.GONE else View.VISIBLE
                    // Clicking a verse fills the verse field and fires IME_ACTION_SEARCH, which
                    // runs the editor action listener and so searchListener, just as pressing the
                    // key would.
                    this.itemView.setOnClickListener {
                        this@JumpToView.jumpToVerseNoEditText.setText("${verse.verseNo}")
                        this@JumpToView.jumpToVerseNoEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                    }
                }
            } else this.filteredChapters[position].let { chapter ->
                (holder as ChapterViewHolder).run {
                    this.chapterNoView.text = "${chapter.chapterNo + 0}"
                    this.chapterAlphaArabicNameView.text = chapter.alphaArabicName
                    this.chapterEnglishNameView.text = "${chapter.englishName} (${this@JumpToView.context.getString(R.string.id_verses)} ${chapter.totalVerses})"
                    this.chapterTypeView.setImageResource(chapter.getChapterTypeImageResId())
                    this.chapterArabicNameView.setImageResource(Chapter.getChapterImageResId(this@JumpToView.context, chapter))
                    this.divider.visibility = if (position == this@ChaptersAdapter.filteredChapters.lastIndex) View.GONE else View.VISIBLE
                    // setText runs the chapter watcher (filter, clear verse, verse-count lookup),
                    // and the focus change then switches the list to this chapter's verses.
                    this.itemView.setOnClickListener {
                        this@JumpToView.jumpToChapterNoEditText.setText("${chapter.chapterNo}")
                        this@JumpToView.jumpToVerseNoEditText.requestFocus()
                        this@ChaptersAdapter.activity.showKeyboard()
                    }
                }
            }
        }

        fun reloadChapters() {
            this.selectedChapterNo = null
            reloadData()
        }

        fun reloadVerses(chapterNo: Int) {
            this.selectedChapterNo = chapterNo
            reloadData()
        }

        private fun reloadData() {
            // The mode is captured at call time so the background load and the later stale check
            // both use this value.
            val chapterNo = this.selectedChapterNo
            CoroutineScope(Dispatchers.Default).launch {
                val loadedChapters = ArrayList<Chapter>()
                val loadedVerses = ArrayList<VerseNoWithStartingWords>()
                if (chapterNo == null) {
                    loadedChapters.addAll(DatabaseManager.INSTANCE.loadAllChapters())
                } else {
                    // Each verse is reduced to its number and its first five words for the list
                    // row.
                    DatabaseManager.INSTANCE.loadAllVersesOfChapter(chapterNo).forEach {
                        loadedVerses.add(VerseNoWithStartingWords(it.verseNo, getFirstNWordsOfGivenVerse(it, 5)))
                    }
                }
                withContext(Dispatchers.Main) {
                    // Drops results from a mode that has since changed; reloadVerses(2) followed
                    // by reloadChapters discards the verse load because 2 is not null.
                    if (chapterNo != this@ChaptersAdapter.selectedChapterNo) return@withContext
                    if (chapterNo == null) {
                        // The lists are changed only on the main thread, right before
                        // notifyDataSetChanged, so the adapter never reads them while they are
                        // being refilled.
                        this@ChaptersAdapter.chapters.clear()
                        this@ChaptersAdapter.filteredChapters.clear()
                        this@ChaptersAdapter.chapters.addAll(loadedChapters)
                        this@ChaptersAdapter.filteredChapters.addAll(this@ChaptersAdapter.chapters)
                    } else {
                        this@ChaptersAdapter.verseList.clear()
                        this@ChaptersAdapter.filteredVerseList.clear()
                        this@ChaptersAdapter.verseList.addAll(loadedVerses)
                        this@ChaptersAdapter.filteredVerseList.addAll(this@ChaptersAdapter.verseList)
                    }
                    this@JumpToView.recyclerView.scrollToPosition(0)
                    val controller = AnimationUtils.loadLayoutAnimation(this@JumpToView.context, R.anim.jump_to_chapter_list_animation)
                    this@JumpToView.recyclerView.layoutAnimation = controller
                    // Notifying before scheduleLayoutAnimation makes the entry animation play on
                    // the freshly bound rows.
                    this@ChaptersAdapter.notifyDataSetChanged()
                    this@JumpToView.recyclerView.scheduleLayoutAnimation()
                }
            }
        }

        /**
         * Splits preferredVerse on single spaces. With at least n pieces, it rejoins the first n
         * with spaces, so "a b c d e f" with n 5 gives "a b c d e". With fewer pieces, the whole
         * text is returned unchanged. Consecutive spaces yield empty pieces that count toward n.
         */
        fun getFirstNWordsOfGivenVerse(verse: Verse, n: Int): String {
            var verseWithoutTags = verse.preferredVerse
            val words = verseWithoutTags.split(" ")
            if (words.size >= n) {
                val sb = StringBuilder()
                for (i in 0 until n) sb.append(words[i] + if (i < n - 1) " " else "")
                verseWithoutTags = sb.toString()
            }
            return verseWithoutTags
        }

        /**
         * Looks up the row's child views once, when the holder is created, rather than on every
         * bind.
         */
        private inner class VerseNoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val verseNoView: TextView = v.findViewById(R.id.verseNoView)
            val verseStartingWordsView: TextView = v.findViewById(R.id.verseStartingWordsView)
            val divider: View = v.findViewById(R.id.divider)
        }

        /**
         * One row in verse mode, pairing a verse number with its shortened opening text.
         */
        inner class VerseNoWithStartingWords(val verseNo: Int, val verseStartingWords: String)
    }
}
