/*
 * Collects Word objects in the order they are added, and then parse copies the chapter and verse
 * numbers from the first word. Equality and hashing use only those two numbers, so call parse
 * after adding words. Before that, both numbers are null and any two verses compare equal.
 */
package the.explorer.quran.app.grammar

class MorphologicalVerse {
    var chapterNo: Int? = null
        private set
    var verseNo: Int? = null
        private set

    private var words: MutableList<Word> = mutableListOf()

    fun addWord(word: Word) {
        words.add(word)
    }

    fun getWordAt(position: Int) = words[position]

    /**
     * Throws IndexOutOfBoundsException if no word has been added.
     */
    fun parse() {
        chapterNo = words[0].chapterNo
        verseNo = words[0].verseNo
    }

    fun getWordsCount() = words.size

    fun printEverything() {
        for (word in words) {
            word.printEverything()
        }
    }

    fun toArabicGrammar(): String {
        val builder = StringBuilder()
        for ((i, word) in words.withIndex()) {
            builder
                .append(word.toArabicGrammar())

            // Puts a newline only between words, so there is no trailing newline, and an empty
            // list gives an empty string.
            if (i != words.lastIndex) {
                builder.append('\n')
            }
        }
        return builder.toString()
    }

    override fun toString(): String {
        return "$chapterNo : $verseNo"
    }

    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false
        other as MorphologicalVerse
        return chapterNo == other.chapterNo && verseNo == other.verseNo
    }

    override fun hashCode(): Int {
        var result = chapterNo ?: 0
        result = 31 * result + (verseNo ?: 0)
        return result
    }
}
