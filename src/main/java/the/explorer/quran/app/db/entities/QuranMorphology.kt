/*
 * Mutable record of one token's form, tag and features, located by chapter, verse, word and token
 * number.
 */
package the.explorer.quran.app.db.entities

data class QuranMorphology(
    var chapterNo: Int,
    var verseNo: Int,
    var wordNo: Int,
    var tokenNo: Int,
    var form: String,
    var tag: String,
    var features: String
) {
    override fun toString() =
"""QuranMorphology(chapterNo=$chapterNo, verseNo=$verseNo, wordNo=$wordNo, tokenNo=$tokenNo, form=$form, tag=$tag, features=$features)"""
}
