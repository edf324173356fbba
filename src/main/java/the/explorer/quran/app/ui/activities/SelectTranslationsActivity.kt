/*
 * Shows the downloaded translations in a searchable list, lets the user toggle a selection, and
 * returns that selection to the caller as the activity result. Launch extras set the title, the
 * button label, an optional cap on the count, an optional leading Arabic row and a preselection.
 * TranslationAdapter loads rows from DatabaseManager in a main-thread coroutine and keeps three
 * lists: the full list, the filtered list on screen and the selected list. Its position 0 is a
 * search row that feeds its Filter. The share button slides up when the selection becomes
 * non-empty and slides down when it empties; pressing it sets RESULT_OK with the selection and
 * finishes.
 */
package the.explorer.quran.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_select_translations.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.helper.RecyclerViewAdapterFilter
import the.explorer.quran.app.listeners.TextChangedListener
import the.explorer.quran.app.ui.views.InvisibleOnLastItemDivider
import the.explorer.quran.app.ui.views.textviews.QEditText
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.Utils.ObjectAnimatorUtils

class SelectTranslationsActivity : BaseBackButtonActivity() {

    /**
     * Y coordinates for the share button, off screen and on screen; both stay 0 until the post
     * block in onCreate measures the layout.
     */
    private var shareViewHiddenPosition: Float = 0f
    private var shareViewShownPosition: Float = 0f

    private var showArabicOption: Boolean = false
    /**
     * -1 means no cap; any other value is the largest selection size onTranslationItemClicked
     * accepts.
     */
    private var maxTranslationsSelectable: Int = -1

    private var selectButtonText: String = ""

    /**
     * Runs each adapter's database load on the main thread; onDestroy cancels it so a pending load
     * never touches views after the activity is gone.
     */
    private val loadScope = MainScope()

    /**
     * Pass animate = false to place the button instantly, as the layout setup does before the
     * button is made visible; otherwise it slides down over 300 ms with acceleration.
     */
    private fun hideButton(animate: Boolean = true) {
        if (!animate) {
            shareView.y = shareViewHiddenPosition
            return
        }
        ObjectAnimatorUtils.getFloatAnimator(shareView, "y", shareView.y, shareViewHiddenPosition,
            300L, AccelerateInterpolator()).start()
    }

    /**
     * Slides from the current y to the shown position over 300 ms, so the target is only correct
     * after the post block in onCreate has run.
     */
    private fun showButton() {
        ObjectAnimatorUtils.getFloatAnimator(shareView, "y", shareView.y, shareViewShownPosition,
            300L, DecelerateInterpolator()).start()
    }

    /**
     * Intent keys: SELECTED_TRANSLATIONS and the four configuration keys are read at launch, and
     * RET_TRANSLATIONS names the result extra.
     */
    companion object {
        const val MAX_TRANSLATIONS_SELECTABLE = "MAX_TRANSLATIONS_SELECTABLE"
        const val SHOW_ARABIC_OPTION = "SHOW_ARABIC_ONLY_OPTION"

        const val SELECT_BUTTON_TEXT = "SELECT_BUTTON_TEXT"
        const val RET_TRANSLATIONS = "RET_TRANSLATIONS"
        const val SELECTED_TRANSLATIONS = "SELECTED_TRANSLATIONS"
        const val SELECT_TRANSLATIONS_TITLE = "SELECT_TRANSLATIONS_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_translations)

        showArabicOption = intent.getBooleanExtra(SHOW_ARABIC_OPTION, false)
        maxTranslationsSelectable = intent.getIntExtra(MAX_TRANSLATIONS_SELECTABLE, -1)

        title = if (intent.hasExtra(SELECT_TRANSLATIONS_TITLE))
            intent.getStringExtra(SELECT_TRANSLATIONS_TITLE)
        else
            getString(R.string.id_select_translations)

        // The title falls back to the same string resource when its extra is absent.
        selectButtonText =
            if (intent.hasExtra(SELECT_BUTTON_TEXT))
                intent.getStringExtra(SELECT_BUTTON_TEXT)!!
            else
                getString(R.string.id_select_translations)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(InvisibleOnLastItemDivider(this))
        recyclerView.adapter = TranslationAdapter()
        shareView.text = selectButtonText

        // The result is the selected Translations in the order they were picked, packed as an
        // array so it can go in as a Serializable extra.
        shareView.setOnClickListener {
            val adapter = recyclerView.adapter as TranslationAdapter

            val selectedTranslations = adapter.selectedTranslations
            val i = Intent()
            i.putExtra(RET_TRANSLATIONS,
                (selectedTranslations).toTypedArray() as Serializable?
            )
            setResult(Activity.RESULT_OK, i)
            finish()
        }

        // Runs after layout, when shareView.height is known.
        shareView.post {
            shareViewHiddenPosition = Utils.screenHeightWithoutStatusBarAndToolbar(this).toFloat()
            // With an 1800 px hidden position, a 150 px button and a 60 px result from
            // Utils.toPixel(20f), the shown position is 1590, leaving a gap below the button.
            shareViewShownPosition = shareViewHiddenPosition - shareView.height - Utils.toPixel(this, 20f)

            // The button is parked off screen before it becomes visible, so it never flashes at
            // its layout position.
            hideButton(false)
            shareView.visibility = View.VISIBLE

            // Replacing the adapter starts a fresh load whose showButton for a preselection runs
            // after both positions above are set.
            recyclerView.adapter = TranslationAdapter()
        }
    }

    override fun getBackButtonResId(): Int {
        return R.id.backButtonView
    }

    override fun getTitleViewResId(): Int {
        return R.id.titleView
    }

    override fun onDestroy() {
        loadScope.cancel()
        super.onDestroy()
    }

    inner class TranslationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        /**
         * View type 0 is the search row and 1 is a translation row; getItemViewType picks by
         * position alone.
         */
        private var searchingViewType = 0
        private val translationViewType = 1

        /**
         * translations holds every loaded row, filteredTranslations the rows on screen, and
         * selectedTranslations the picks; selection survives filtering because it is kept apart
         * from the lists.
         */
        val filteredTranslations = mutableListOf<Translation>()
        val translations = mutableListOf<Translation>()
        val selectedTranslations = mutableListOf<Translation>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == searchingViewType) {
                val v = layoutInflater.inflate(R.layout.layout_search_row, parent, false)
                return SearchViewHolder(v)
            } else {
                val v: View = layoutInflater.inflate(R.layout.view_translation, parent, false)
                val viewHolder = TranslationViewHolder(v)

                // adapterPosition is read at click time rather than captured at creation, so the
                // row maps to its current place after rebinding.
                viewHolder.itemView.setOnClickListener {
                    onTranslationItemClicked(viewHolder.adapterPosition)
                }
                return viewHolder
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0)
                searchingViewType
            else
                translationViewType
        }

        /**
         * One extra row for the search field, so an empty list still has a count of 1.
         */
        override fun getItemCount(): Int {
            return filteredTranslations.size + noOfExtraViews
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder !is TranslationViewHolder)
                return

            // Adapter positions are shifted by the search row: position 3 maps to
            // filteredTranslations[2].
            val translation = filteredTranslations[position - noOfExtraViews]
            viewHolder.let {
                it.languageView.text = translation.languageName
                it.translatorNameView.text = translation.authorName
                it.translatorEnglishNameView.text = translation.authorEnglishName

                // Arabic support only
                if (translation.translationId == "Quran") {
                    // The Arabic row carries no country code, so it gets an icon instead of a
                    // flag.
                    it.languageIcon.visibility = View.VISIBLE
                    it.countryFlagView.visibility = View.GONE
                    it.translatorEnglishNameView.visibility = View.GONE
                } else {
                    // Map the two country code letters to regional indicator symbols to form the flag emoji
                    val flagCharOne: Int = Character.codePointAt(translation.countryCode, 0) - 'A'.toInt() + 0x1F1E6
                    val flagCharTwo: Int = Character.codePointAt(translation.countryCode, 1) - 'A'.toInt() + 0x1F1E6

                    // For countryCode "IN": 'I' is 73, and 73 - 65 + 0x1F1E6 = 0x1F1EE; 'N' gives
                    // 0x1F1F3; the two symbols together render as a flag. This needs at least two
                    // characters, and only uppercase A to Z land in the indicator range.
                    it.countryFlagView.text = String(Character.toChars(flagCharOne)) + String(Character.toChars(flagCharTwo))
                    it.languageIcon.visibility = View.GONE
                    it.countryFlagView.visibility = View.VISIBLE
                    it.translatorEnglishNameView.visibility = View.VISIBLE
                }

                // contains goes through Translation's equals, which is also how preselected
                // entries from the intent are matched to loaded rows.
                if (selectedTranslations.contains(translation)) {
                    it.translationStatusView.imageTintList = ColorStateList.valueOf(getResColor(R.color.colorAccent))
                    it.translationStatusView.setImageResource(R.drawable.ic_translation_enabled)
                } else {
                    it.translationStatusView.imageTintList = ColorStateList.valueOf(getResColor(R.color.tab_deselected_color))
                    it.translationStatusView.setImageResource(R.drawable.ic_translation_disabled)
                }
            }
        }


        internal fun showHideNecessaryUIComponents() {
            // More than 1 means at least one translation beyond the search row; it is called only
            // after loading, not after filtering.
            if (itemCount > 1) {
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        }

        /**
         * Toggles one row. The button shows on the first pick and hides when the last pick is
         * removed, so its state follows whether the selection is empty.
         */
        internal fun onTranslationItemClicked(adapterPosition: Int) {
            if (adapterPosition == RecyclerView.NO_POSITION)
                return
            val translation = filteredTranslations[adapterPosition - noOfExtraViews]
            if (selectedTranslations.contains(translation)) {
                selectedTranslations.remove(translation)
                if (selectedTranslations.isEmpty()) {
                    hideButton()
                }
            } else {
                // The cap is checked only when adding, so deselecting always works even at the
                // limit.
                if (maxTranslationsSelectable != -1 && selectedTranslations.size >= maxTranslationsSelectable) {
                    showSnackbar(R.string.can_select_max_three_items)
                    return
                }
                if (selectedTranslations.isEmpty()) {
                    showButton()
                }
                selectedTranslations.add(translation)
            }

            // Redraws only the clicked row so its status icon and tint change.
            notifyItemChanged(adapterPosition)
        }

        /**
         * A new filter is built on each call and given the full and filtered lists to work on;
         * matching ignores case and tests the author name, the English author name and the
         * language name.
         */
        override fun getFilter(): Filter {
            return object:
                RecyclerViewAdapterFilter<Translation>(this,
                    translations, filteredTranslations) {
                override fun startsWithCheck(
                    item: Translation, constraint: CharSequence
                ): Boolean {
                    return item.authorName.startsWith(constraint, true) || item.authorEnglishName.startsWith(constraint, true) ||
                            item.languageName.startsWith(constraint, true)
                }

                override fun containsCheck(
                    item: Translation, constraint: CharSequence
                ): Boolean {
                    return item.authorName.contains(constraint, true) || item.authorEnglishName.contains(constraint, true) ||
                            item.languageName.contains(constraint, true)
                }
            }
        }

        init {
            progressBar.visibility = View.VISIBLE
            // The database call runs on Dispatchers.Default; everything after withContext resumes
            // on the main thread and mutates the lists there.
            loadScope.launch {
                val loadedTranslations = withContext(Dispatchers.Default) {
                    DatabaseManager.INSTANCE.loadAllDownloadedTranslationsOrderedByLanguage()
                }
                translations.clear()
                filteredTranslations.clear()
                translations.addAll(loadedTranslations)
                // The synthetic Arabic row is put in front of the list with the id "Quran", which
                // onBindViewHolder checks for.
                if (showArabicOption)
                    translations.add(0, Translation("Quran", "", "Share Arabic",
                        "Share Arabic of this verse", "", "", "", 0, false))

                filteredTranslations.addAll(translations)

                val preselectedTranslations = intent.getSerializableExtra(SELECTED_TRANSLATIONS) as Array<Translation>?

                if (preselectedTranslations != null) {
                    // Starting with more preselected items than the cap throws inside this
                    // coroutine, so callers must keep the preselection within
                    // maxTranslationsSelectable.
                    if (maxTranslationsSelectable != -1 && preselectedTranslations.size > maxTranslationsSelectable)
                        throw IllegalArgumentException("Maximum selectable translations were " +
                                "$maxTranslationsSelectable but the number of pre-selected translations is " +
                                "${preselectedTranslations.size}. It must be less than or equal to " +
                                "$maxTranslationsSelectable.")

                    selectedTranslations.addAll(preselectedTranslations)
                }

                // The coroutine already runs on the main thread, so views and adapter
                // notifications are touched here, after loading has finished.
                showHideNecessaryUIComponents()

                notifyDataSetChanged()
                progressBar.visibility = View.GONE

                // A non-empty preselection shows the button at once, because no click will trigger
                // showButton for it.
                if (selectedTranslations.isNotEmpty()) {
                    showButton()
                }
            }
        }

        /**
         * The number of rows ahead of the translations; every position-to-index conversion
         * subtracts it.
         */
        private val noOfExtraViews: Int
            get() = 1

        inner class SearchViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val searchView: QEditText = view.findViewById(R.id.searchView)
            val clearAllContainer: View = view.findViewById(R.id.clearAllContainer)

            init {
                searchView.addTextChangedListener(object:
                    TextChangedListener() {

                    override fun afterTextChanged(s: Editable?) {
                        // The clear control hides only when the text is empty; a null Editable
                        // leaves it visible.
                        clearAllContainer.visibility = if (s != null && s.toString().isEmpty())
                            View.GONE
                        else
                            View.VISIBLE
                        // Each edit refilters the list through the adapter's Filter.
                        filter.filter(s)
                    }
                })
                // Setting empty text triggers afterTextChanged again, which hides this control and
                // filters with an empty constraint.
                clearAllContainer.setOnClickListener {
                    searchView.setText("")
                }
            }
        }

        inner class TranslationViewHolder(view: View): RecyclerView.ViewHolder(view) {
            // Arabic support only
            val languageIcon: ImageView = view.findViewById(R.id.languageIcon)

            /**
             * Used for the flag emoji built in onBindViewHolder.
             */
            val countryFlagView: TextView = view.findViewById(R.id.countryFlagView)
            val languageView: TextView = view.findViewById(R.id.languageView)
            val translatorNameView: TextView = view.findViewById(R.id.translatorNameView)
            val translatorEnglishNameView: TextView = view.findViewById(R.id.translatorEnglishNameView)
            val translationStatusView: ImageView = view.findViewById(R.id.translationStatusView)
        }
    }
}
