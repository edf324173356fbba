/*
 * A grammar tag with its display colour int and English description.
 */
package the.explorer.quran.app.pojos

import androidx.annotation.ColorInt

data class EnglishGrammarData(val tag: String, @ColorInt val color: Int, val description: String)
