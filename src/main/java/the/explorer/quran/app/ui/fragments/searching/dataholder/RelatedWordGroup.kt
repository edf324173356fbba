package the.explorer.quran.app.ui.fragments.searching.dataholder

import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.ui.fragments.searching.pojo.SearchResultFromQuran

/**
 * A word sharing the searched word's root. Its verses are added once the word is first selected.
 */
class RelatedWordGroup(val word: WordByWordTranslation?, private val verses: MutableList<SearchedItem> = mutableListOf()) :
        SearchResultGroup("${word?.word} (${word?.translation})", true, 0, verses) {

    override val count: Int
        get() = verses.size

    fun add(result: SearchResultFromQuran) {
        verses.add(result)
    }
}
