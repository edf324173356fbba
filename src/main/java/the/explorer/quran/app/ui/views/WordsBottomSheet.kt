/*
 * Shows a half-screen panel that lists one verse word by word, each row holding an Arabic word and
 * its translation, and highlights the word the reader touched. update records the verse, loads the
 * chapter and word translations on a background executor, then on the UI thread fills the header
 * and adapter and, after 200 ms, highlights the word. A repeat call for the same verse skips
 * loading and only highlights. If the touched row is not laid out, the list scrolls to it and a
 * one-shot scroll listener highlights it once scrolling goes idle.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.enums.ArabicScript
import the.explorer.quran.app.helper.SmoothScrollerToTop
import the.explorer.quran.app.listeners.ScrollListener
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.fragments.BaseFragment
import the.explorer.quran.app.ui.fragments.reading.InnerReadingFragment
import the.explorer.quran.app.utils.Utils

class WordsBottomSheet : RelativeLayout {

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var referenceView: TextView
    /**
     * Set only by update, yet read by the dismiss view and every row tap, so a tap before the
     * first update throws UninitializedPropertyAccessException.
     */
    private lateinit var innerReadingFragment: InnerReadingFragment
    var wordSearchCallback: ((WordByWordTranslation) -> Unit)? = null
    /**
     * The verse most recently requested, set before its data has loaded, so it both skips
     * reloading a repeated verse and lets a slow load notice it was superseded.
     */
    private var lastVerseShowed: Verse? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.dialog_word_by_word_translation, this)

        val bottomSheetView = findViewById<View>(R.id.bottomSheetView)
        val layoutParams = bottomSheetView.layoutParams
        // Gives the panel half the screen height with integer division: a 1920 px screen gives 960
        // px, and 1921 px also gives 960.
        layoutParams.height = Utils.screenHeightInPixels(context) / 2

        referenceView = findViewById<TextView>(R.id.referenceView)

        progressBar = findViewById(R.id.wordByWordProgressBar)
        recyclerView = findViewById(R.id.wordByWordRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The view must be created with a BaseActivity context, or this cast throws
        // ClassCastException.
        recyclerView.adapter = WordByWordTranslationAdapter(context as BaseActivity)
        recyclerView.addItemDecoration(
            InvisibleOnLastItemDivider(context)
        )
        findViewById<View>(R.id.dismissView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                innerReadingFragment.collapseWordsBottomSheet()
            }
        })
    }

    fun update(baseFragment: BaseFragment, verse: Verse, wordIndex: Int) {

        // Only an InnerReadingFragment is accepted; any other fragment makes this cast throw.
        innerReadingFragment = baseFragment as InnerReadingFragment

        if (lastVerseShowed == verse) {
            /*
            In this case we'll just simply highlight the word being touched and
            make sure it is on screen (scrolled to the top when not fully visible).
             */
            highlightWordAtWordIndexAndScrollIfRequired(baseFragment, wordIndex)
            return
        }

        // Recorded before loading starts, so a request for another verse made during the load
        // replaces this one.
        lastVerseShowed = verse

        // Database reads run on the shared thread pool, and their results go back to the UI thread
        // through the fragment.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(object : Runnable {
            override fun run() {
                val chapter = DatabaseManager.INSTANCE.loadChapter(verse.chapterNo)
                val wordByWordTranslations =
                    DatabaseManager.INSTANCE.loadWordByWordTranslation(
                        verse.chapterNo,
                        verse.verseNo
                    )

                baseFragment.runOnUiThread(object : Runnable {
                    override fun run() {

                        // Drops stale results: if verse 5 is tapped and then verse 6 before verse
                        // 5 loads, verse 5's callback finds lastVerseShowed is verse 6 and returns
                        // without touching the views.
                        if (lastVerseShowed != verse) return

                        referenceView.text = context.getString(
                            R.string.words_bottom_sheet_title,
                            chapter.alphaArabicName,
                            verse.chapterNo,
                            verse.verseNo
                        )

                        progressBar.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE

                        val adapter =
                            recyclerView.adapter as WordByWordTranslationAdapter
                        // Replaces the adapter's previous verse rather than appending to it.
                        adapter.addToList(verse, wordByWordTranslations)

                        // The list is reset to the first row before highlighting, so scrolling to
                        // the touched word starts from the top for each new verse.
                        recyclerView.scrollToPosition(0)

                        // The delay gives the new rows time to be laid out, so their view holders
                        // can exist when the highlight looks them up. The Handler is created on
                        // the UI thread and posts back to it.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                highlightWordAtWordIndexAndScrollIfRequired(
                                    baseFragment,
                                    wordIndex
                                )
                            }
                        }, 200)

                    }
                })
            }
        })
    }

    fun highlightWordAtWordIndexAndScrollIfRequired(baseFragment: BaseFragment, wordIndex: Int) {

        /**
         * Words are not highlighted for the Indo-Pak script.
         */
        if (Settings.getPreferredArabicScript() === ArabicScript.INDO_PAK) {
            return
        }


        // Returns null when the row for wordIndex is not currently laid out, for example when it
        // sits below the visible part of the list.
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(wordIndex)

        if (viewHolder != null) {

            val viewAtWordIndex = viewHolder.itemView

            val fadedIndigoColor = baseFragment.getResColor(R.color.faded_indigo)

            if (viewAtWordIndex != null)
                Utils.highlightBackgroundOfView(
                    viewAtWordIndex,
                    highlightColor = fadedIndigoColor,
                    backgroundRes = R.drawable.pink_ripple_white_bg
                )

        } else {
            // A one-shot listener: at the first idle scroll state it highlights the row if it is
            // now laid out, then removes itself whether or not it found the row.
            recyclerView.addOnScrollListener(object : ScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        val viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(wordIndex)

                        if (viewHolder != null) {
                            val viewAtWordIndex = viewHolder.itemView

                            val fadedIndigoColor = baseFragment.getResColor(R.color.faded_indigo)

                            if (viewAtWordIndex != null)
                                Utils.highlightBackgroundOfView(
                                    viewAtWordIndex,
                                    highlightColor = fadedIndigoColor,
                                    backgroundRes = R.drawable.pink_ripple_white_bg
                                )
                        }

                        recyclerView.removeOnScrollListener(this)
                    }
                }
            })

            // Checks whether the wanted row is already the first fully visible one; if it is not,
            // the list scrolls to it.
            val firstCompletelyVisibleItemPosition =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

            if (firstCompletelyVisibleItemPosition == wordIndex) {

                if (viewHolder != null) {
                    val viewAtWordIndex = viewHolder.itemView

                    val fadedIndigoColor = baseFragment.getResColor(R.color.faded_indigo)

                    if (viewAtWordIndex != null)
                        Utils.highlightBackgroundOfView(
                            viewAtWordIndex,
                            highlightColor = fadedIndigoColor,
                            backgroundRes = R.drawable.pink_ripple_white_bg
                        )
                }

            } else {
                // Starts a smooth scroll toward wordIndex with SmoothScrollerToTop; when the
                // scroll settles, the listener added above applies the highlight.
                val scroller = SmoothScrollerToTop(recyclerView.context)
                scroller.targetPosition = wordIndex
                recyclerView.layoutManager!!.startSmoothScroll(scroller)
            }
        }
    }

    inner class WordByWordTranslationAdapter(private val baseActivity: BaseActivity) :
        RecyclerView.Adapter<WordByWordTranslationAdapter.WordByWordTranslationViewHolder>() {
        /**
         * Holds the translations, indexed the same way as the Arabic words below. The row count
         * comes from this list alone.
         */
        private val list: MutableList<WordByWordTranslation> = ArrayList()
        /**
         * Arabic words taken from verseSimple. Binding reads this list by the same position, so it
         * must hold at least as many entries as there are translations.
         */
        private val arabicSimpleWordsWithVowels: MutableList<String> = ArrayList()

        fun addToList(
            verse: Verse,
            wordByWordTranslations: List<WordByWordTranslation>
        ) {
            list.clear()
            arabicSimpleWordsWithVowels.clear()

            list.addAll(wordByWordTranslations)
            // Splits on single spaces: "a b c" gives three words, while a double space would add
            // an empty entry and shift every later word by one row.
            arabicSimpleWordsWithVowels.addAll(verse.verseSimple.split(" "))
            // Rebinds every row, because the whole content changes from one verse to the next.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): WordByWordTranslationViewHolder {
            // Inflates with the parent so the row gets fitting layout params, but does not attach
            // it, because RecyclerView attaches rows itself.
            return WordByWordTranslationViewHolder(
                baseActivity.layoutInflater.inflate(
                    R.layout.view_word_by_word_translation,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return this.list.size
        }

        override fun onBindViewHolder(
            holder: WordByWordTranslationViewHolder,
            position: Int
        ) {
            val translation = list[position]

            holder.engTransView.text = translation.translation
            holder.arabicWordView.text = arabicSimpleWordsWithVowels[position]

            // A fresh listener on each bind captures this row's translation, so a recycled row
            // never reports the word it showed before. The callback runs before the sheet
            // collapses.
            holder.itemView.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    wordSearchCallback?.invoke(translation)
                    innerReadingFragment.collapseWordsBottomSheet()
                }

            })
        }

        inner class WordByWordTranslationViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            /**
             * Looked up once when the holder is created, so binding only sets their text.
             */
            val engTransView: TextView
            val arabicWordView: TextView

            init {
                engTransView = view.findViewById(R.id.engTransView)
                arabicWordView = view.findViewById(R.id.arabicWordView)
            }
        }

    }

}

/**
 * The highlight form the sheet calls: flashes the view to highlightColor and back, then sets
 * backgroundRes as its background.
 */
private fun Utils.highlightBackgroundOfView(view: View, highlightColor: Int, backgroundRes: Int) =
    highlightBackgroundOfView(view, endColor = highlightColor, drawableToSetAfterAnimationEnds = backgroundRes)
