/*
 * Shows search results as an expandable list, with each SearchResultGroup as a header row and its
 * SearchedItem children as verse rows. The library base class asks for view holders, which are
 * inflated through the activity's layout inflater, and for bindings, which cast the generic group
 * back to SearchResultGroup. Tapping a verse row loads that verse with its enabled translations on
 * a background coroutine. Back on the main thread, it opens a DataBottomSheet whose action jumps
 * to the verse.
 */
package the.explorer.quran.app.ui.fragments.searching

import android.view.ViewGroup
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.dialogs.DataBottomSheet
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchedItem
import the.explorer.quran.app.ui.fragments.searching.viewholder.HeaderViewHolder
import the.explorer.quran.app.ui.fragments.searching.viewholder.VerseViewHolder
import the.explorer.quran.app.utils.Utils

/**
 * The group list goes to the library base class, which maps flat positions to groups and children
 * before calling the bind methods below.
 */
class SearchResultAdapter(private val baseActivity: BaseActivity, data: List<SearchResultGroup>) :
        ExpandableRecyclerViewAdapter<HeaderViewHolder, VerseViewHolder>(data) {

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): HeaderViewHolder {
        return HeaderViewHolder(baseActivity.layoutInflater.inflate(R.layout.view_header_related_word_item, parent, false))
    }

    override fun onBindGroupViewHolder(holder: HeaderViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        // The cast assumes every group is a SearchResultGroup; any other group type throws
        // ClassCastException.
        holder?.bind(group as SearchResultGroup)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): VerseViewHolder {
        return VerseViewHolder(baseActivity.layoutInflater.inflate(R.layout.view_search_result_item, parent, false))
    }

    override fun onBindChildViewHolder(holder: VerseViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        val searchResultGroup = group as SearchResultGroup
        // childIndex indexes the group's own items, so each item must be a SearchedItem or the
        // cast throws.
        val searchedItem = searchResultGroup.items[childIndex] as SearchedItem

        holder?.bind(searchedItem, searchResultGroup.isQuran)

        // The listener is reassigned on each bind, and the holder supplies the chapter and verse
        // numbers when the row is tapped.
        holder?.itemClickListener = { chapterNo: Int, verseNo: Int ->
            // Load the verse off the main thread, then show it in a bottom sheet
            CoroutineScope(Dispatchers.Default).launch {
                val verseWrapper = DatabaseManager.INSTANCE
                        .loadVerseOfChapterWithEnabledTranslations(chapterNo, verseNo)

                withContext(Dispatchers.Main) {
                    // The activity may have closed while the query ran; in that case the loaded
                    // verse is dropped instead of showing a sheet on a dying window.
                    if (baseActivity.isFinishing || baseActivity.isDestroyed) return@withContext

                    val verse = verseWrapper.verse

                    DataBottomSheet(baseActivity).apply {
                        title = verse.toReference()

                        this.verse = verse
                        data = verseWrapper.getReadableEnabledTranslations(baseActivity)

                        actionName = baseActivity.getString(R.string.id_jump_to_verse)

                        // Runs only when tapped, and throws ClassCastException if the hosting
                        // activity is not a HomeActivity.
                        action = {
                            Utils.jumpToVerseLocalBroadcast(baseActivity as HomeActivity, verse)
                        }
                    }.show()
                }
            }
        }
    }
}
