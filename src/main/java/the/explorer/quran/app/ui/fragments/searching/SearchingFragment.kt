package the.explorer.quran.app.ui.fragments.searching

import android.animation.Animator
import android.os.AsyncTask
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.pojos.SearchData
import the.explorer.quran.app.ui.fragments.BaseTabFragment
import the.explorer.quran.app.ui.views.JumpToView

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.ui.fragments.searching.dataholder.RelatedWordGroup
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup
import the.explorer.quran.app.ui.fragments.searching.pojo.SearchResultFromQuran
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

/**
 * Searches a term in the Arabic text and in every downloaded translation, and lists the words
 * that share the term's root. Selected related words replace the results with their own verses.
 */
class SearchingFragment : BaseTabFragment() {

    lateinit var searchView: EditText
    lateinit var searchResultsContainer: View
    lateinit var searchResultsRecyclerView: RecyclerView
    lateinit var searchResultsProgressBar: View
    lateinit var emptyView: View
    lateinit var rootWordContainer: View
    lateinit var rootWordView: TextView
    lateinit var relatedWordsContainer: View
    lateinit var relatedWordsCountView: TextView
    lateinit var selectAllRelatedWordsView: TextView
    lateinit var relatedWordsProgressBar: View
    lateinit var relatedWordsRecyclerView: RecyclerView

    /**
     * The search shown now. It outlives the view, so a search sent while another tab is shown runs
     * once this tab is created.
     */
    var searchData: SearchData? = null
    var timer: Timer? = null
    var jumpToView: JumpToView? = null

    /**
     * The results of the searched term itself, shown again when no related word is selected.
     */
    var verseSearchResultAdapter: RecyclerView.Adapter<*>? = null

    private val searchViewTextWatcher = SearchViewTextWatcher(this)

    override fun getLayoutIdToInflate(): Int = R.layout.fragment_searching

    override fun position(): Int = 2

    override fun getTitle(): Int = R.string.id_tab_search

    override fun getIcon(): Int = R.drawable.ic_tab_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchView = view.findViewById(R.id.searchView)
        searchResultsContainer = view.findViewById(R.id.searchResultsContainer)
        searchResultsRecyclerView = view.findViewById(R.id.searchResultsRecyclerView)
        searchResultsProgressBar = view.findViewById(R.id.searchResultsProgressBar)
        emptyView = view.findViewById(R.id.emptyView)
        rootWordContainer = view.findViewById(R.id.rootWordContainer)
        rootWordView = view.findViewById(R.id.rootWordView)
        relatedWordsContainer = view.findViewById(R.id.relatedWordsContainer)
        relatedWordsCountView = view.findViewById(R.id.relatedWordsCountView)
        selectAllRelatedWordsView = view.findViewById(R.id.selectAllRelatedWordsView)
        relatedWordsProgressBar = view.findViewById(R.id.relatedWordsProgressBar)
        relatedWordsRecyclerView = view.findViewById(R.id.relatedWordsRecyclerView)
        // A jump view of an earlier view of this tab is gone with that view.
        jumpToView = null

        searchResultsRecyclerView.layoutManager = LinearLayoutManager(context!!)
        relatedWordsRecyclerView.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        relatedWordsRecyclerView.adapter = RelatedWordsAdapter()

        searchView.addTextChangedListener(searchViewTextWatcher)
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            onKeyboardSearchTapped(true)
            true
        }
        selectAllRelatedWordsView.setOnClickListener(SelectAllRelatedWordsListener(this))
        view.findViewById<View>(R.id.jumpToButton).setOnClickListener(JumpToClickListener(this, view))

        // The last search is shown again when the tab is shown again. The box's own saved text is
        // not restored over it: that would fire the text watcher and replace a search sent meanwhile.
        searchView.isSaveEnabled = false
        if (searchData == null) searchData = Settings.getPreviousSearchData()
        searchData?.let { showSearchData(it) }
    }

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * Searches the tapped word of a verse. Its root is known, so the related words come from it.
     */
    fun searchWord(word: WordByWordTranslation) {
        searchData = SearchData(withoutDiacritics(word.word), word, false)
        Settings.setPreviousSearchData(searchData)
        if (view != null) showSearchData(searchData!!)
    }

    fun enableRelatedWords(enable: Boolean) {
        searchData = searchData?.copy(shouldEnableRelatedWords = enable)
        Settings.setPreviousSearchData(searchData)
    }

    /**
     * Puts the term in the search box without running the text watcher, which would forget the
     * searched word, and searches it at once.
     */
    private fun showSearchData(data: SearchData) {
        searchView.removeTextChangedListener(searchViewTextWatcher)
        searchView.setText(data.searchedTerm)
        searchView.setSelection(searchView.text.length)
        searchView.addTextChangedListener(searchViewTextWatcher)
        rootWordContainer.visibility = View.VISIBLE
        onKeyboardSearchTapped(false)
    }

    /**
     * Runs the search of the box's text: the Arabic text first, then the downloaded translations,
     * and the related words beside them.
     */
    fun onKeyboardSearchTapped(fromKeyboard: Boolean) {
        val searchedTerm = searchView.text.toString().trim()
        if (searchedTerm.isEmpty()) return
        // A search from the keyboard replaces the one the text watcher would start.
        if (fromKeyboard) {
            timer?.cancel()
            hideKeyboard(searchView)
            rootWordContainer.visibility = View.VISIBLE
        }

        searchResultsContainer.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        searchResultsProgressBar.visibility = View.VISIBLE
        searchResultsRecyclerView.visibility = View.GONE
        selectAllRelatedWordsView.isEnabled = false
        selectAllRelatedWordsView.text = getString(R.string.id_select_all)

        val relatedWordsAdapter = relatedWordsRecyclerView.adapter as RelatedWordsAdapter
        relatedWordsAdapter.clearAll()
        relatedWordsAdapter.notifyDataSetChanged()
        relatedWordsProgressBar.visibility = View.VISIBLE
        relatedWordsRecyclerView.visibility = View.GONE
        val relatedWordsTask = SearchForRelatedWordsTask(this, searchedTerm, relatedWordsAdapter)
        ClearRelatedWordsCallback(relatedWordsTask).invoke()
        AsyncTask.THREAD_POOL_EXECUTOR.execute(relatedWordsTask)

        AsyncTask.THREAD_POOL_EXECUTOR.execute(SearchArabicTask(this, searchedTerm) { quranGroup ->
            AsyncTask.THREAD_POOL_EXECUTOR.execute(SearchDownloadedTranslationsTask(this, searchedTerm) { translationGroups ->
                if (activity == null) return@SearchDownloadedTranslationsTask
                // Results of a term replaced while searching are left to the newer search.
                if (searchView.text.isNotBlank() && searchView.text.toString().trim() != searchedTerm) return@SearchDownloadedTranslationsTask
                // Results of a box cleared while searching are dropped.
                if (searchView.text.isEmpty()) {
                    clearSearchResults()
                } else {
                    addAndShowSearchResults(listOfNotNull(quranGroup) + translationGroups.filterNotNull())
                }
                updateEmptyViewVisibility()
                searchResultsProgressBar.visibility = View.GONE
                searchResultsRecyclerView.visibility = View.VISIBLE
                selectAllRelatedWordsView.isEnabled = true
            })
        })
    }

    fun clearSearchResults() {
        verseSearchResultAdapter = SearchResultAdapter(baseActivity, emptyList())
        searchResultsRecyclerView.adapter = verseSearchResultAdapter
    }

    /**
     * Groups marked expanded are opened as soon as they are shown.
     */
    fun addAndShowSearchResults(searchResults: List<SearchResultGroup>) {
        val adapter = SearchResultAdapter(baseActivity, searchResults)
        verseSearchResultAdapter = adapter
        searchResultsRecyclerView.adapter = adapter
        var flatPosition = 0
        for (group in searchResults) {
            if (group.isExpanded) {
                adapter.onGroupClick(flatPosition)
                flatPosition += group.itemCount
            }
            flatPosition++
        }
    }

    fun updateEmptyViewVisibility() {
        val nothingFound = (searchResultsRecyclerView.adapter?.itemCount ?: 0) == 0
        emptyView.visibility = if (nothingFound && searchView.text.isNotBlank()) View.VISIBLE else View.GONE
    }

    fun isSearchResultsContainerVisible(): Boolean = searchResultsContainer.visibility == View.VISIBLE

    /**
     * Fades the results out, then hides and empties them.
     */
    fun collapseSearchResultsContainer() {
        timer?.cancel()
        searchData = null
        if (!isSearchResultsContainerVisible()) return
        ObjectAnimator.ofFloat(searchResultsContainer, "alpha", 1f, 0f).apply {
            duration = 300L
            interpolator = AccelerateInterpolator()
            addListener(CollapseAnimatorListener {
                searchResultsContainer.visibility = View.GONE
                searchResultsContainer.alpha = 1f
                clearSearchResults()
                emptyView.visibility = View.GONE
            })
            start()
        }
    }

    /**
     * Colours every occurrence of the term in the verse as shown in the chosen script. Vowel marks
     * are skipped on both sides and the alef wasla read as a plain alef, because the search runs on
     * the text without them (text_clean). The count is
     * the number of occurrences, at least one, since the database matched the verse.
     */
    fun highlightFunctionFeatZeeshanArif(verse: Verse, term: String): Pair<Spannable, Int> {
        val text = verse.preferredVerse
        val highlighted = SpannableString(text)
        val bareTerm = withoutDiacritics(term).replace('\u0671', '\u0627')
        // Index in text of each letter of the text without marks.
        val letterIndices = mutableListOf<Int>()
        val bareText = StringBuilder()
        text.forEachIndexed { index, c ->
            if (!isDiacritic(c)) {
                letterIndices.add(index)
                bareText.append(if (c == '\u0671') '\u0627' else c)
            }
        }
        var occurrences = 0
        if (bareTerm.isNotEmpty()) {
            var start = bareText.indexOf(bareTerm)
            while (start >= 0) {
                val end = start + bareTerm.length
                // The marks of the last letter are coloured with it.
                val spanEnd = if (end < letterIndices.size) letterIndices[end] else text.length
                highlighted.setSpan(ForegroundColorSpan(getResColor(R.color.colorAccent)),
                        letterIndices[start], spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                occurrences++
                start = bareText.indexOf(bareTerm, end)
            }
        }
        return Pair(highlighted, if (occurrences == 0) 1 else occurrences)
    }

    private fun isDiacritic(c: Char): Boolean {
        val type = Character.getType(c)
        return type == Character.NON_SPACING_MARK.toInt() || type == Character.ENCLOSING_MARK.toInt() || c == '\u0640'
    }

    private fun withoutDiacritics(text: String): String = text.filterNot { isDiacritic(it) }

    /**
     * Back first closes the jump-to panel; only then may back proceed.
     */
    override fun canProceedWithBack(): Boolean {
        val jumpView = jumpToView ?: return true
        jumpToView = null
        (jumpView.parent as? ViewGroup)?.removeView(jumpView)
        requireView().findViewById<View>(R.id.restOfTheView).alpha = 1f
        return false
    }

    /**
     * The words sharing the searched term's root. Each tap selects or deselects a word; a word's
     * verses are loaded the first time it is selected.
     */
    inner class RelatedWordsAdapter : RecyclerView.Adapter<RelatedWordsAdapter.RelatedWordViewHolder>() {

        private val relatedWordGroups = mutableListOf<RelatedWordGroup>()
        private val selectedGroups = mutableSetOf<RelatedWordGroup>()
        private val loadingCallbacks = mutableMapOf<RelatedWordGroup, MutableList<() -> Unit>>()

        /**
         * In the order the words are listed.
         */
        val selectedRelatedWords: List<SearchResultGroup>
            get() = relatedWordGroups.filter { it in selectedGroups }

        inner class RelatedWordViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val wordView: TextView = v.findViewById(R.id.wordView)
            val translationView: TextView = v.findViewById(R.id.translationView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedWordViewHolder =
                RelatedWordViewHolder(layoutInflater.inflate(R.layout.view_related_word_item, parent, false))

        override fun getItemCount(): Int = relatedWordGroups.size

        override fun onBindViewHolder(holder: RelatedWordViewHolder, position: Int) {
            val relatedWord = relatedWordGroups[position]
            holder.wordView.text = relatedWord.word?.word
            holder.translationView.text = relatedWord.word?.translation
            val selected = relatedWord in selectedGroups
            holder.itemView.isSelected = selected
            holder.itemView.setBackgroundColor(if (selected) getResColor(R.color.colorAccent) else Color.TRANSPARENT)
            holder.itemView.setOnClickListener(RelatedWordClickListener(this@SearchingFragment, this, relatedWord, position))
        }

        fun clearAll() {
            relatedWordGroups.clear()
            selectedGroups.clear()
        }

        fun addAll(groups: List<RelatedWordGroup>) {
            relatedWordGroups.addAll(groups)
        }

        /**
         * The callback runs on the UI thread once the word is selected (its verses loaded) or
         * deselected.
         */
        fun toggleRelatedWord(relatedWord: RelatedWordGroup, callback: () -> Unit) {
            if (relatedWord in selectedGroups) {
                selectedGroups.remove(relatedWord)
                callback()
                return
            }
            // A word still loading runs this callback too once its verses are in.
            loadingCallbacks[relatedWord]?.let {
                it.add(callback)
                return
            }
            val onLoaded = {
                selectedGroups.add(relatedWord)
                notifyItemChanged(relatedWordGroups.indexOf(relatedWord))
                loadingCallbacks.remove(relatedWord)?.forEach { it() } ?: callback()
            }
            if (relatedWord.itemCount > 0) {
                onLoaded()
            } else {
                loadingCallbacks[relatedWord] = mutableListOf(callback)
                AsyncTask.THREAD_POOL_EXECUTOR.execute(ToggleRelatedWordTask(this@SearchingFragment, relatedWord, onLoaded))
            }
        }

        fun selectAllRelatedWords(callback: (List<SearchResultGroup>) -> Unit) {
            selectAllRelatedWords(relatedWordGroups.lastIndex) { callback(selectedRelatedWords) }
        }

        /**
         * Selects the word at index, then the ones before it, down to the first.
         */
        fun selectAllRelatedWords(index: Int, allSelectedCallback: (Boolean) -> Unit) {
            if (index < 0) {
                allSelectedCallback(true)
                return
            }
            val nextCallback = SelectNextRelatedWordCallback(this, index, allSelectedCallback)
            if (relatedWordGroups[index] in selectedGroups) {
                nextCallback()
            } else {
                toggleRelatedWord(relatedWordGroups[index], nextCallback)
            }
        }

        /**
         * The results of the searched term come back.
         */
        fun deselectAllRelatedWords() {
            selectedGroups.clear()
            notifyDataSetChanged()
            searchResultsRecyclerView.adapter = verseSearchResultAdapter
        }
    }
}

class CollapseAnimatorListener(private val callback: () -> Unit) : ObjectAnimatorListener() {

    override fun onAnimationEnd(animation: Animator?) {
        // The callback runs only once the collapse animation has finished.
        callback()
    }
}

// Selects the related word before the given index once the current one has been selected.
class SelectNextRelatedWordCallback(
        private val adapter: SearchingFragment.RelatedWordsAdapter,
        private val index: Int,
        private val allSelectedCallback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Selection walks downward, from the given index towards 0.
        adapter.selectAllRelatedWords(index - 1, allSelectedCallback)
    }
}

// Loads the verses of the related word, highlights the word and adds them to its group.
class ToggleRelatedWordTask(private val fragment: SearchingFragment,
                            private val relatedWord: RelatedWordGroup,
                            private val successfulCallback: () -> Unit) : Runnable {
    override fun run() {
        val verses = DatabaseManager.INSTANCE.loadAllVersesAgainstWord(relatedWord.word!!)
        var count = 0
        Settings.bookmarks.let { bookmarks ->
            verses.forEach {
                val h = fragment.highlightFunctionFeatZeeshanArif(it, relatedWord.word!!.word!!).first as Spannable

                relatedWord.add(SearchResultFromQuran(it.chapterNo, it.verseNo, h,
                        bookmarks!!.any { b -> b.isBookmarkOfVerse(it) },
                        it.note).apply {
                    // Only the final verse gets last set. With 3 verses, count goes 0, 1, 2 and
                    // lastIndex is 2, so only the third is marked.
                    last = (count++) == verses.lastIndex
                })
            }
        }

        // The callback swaps adapters, so it must run on the UI thread.
        fragment.runOnUiThread {
            successfulCallback()
        }
    }
}

class RelatedWordClickListener(
        private val fragment: SearchingFragment,
        private val adapter: SearchingFragment.RelatedWordsAdapter,
        private val relatedWord: RelatedWordGroup,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.toggleRelatedWord(relatedWord) {
            // With nothing selected, the plain verse results come back.
            if (adapter.selectedRelatedWords.isEmpty()) {
                fragment.searchResultsRecyclerView.adapter = fragment.verseSearchResultAdapter
                fragment.updateEmptyViewVisibility()
                return@toggleRelatedWord
            }
            val searchResultAdapter = SearchResultAdapter(fragment.baseActivity, adapter.selectedRelatedWords)
            fragment.searchResultsRecyclerView.adapter = searchResultAdapter
            searchResultAdapter.notifyDataSetChanged()
            fragment.updateEmptyViewVisibility()
            if (adapter.selectedRelatedWords.isNotEmpty()) {
                // This opens the first selected word's group.
                searchResultAdapter.onGroupClick(0)
            }
        }
        // This rebinds the clicked row right away, without waiting for its verses to load.
        adapter.notifyItemChanged(position)
    }
}
