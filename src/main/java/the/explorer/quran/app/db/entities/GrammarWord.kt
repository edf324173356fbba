/*
 * Holds one word's grammar notes in Arabic and English, plus its English meaning, keyed by
 * chapter, verse and word number. The filtered getters prepare the stored text for display by
 * turning "<br/>" into line breaks and stripping guillemets. The Arabic getter also strips
 * parentheses. isVocativeWord is a plain substring test on the English notes. Equality and hashing
 * cover all six fields.
 */
package the.explorer.quran.app.db.entities

data class GrammarWord(val chapterNo: Int,
                       val verseNo: Int,
                       val wordNo: Int,
                       val arabicGrammar: String,
                       val englishGrammar: String,
                       val englishMeaning: String) {

    /**
     * Example: "a<br/>(b)«c»" becomes "a\nbc". Each replace runs over the whole string in turn.
     */
    fun getFilteredArabicGrammar(): String {
        return this.arabicGrammar.replace("<br/>", "\n")
                .replace("(", "")
                .replace(")", "")
                .replace("»", "")
                .replace("«", "")
    }

    /**
     * Unlike the Arabic text, parentheses are kept here, so "x<br/>(y)»" becomes "x\n(y)".
     */
    fun getFilteredEnglishGrammar(): String {
        return this.englishGrammar.replace("<br/>", "\n")
                .replace("»", "")
                .replace("«", "")
    }

    // Check whether the word carries the vocative particle prefix
    fun isVocativeWord(): Boolean {
        // Case-sensitive exact substring match on the raw English notes. Any other wording or
        // spacing returns false.
        return this.englishGrammar.contains("VOC- prefixed vocative particle ya")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GrammarWord) return false

        val that = other as GrammarWord?

        if (chapterNo != that!!.chapterNo) return false
        if (verseNo != that.verseNo) return false
        if (wordNo != that.wordNo) return false
        if (arabicGrammar != that.arabicGrammar) return false
        if (englishGrammar != that.englishGrammar) return false
        return englishMeaning == that.englishMeaning
    }

    /**
     * Mixes fields in the same order equals checks them, multiplying by 31 at each step.
     */
    override fun hashCode(): Int {
        var result = chapterNo
        result = 31 * result + verseNo
        result = 31 * result + wordNo
        result = 31 * result + arabicGrammar.hashCode()
        result = 31 * result + englishGrammar.hashCode()
        result = 31 * result + englishMeaning.hashCode()
        return result
    }

    override fun toString(): String {
        return "GrammarWord(chapterNo=$chapterNo, verseNo=$verseNo, wordNo=$wordNo, arabicGrammar=$arabicGrammar, englishGrammar=$englishGrammar, englishMeaning=$englishMeaning)"
    }


}
