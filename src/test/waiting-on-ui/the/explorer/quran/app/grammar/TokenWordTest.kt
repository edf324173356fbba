package the.explorer.quran.app.grammar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import the.explorer.quran.app.db.entities.QuranMorphology
import the.explorer.quran.app.enums.NounType
import the.explorer.quran.app.enums.ObjPronounType
import the.explorer.quran.app.enums.VerbForm
import the.explorer.quran.app.enums.VerbType

/**
 * Rows in the morphology table's format: form, tag, and '|'-separated features.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TokenWordTest {
    private fun row(word: Int, token: Int, form: String, tag: String, features: String) =
        QuranMorphology(1, 5, word, token, form, tag, features)

    @Test
    fun tokenReadsTagAndFeatures() {
        val verb = Token(row(4, 1, "nasotaEiynu", "V", "STEM|POS:V|IMPF|(X)|LEM:{sotaEiynu|ROOT:Ewn|1P|MOOD:IND"))
        assertTrue(verb.isVerb && verb.imperfectVerb && !verb.perfectVerb && verb.isActiveVoice!!)
        assertEquals(VerbForm.X, verb.verbForm)
        assertEquals(VerbType.FIRST_PERSON_PLURAL, verb.verbType)
        assertEquals("{sotaEiynu", verb.lem)

        val pronoun = Token(row(4, 2, "himo", "PRON", "SUFFIX|PRON:3MP"))
        assertTrue(pronoun.isPronoun && pronoun.isSuffix)
        assertEquals(ObjPronounType.THIRD_MALE_PLURAL, pronoun.objPronounType)

        val noun = Token(row(1, 1, "Sira`Ta", "N", "STEM|POS:N|LEM:Sira`T|ROOT:SrT|M|ACC"))
        assertTrue(noun.isNoun && noun.isAccusative && !noun.isGenitive)
        assertFalse(noun.isVerb)
        assertEquals(NounType.MALE, noun.nounType)
    }

    @Test
    fun wordTakesItsPlaceFromTheFirstTokenAndDescribesEachToken() {
        val word = Word()
        word.addToken(row(3, 1, "bi", "P", "PREFIX|bi+"))
        word.addToken(row(3, 2, "somi", "N", "STEM|POS:N|LEM:{som|ROOT:smw|M|GEN"))
        word.parse()

        assertEquals(listOf(1, 5, 3), listOf(word.chapterNo, word.verseNo, word.wordNo))
        assertEquals(listOf("P", "N"), word.toEnglishGrammar().map { it.tag })
    }
}
