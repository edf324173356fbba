package the.explorer.quran.app.ui.fragments.reading

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.Chapter
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.db.wrappers.VerseWrapper
import the.explorer.quran.app.ui.fragments.BaseFragmentWithArguments
import the.explorer.quran.app.ui.views.WordsBottomSheet
import the.explorer.quran.app.ui.views.textviews.VerseRow

/**
 * One page of ReadingFragment's pager: the verses of one chapter, with the words sheet of a tapped
 * word and the popup of a tapped verse end mark.
 */
class InnerReadingFragment : BaseFragmentWithArguments() {

    private val chapterNoName = "CHAPTER_NO"
    private val verseNoName = "VERSE_NO"

    // Read from the arguments when the view is created; -1 when the page opens at its start.
    private var verseNoToOpenAt = -1

    // Read without removing it, so it stays in the arguments when the fragment is re-created.
    val chapterNo: Int
        get() = arguments?.getInt(chapterNoName, -1) ?: -1

    lateinit var recyclerView: RecyclerView
    private lateinit var verseAdapter: VerseAdapter
    private lateinit var verseEndingPopupViewContainer: View
    private lateinit var verseEndingPopupView: TextView

    var wordsBottomSheetDialog: BottomSheetDialog? = null
    var wordsBottomSheet: WordsBottomSheet? = null
    var versePositionOfPreviouslySelectedWord: Int? = null

    private var isChapterLoaded = false
    private var onChapterCompletelyLoaded: (() -> Unit)? = null

    private val verseRecitationStartedReceiver = VerseRecitationStartedReceiver(this)

    // Translations, the Arabic shown, its script and font, or a bookmark changed elsewhere: the
    // verses are loaded again as when the page was created.
    private val versesChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            CoroutineScope(Dispatchers.Default).launch {
                verseAdapter.loadVerses(this@InnerReadingFragment)
            }
        }
    }

    // Shows the notes of this page's verses, adds them to collections and compares them.
    private val verseClickHandler = VerseClickHandler(this)

    fun setChapterNo(chapterNo: Int) {
        addArgument(chapterNoName, chapterNo)
    }

    fun setVerseNo(verseNo: Int) {
        addArgument(verseNoName, verseNo)
    }

    override fun getLayoutIdToInflate(): Int {
        return R.layout.fragment_inner_reading
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        verseNoToOpenAt = getArgsInt(verseNoName, -1)

        verseEndingPopupViewContainer = view.findViewById(R.id.verseEndingPopupViewContainer)
        verseEndingPopupView = view.findViewById(R.id.verseEndingPopupView)
        verseEndingPopupViewContainer.setOnClickListener { hideVerseEndingPopupViewContainer() }

        wordsBottomSheet = WordsBottomSheet(requireContext()).also { sheet ->
            // A tapped word is searched in the Searching tab.
            sheet.wordSearchCallback = {
                sendLocalBroadcast(Intent("ACTION_SEARCH_ARABIC_WORD").putExtra("DATA_SEARCH_WORD_BY_WORD", it))
            }
        }
        wordsBottomSheetDialog = BottomSheetDialog(requireContext()).also { dialog ->
            dialog.setContentView(wordsBottomSheet!!)
            // The row of the selected word is bound again so the word is no longer marked.
            dialog.setOnDismissListener {
                versePositionOfPreviouslySelectedWord?.let { verseAdapter.notifyItemChanged(it) }
                versePositionOfPreviouslySelectedWord = null
            }
        }

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        verseAdapter = VerseAdapter(chapterNo, view.findViewById(R.id.progressBar))
        recyclerView.adapter = verseAdapter

        // A page whose view is created again loads its verses again.
        isChapterLoaded = false
        // The database is read off the main thread; loadVerses shows the list on Main.
        CoroutineScope(Dispatchers.Default).launch {
            verseAdapter.loadVerses(this@InnerReadingFragment)
        }

        registerLocalReceiver(verseRecitationStartedReceiver, IntentFilter("ACTION_VERSE_RECITATION_STARTED"))
        registerLocalReceiver(versesChangedReceiver, IntentFilter("ACTION_NEW_TRANSLATION_ADDED_REMOVED").apply {
            addAction("ACTION_ARABIC_SCRIPT_CHANGED")
            addAction("ACTION_ARABIC_FONT_STYLE_OR_SIZE_CHANGED")
            addAction("ACTION_BOOKMARK_UPDATED")
        })
    }

    override fun onDestroyView() {
        unregisterLocalReceiver(versesChangedReceiver)
        unregisterLocalReceiver(verseRecitationStartedReceiver)
        wordsBottomSheetDialog?.dismiss()
        super.onDestroyView()
    }

    private fun onDataCompletelyLoaded() {
        isChapterLoaded = true

        // A page opened for a given verse starts at that verse.
        if (verseNoToOpenAt != -1) {
            (recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(getPositionOfVerseNo(verseNoToOpenAt), 0)
            verseNoToOpenAt = -1
        }

        onChapterCompletelyLoaded?.invoke()
        onChapterCompletelyLoaded = null
    }

    fun isChapterCompletelyLoaded(): Boolean = isChapterLoaded

    /**
     * The callback runs once, when the verses have been loaded.
     */
    fun setOnChapterCompletelyLoaded(callback: () -> Unit) {
        onChapterCompletelyLoaded = callback
    }

    // The bismillah row, when present, has verse no. 0 and comes first.
    private fun getPositionOfVerseNo(verseNo: Int) =
        verseAdapter.verseWrappers.indexOfFirst { it.verse.verseNo == verseNo }

    fun scrollToVerseNoAndHighlight(verseNo: Int) {
        recyclerView.post(ScrollToVerseRunnable(this, getPositionOfVerseNo(verseNo)))
    }

    /**
     * Adapter position of the first visible row, which is also its index in getAllVerses(); -1
     * when no row is visible.
     */
    fun getFirstVisibleVerseIndex(): Int {
        if (!this::recyclerView.isInitialized) return RecyclerView.NO_POSITION
        return (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    /**
     * Every row of the page in order, the bismillah row included; null before the view exists.
     */
    fun getAllVerses(): List<VerseWithChapter>? {
        if (!this::verseAdapter.isInitialized) return null
        return verseAdapter.verseWrappers.map { it.verse }
    }

    fun setVerseNoToHighlight(verseNo: Int) {
        if (!this::verseAdapter.isInitialized || verseAdapter.highlightedVerseNo == verseNo) return
        verseAdapter.setVerseNoToHighlight(verseNo)
        verseAdapter.notifyDataSetChanged()
    }

    /**
     * Returns true when the words sheet was open and has been closed.
     */
    fun collapseWordsBottomSheet(): Boolean {
        if (wordsBottomSheetDialog?.isShowing == true) {
            wordsBottomSheetDialog?.dismiss()
            return true
        }
        return false
    }

    fun hideWordsBottomSheetDialogIfVisible() {
        collapseWordsBottomSheet()
    }

    /**
     * Shows what the end mark stands for (prostration, passage no.) just above it. x and y are
     * screen coordinates of the mark.
     */
    fun verseEndMarkTapped(verse: Verse, x: Int, y: Int) {
        val info = verse.getVerseSpecialInfo(requireContext())
        if (info.isEmpty()) return

        verseEndingPopupView.text = info
        verseEndingPopupViewContainer.visibility = View.VISIBLE
        verseEndingPopupViewContainer.post {
            val rootLocation = IntArray(2)
            requireView().getLocationOnScreen(rootLocation)
            verseEndingPopupViewContainer.x = (x - rootLocation[0] - verseEndingPopupViewContainer.width / 2).toFloat()
            verseEndingPopupViewContainer.y = (y - rootLocation[1] - verseEndingPopupViewContainer.height).toFloat()
        }
    }

    /**
     * Returns true when the popup was shown and has been hidden.
     */
    fun hideVerseEndingPopupViewContainer(): Boolean {
        if (!this::verseEndingPopupViewContainer.isInitialized || verseEndingPopupViewContainer.visibility != View.VISIBLE) return false
        verseEndingPopupViewContainer.visibility = View.GONE
        return true
    }

    inner class VerseAdapter(val chapterNo: Int, val progressBar: View) :
        RecyclerView.Adapter<VerseAdapter.VerseViewHolder>() {

        val fragment: InnerReadingFragment
            get() = this@InnerReadingFragment

        val verseWrappers: MutableList<VerseWrapper> = ArrayList()
        var chapter: Chapter? = null

        // The verse being recited; -1 when none.
        internal var highlightedVerseNo = -1

        fun setVerseNoToHighlight(verseNo: Int) {
            highlightedVerseNo = verseNo
        }

        fun onDataCompletelyLoaded() {
            this@InnerReadingFragment.onDataCompletelyLoaded()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerseViewHolder {
            return VerseViewHolder(VerseRow(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            })
        }

        override fun getItemCount(): Int = verseWrappers.size

        override fun onBindViewHolder(holder: VerseViewHolder, position: Int) {
            val verseWrapper = verseWrappers[position]

            holder.verseRow.run {
                setPreferredFontStyleAndSize()
                setVerse(verseWrapper)
                setVerseViewOptionsListener(VerseOptionsHandler(this@VerseAdapter, holder, verseWrapper, verseClickHandler))
                wordSelectedCallback = WordsSheetCallback(this@VerseAdapter, verseWrapper)
                wordDeselectedCallback = PreviousSelectionCallback(this@VerseAdapter, holder)
                verseEndMarkTappedCallback = VerseEndMarkCallback(this@VerseAdapter)
                verseUpdatedCallback = VerseUpdateCallback(this@VerseAdapter)
                showDivider(position != verseWrappers.lastIndex)

                if (verseWrapper.verse.verseNo == highlightedVerseNo) highlightVerse()
                else toneDownVerse()
            }
        }

        inner class VerseViewHolder(val verseRow: VerseRow) : RecyclerView.ViewHolder(verseRow)
    }
}
