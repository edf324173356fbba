/*
 * Wraps a verse together with the translations loaded for it, and builds one styled Spannable from
 * the translations that Settings lists as enabled. Callers fill translations through
 * addTranslation or addTranslations before asking for text. The output follows the order of the
 * enabled ids, not the order in which translations were added. Each entry can be preceded by its
 * author name on its own line, and author names are then coloured, set in a medium font and sized.
 * Equality and hashing look only at the verse, so wrappers holding different translations can
 * still be equal.
 */
package the.explorer.quran.app.db.wrappers

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.helper.CustomTypefaceSpan
import the.explorer.quran.app.utils.Utils

class VerseWrapper(val verse: VerseWithChapter) {

    /**
     * Public and mutable; the add methods only append to it and nothing here clears it, so adding
     * the same translation twice makes it appear twice in the output.
     */
    val translations: MutableList<VerseTranslation> = mutableListOf()

    fun getReadableEnabledTranslations(context: Context, overrideShowTranslationsCheck: Boolean = false, showOnlyFirstTranslation: Boolean = false, showTranslatorName: Boolean = true): Spannable {
        // overrideShowTranslationsCheck is passed straight to Settings, which decides which ids
        // are returned.
        val enabledTranslationIds = Settings.getEnabledTranslationIds(overrideShowTranslationsCheck)
        val translationsString = SpannableStringBuilder()

        for ((i, translationId) in enabledTranslationIds.withIndex()) {
            for (translation in translations) {
                // A translation matches by its columnName, and every loaded translation with that
                // columnName is appended.
                if (translation.translation.columnName == translationId) {
                    if (showTranslatorName)
                        translationsString.append(translation.translation.authorName)
                                .append('\n')
                                .append(translation.getTranslationText())
                    else
                        translationsString.append(translation.getTranslationText())

                    // This leaves the inner loop after the first appended entry, and the check
                    // after the inner loop then stops the outer loop, so only the first enabled id
                    // is ever looked at.
                    if (showOnlyFirstTranslation)
                        break

                    // The separator depends on the id's position in the enabled list, not on
                    // whether later ids match. For ids [a, b, c] with translations loaded for a
                    // and c, the text is "A\ntextA\n\nC\ntextC".
                    if (i < enabledTranslationIds.size - 1)
                        translationsString.append('\n').append('\n')
                }
            }
            if (showOnlyFirstTranslation)
                break
        }
        val spannable = SpannableString(translationsString)
        // No author names were written into the text, so styling is skipped.
        if (showOnlyFirstTranslation && !showTranslatorName)
            return spannable
        val color = ContextCompat.getColor(context, R.color.colorAccent)
        // Names of all loaded translations are searched, enabled or not, and indexOf styles only
        // the first place each name occurs; a name that is absent gives -1 and is skipped.
        for (translationName in translations.map { translation -> translation.translation.authorName }) {
            val start = spannable.indexOf(translationName)
            if (start != -1) {
                spannable.setSpan(ForegroundColorSpan(color), start, start + translationName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(CustomTypefaceSpan(context, Font.HELVETICA_NEUE_PRO_MD), start, start + translationName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // With dip set to true, the size is 12 density-independent pixels.
                spannable.setSpan(AbsoluteSizeSpan(12, true), start, start + translationName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }

        return spannable
    }

    /**
     * Only the wrapped verse is compared; the translations list is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this.javaClass == other?.javaClass) {
            other as VerseWrapper

            return verse == other.verse
        } else
            return false
    }

    override fun hashCode(): Int {
        return verse.hashCode()
    }

    fun addTranslation(translation: VerseTranslation) {
        translations.add(translation)
    }

    fun addTranslations(translations: List<VerseTranslation>) {
        this.translations.addAll(translations)
    }

    /**
     * Pairs a Translation's metadata with the raw text of that translation for this verse.
     */
    class VerseTranslation(val translation: Translation, private val translationText: String) {

        fun getTranslationText(): CharSequence {
            // Only the id "en_transliteration" is parsed as HTML. Newlines become <br/> first,
            // because HTML parsing would otherwise collapse them. Nougat and later use the
            // overload that takes flags.
            return if (translation.translationId == "en_transliteration") {
                if (Utils.hasNougat())
                    Html.fromHtml(translationText.replace("\n", "<br/>"), Html.FROM_HTML_MODE_COMPACT)
                else
                    Html.fromHtml(translationText.replace("\n", "<br/>"))
            } else
                translationText
        }

    }

}
