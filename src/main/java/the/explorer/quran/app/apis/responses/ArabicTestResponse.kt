/*
 * Takes chapter, verse and word ids as strings plus grammar and meaning text, packs them into one
 * Inner record, and exposes them through read-only getters that return the ids as Int and unescape
 * break tags in the Arabic grammar.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

class ArabicTestResponse(
    chapterId: String,
    verseId: String,
    wordId: String,
    rawArabicGrammar: String,
    rawEnglishGrammar: String,
    englishMeaning: String,
) :
    BaseResponse() {
    /**
     * Built once at construction, so toInt throws NumberFormatException here on any non-numeric id
     * such as "2a".
     */
    private val response: Inner = Inner(
        chapterId.toInt(),
        verseId.toInt(),
        wordId.toInt(),
        rawArabicGrammar,
        rawEnglishGrammar,
        englishMeaning
    )

    val chapterId: Int
        get() = response.chapter

    val verseId: Int
        get() = response.verse

    val wordId: Int
        get() = response.word

    /**
     * Escaped break tags become newlines, e.g. "a&lt;br/&gt;b" yields "a", newline, "b".
     */
    val arabicGrammar: String
        get() = response.arabicSyntax.replace("&lt;br/&gt;", "\n")

    val englishGrammar: String
        get() = response.grammarSyntax

    val englishMeaning: String
        get() = response.englishMeaning


    /**
     * Holds the converted values; every getter above reads from this single instance.
     */
    data class Inner(
        @Json(name ="chapter") val chapter: Int,
        @Json(name ="verse") val verse: Int,
        @Json(name ="word") val word: Int,
        @Json(name ="arabic_syntax") val arabicSyntax: String,
        @Json(name ="grammar_syntax") val grammarSyntax: String,
        @Json(name ="english_meaning") val englishMeaning: String,
    )
}
