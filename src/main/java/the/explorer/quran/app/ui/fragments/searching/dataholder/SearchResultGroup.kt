package the.explorer.quran.app.ui.fragments.searching.dataholder

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * A header row of the search results (the Arabic text or one translation) with its verses.
 * count is the number of matches, which can exceed the number of verses.
 */
open class SearchResultGroup(title: String, val isQuran: Boolean, open val count: Int, items: List<SearchedItem>) :
        ExpandableGroup<SearchedItem>(title, items) {

    /**
     * Whether the group is opened as soon as it is shown.
     */
    var isExpanded = false
}
