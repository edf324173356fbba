/*
 * Groups a verse's morphological analysis with its word-by-word translations, which are held in a
 * mutable set.
 */
package the.explorer.quran.app.pojos

import the.explorer.quran.app.db.entities.WordByWordTranslation
import the.explorer.quran.app.grammar.MorphologicalVerse

data class CompleteGrammarData(val morphologicalVerse: MorphologicalVerse,
                     val wordByWordTranslations: MutableSet<WordByWordTranslation>)
