/*
 * Groups the morphology tokens of one word, identified by chapter, verse and word number, and
 * turns them into an Arabic grammatical analysis and a per-token English list. Callers add tokens
 * with addToken in word order, then call parse, which copies the location from the first token and
 * picks a WordType from the tokens' kinds. toArabicGrammar then sends the work to one builder per
 * WordType; every builder walks the same token list and uses index look-ahead to merge attached
 * pronouns, prepositions and particles into one line. checkArabicGrammar compares the generated
 * text line by line with the stored analysis, which DatabaseManager loads lazily, and records each
 * mismatch in counters and lists on App. parse must run first, because loading needs the location
 * and the builders need the type.
 */
package the.explorer.quran.app.grammar

import the.explorer.quran.app.App
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.GrammarWord
import the.explorer.quran.app.db.entities.QuranMorphology
import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.pojos.EnglishGrammarData
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

/**
 * The class is mutable: tokens are appended from outside and parse sets the location later. equals
 * and hashCode use only the location, so two instances that are not yet parsed both have null
 * fields and compare equal.
 */
class Word {

    /**
     * A word takes the type with the lowest priority value among its tokens
     */
    enum class WordType(val priority: Int) {

        /**
         * NOMINATIVE and VERBAL share priority 1, so the first token in word order that gives
         * either one decides the type, and parse stops there. For tokens [CONJ, V, PRON], CONJ
         * gives NO_TYPE and changes nothing, then V gives VERBAL and the loop ends.
         */
        NOMINATIVE(1),

        VERBAL(1),

        ACC(2),

        ADJECTIVE(2),

        NEG(3),

        TIME(4),

        LOCATION(4),

        INTERROGATIVE(5),

        INCEPTIVE(5),

        PREPOSITION(6),

        /**
         * Int.MAX_VALUE lets any recognised type replace it. A word with no recognised token keeps
         * NO_TYPE and is rendered tag by tag.
         */
        NO_TYPE(Int.MAX_VALUE)
    }

    /**
     * chapterNo, verseNo and wordNo are set only by parse, from the first token. Until then they
     * are null.
     */
    var chapterNo: Int? = null
        private set

    /**
     * Lazy cache of the stored Arabic analysis. Only a non-empty value is kept, so a null or empty
     * result runs loadGrammar again on every read. loadGrammar needs parse to have run, or its !!
     * calls throw.
     */
    private var filteredArabicGrammarWithLineAndSpace: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                field = loadGrammar()?.getFilteredArabicGrammar()
            }
            return field
        }

    /**
     * Derived from the field above with every newline and space removed. It is read only by
     * grammarContains, for matches that ignore whitespace.
     */
    private var filteredArabicGrammarWithoutLineAndSpace: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                field = filteredArabicGrammarWithLineAndSpace
                    ?.replace("\n", "")
                    ?.replace(" ", "")
            }
            return field
        }

    /**
     * Cached the same way as the Arabic field, but it calls loadGrammar on its own, so reading
     * both fields issues two separate loads.
     */
    private var filteredEnglishGrammarWithLineAndSpace: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                field = loadGrammar()?.getFilteredEnglishGrammar()
            }
            return field
        }

    var verseNo: Int? = null
        private set

    var wordNo: Int? = null
        private set

    /**
     * Insertion order is treated as word order. Every builder uses index + 1 and index - 1 to look
     * at neighbouring tokens.
     */
    val tokens: MutableList<Token> = mutableListOf()

    /**
     * Starts at NO_TYPE, and parse only ever lowers its priority. Calling parse again on the same
     * tokens gives the same result.
     */
    private var wordType: WordType = WordType.NO_TYPE

    /**
     * Each call adds one Token with no check for duplicates, so calling twice with the same row
     * produces two tokens.
     */
    fun addToken(rawToken: QuranMorphology) {
        val token = Token(rawToken)
        tokens.add(token)
    }

    fun getTokensCount() = tokens.size

    /**
     * Needs at least one token; with an empty list, tokens[0] throws IndexOutOfBoundsException.
     */
    fun parse() {
        chapterNo = tokens[0].chapterNo
        verseNo = tokens[0].verseNo
        wordNo = tokens[0].wordNo
        for (token in tokens) {
            // Within one token the first matching check wins. A token that passes both
            // isNounOrProperNoun and isAdjective is therefore NOMINATIVE.
            val type = when {
                token.isNounOrProperNoun() -> {
                    WordType.NOMINATIVE
                }
                token.isVerb() -> {
                    WordType.VERBAL
                }
                token.isInna() -> {
                    WordType.ACC
                }
                token.isNeg() -> {
                    WordType.NEG
                }
                token.isAdjective() -> {
                    WordType.ADJECTIVE
                }
                token.isTime() -> {
                    WordType.TIME
                }
                token.isLocation() -> {
                    WordType.LOCATION
                }
                token.isInterrogativeNoun() -> {
                    WordType.INTERROGATIVE
                }
                token.isInceptive() -> {
                    WordType.INCEPTIVE
                }
                token.isPreposition() -> {
                    WordType.PREPOSITION
                }
                else -> {
                    WordType.NO_TYPE
                }
            }
            // The test is strict less-than, so on a tie the earlier token keeps the type. For
            // tokens giving ACC and then ADJECTIVE, both priority 2, the word stays ACC.
            if (type.priority < wordType.priority) {
                wordType = type
            }
            // No type has a priority below 1, so no later token could change the result.
            if (wordType.priority == 1) {
                break
            }
        }
    }

    /**
     * wordsCounter goes up at most once per word, guarded by the perfect flag. checkArabicGrammar,
     * however, runs once for every perfect verb token, so its logging and list additions repeat
     * for each one.
     */
    fun printEverything() {
        var perfect = false
        for (token in tokens) {
            if (token.isVerb() && token.perfectVerb) {
                if (!perfect) {
                    perfect = true
                    App.wordsCounter++
                }
                checkArabicGrammar()
            }
        }
    }

    /**
     * Parentheses are removed only from the generated text before comparing. When no stored
     * analysis exists, nothing is compared or counted.
     */
    private fun checkArabicGrammar() {
        val generatedArabicGrammar = toArabicGrammar()
            .replace("(", "")
            .replace(")", "")
        val dbArabicGrammar = filteredArabicGrammarWithLineAndSpace
        if (dbArabicGrammar != null) {
            val generatedList = generatedArabicGrammar.split('\n')
            val dbList = dbArabicGrammar.split('\n')
            val length = minOf(generatedList.size, dbList.size)
            for (i in 0 until length) {
                // Spaces are ignored, so line order and line breaks are what must match. Each line
                // that differs adds this word to globalTestingList again, so one word can appear
                // there several times.
                if (generatedList[i].replace(" ", "") != dbList[i].replace(" ", "")) {
                    // If there are several verb tokens, the form of the last one is the one
                    // logged. It is used only in the log message.
                    var verbForm = ""
                    for (token in tokens) {
                        if (token.isVerb()) {
                            verbForm = token.getForm()
                        }
                    }
                    QLog.log(this.toString() + " NOT EQUAL -> ${generatedList[i]}  !=  ${dbList[i]} $verbForm")
                    App.globalTestingList.add(this)
                }
            }
            if (generatedList.size != dbList.size) {
                QLog.log(this.toString() + " ARRAY LENGTH ISSUE")
                App.totalUnequalArrays++
            }
        }
    }

    /**
     * Needs parse first; otherwise wordType is still NO_TYPE and every token is just labelled by
     * its tag. TIME and LOCATION share one builder.
     */
    fun toArabicGrammar() = when (wordType) {
        WordType.NOMINATIVE -> getNominativeArabic()
        WordType.VERBAL -> getVerbalArabic()
        WordType.ACC -> getAccArabic()
        WordType.NEG -> getNegArabic()
        WordType.ADJECTIVE -> getAdjectiveArabic()
        WordType.TIME, WordType.LOCATION -> getTimeOrLocationArabic()
        WordType.INTERROGATIVE -> getInterrogativeArabic()
        WordType.PREPOSITION -> getPrepositionArabic()
        WordType.INCEPTIVE, WordType.NO_TYPE -> {
            val arabicBuilder = StringBuilder()
            // Tokens whose label is empty, which is the case for DET, add nothing. The newline
            // depends on the index, not on later output, so for tokens [CONJ, DET] the text ends
            // with a trailing newline.
            for ((index, token) in tokens.withIndex()) {
                val tagArabic = getTagArabic(token)
                if (tagArabic.isNotEmpty()) {
                    arabicBuilder.append(tagArabic)
                    arabicBuilder.append(appendNextLineIfNotLastItem(index))
                }
            }
            arabicBuilder.toString()
        }
    }

    /**
     * Builds one entry per token, in order, with no filtering. It does not depend on parse or
     * wordType.
     */
    fun toEnglishGrammar(): List<EnglishGrammarData> {
        val englishGrammarDataList: MutableList<EnglishGrammarData> = mutableListOf()
        for (token in tokens) {
            englishGrammarDataList.add(
                EnglishGrammarData(token.getTag(), token.getColor(), token.getDescription())
            )
        }
        return englishGrammarDataList
    }

    /**
     * Tokens that are not inna are labelled by their tag. The inna token gets the
     * accusative-particle label. When its sp differs from its lemma, a sister-of note is added as
     * well.
     */
    private fun getAccArabic(): String {
        val arabicBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            if (!token.isInna()) {
                val tagArabic = getTagArabic(token)
                if (tagArabic.isNotEmpty()) {
                    arabicBuilder.append(tagArabic)
                    arabicBuilder.append(appendNextLineIfNotLastItem(index))
                }
            } else {
                // A preventive particle right after the inna token replaces the whole analysis. A
                // space and a fixed phrase are appended, and nothing after it is rendered.
                if (nextTokenExists(index) && tokens[index + 1].isPreventiveParticle()) {
                    arabicBuilder.append(" ")
                    arabicBuilder.append("كافة ومكفوفة")
                    break
                }
                arabicBuilder.append("حرف نصب")
                if (token.getSp() != token.getLem()) {
                    arabicBuilder.append(" ")
                    arabicBuilder.append("من اخوات")
                    arabicBuilder.append(" (")
                    arabicBuilder.append("ان")
                    arabicBuilder.append(")")
                }
                if (index == tokens.lastIndex) {
                    break
                }
                if (!nextTokenExists(index)) {
                    throw NotHandledException("Token is part of ACC word but we have not handled it\n$token")
                }
                val tokenNext = tokens[index + 1]
                // An attached pronoun after the inna token ends the output. Its object-pronoun
                // type must be non-null, because of the !!. The inna lemma must be one that
                // getLemArabic knows, or an exception is thrown. Any tokens after the pronoun are
                // not rendered.
                if (tokenNext.isPronoun) {
                    arabicBuilder.append(" و ")
                    arabicBuilder.append(tokenNext.getObjPronounType()?.getArabic()!!)
                    arabicBuilder.append(" ضمير متصل في محل نصب اسم")
                    token.getLem()?.let {
                        arabicBuilder.append(" (${getLemArabic(it)})")
                    }
                    break
                }
                arabicBuilder.append(appendNextLineIfNotLastItem(index))
            }
        }
        return arabicBuilder.toString()
    }

    /**
     * A token with a null sp is labelled by its tag. The first token with a non-null sp either
     * appends one of two fixed labels and ends the loop, or throws for any other sp.
     */
    private fun getNegArabic(): String {
        val negBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            val sp = token.getSp()
            if (sp != null) {
                when (sp) {
                    "kaAn" -> {
                        negBuilder.append("نافية بمنزلة (ليس)")
                        break
                    }
                    "<in~" -> {
                        negBuilder.append("نافية تعمل عمل (أن)")
                        break
                    }
                    else -> {
                        throw NotHandledException("${token.getSp()} is not handled")
                    }
                }
            }
            val tagArabic = getTagArabic(token)
            if (tagArabic.isNotEmpty()) {
                negBuilder.append(tagArabic)
                negBuilder.append(appendNextLineIfNotLastItem(index))
            }
        }
        return negBuilder.toString()
    }

    /**
     * Tokens that are not verbs are labelled by their tag. A verb must be perfect, imperfect or
     * imperative, or the method throws. After the verb come an optional sister-of-kaana note, an
     * optional passive note, a mood suffix and a trailing space.
     */
    private fun getVerbalArabic(): String {
        val arabicBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            if (!token.isVerb()) {
                val tagArabic = getTagArabic(token)
                if (tagArabic.isNotEmpty()) {
                    arabicBuilder.append(tagArabic)
                    arabicBuilder.append(appendNextLineIfNotLastItem(index))
                }
                continue
            }
            arabicBuilder.append("فعل")
            arabicBuilder.append(when {
                token.perfectVerb -> " ماض"
                token.imperfectVerb -> " مضارع"
                token.imperativeVerb -> " أمر"
                else -> throw NotHandledException("Verb tense is not among perfect, imperfect or imperative\n$token")
            })
            // getSp()!! means a kaana verb with a lemma must also have an sp. The note is skipped
            // when the lemma starts with the sp.
            if (token.isKaana && token.getLem() != null && !token.getLem()!!.startsWith(token.getSp()!!)) {
                arabicBuilder.append(" ")
                arabicBuilder.append("من اخوات")
                arabicBuilder.append(" ")
                arabicBuilder.append("(كان)")
                arabicBuilder.append(" ")
            }
            // isActiveVoice must be non-null for every verb token, or this throws
            // NullPointerException.
            if (!token.isActiveVoice!!) {
                arabicBuilder.append(" ")
                arabicBuilder.append("مبني للمجهول")
                arabicBuilder.append(" ")
            }
            arabicBuilder.append(when {
                token.jussiveMood -> " مجزوم"
                token.subjunctiveMood -> " منصوب"
                else -> ""
            })
            arabicBuilder.append(" ")
            // A following pronoun or emphatic particle ends the analysis here. A relative pronoun
            // adds a newline and the loop goes on. Any other following token gets no newline, so
            // its label continues on the same line after the trailing space.
            if (nextTokenExists(index)) {
                val tokenNext = tokens[index + 1]
                if (tokenNext.isPronoun) {
                    processPronoun(arabicBuilder, index + 1, token, tokenNext)
                    break
                } else if (tokenNext.isEmphaticParticle()) {
                    arabicBuilder.append("و")
                    arabicBuilder.append(" ")
                    arabicBuilder.append(getTagArabic(tokenNext))
                    // For a verb, then an emphatic particle, then a pronoun, processPronoun is
                    // given index + 2, so it looks one token past the pronoun for an object
                    // pronoun.
                    if (nextTokenExists(index + 1)) {
                        val tokenNextNext = tokens[index + 2]
                        if (tokenNextNext.isPronoun) {
                            processPronoun(arabicBuilder, index + 2, token, tokenNextNext)
                            break
                        }
                    }
                    break
                } else if (tokenNext.isRelativePronoun()) {
                    arabicBuilder.append(appendNextLineIfNotLastItem(index))
                }
            }
        }
        return arabicBuilder.toString()
    }

    /**
     * Tokens that are prepositions are skipped here and shown only through the noun's combined
     * preposition-and-noun label. Other tokens that are not nouns are labelled by their tag.
     */
    private fun getNominativeArabic(): String {
        val nominativeBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            if (!token.isNounOrProperNoun()) {
                if (!token.isPreposition()) {
                    val tagArabic = getTagArabic(token)
                    if (tagArabic.isNotEmpty()) {
                        nominativeBuilder.append(tagArabic)
                        nominativeBuilder.append(appendNextLineIfNotLastItem(index))
                    }
                }
                continue
            }
            // Scans every earlier token and stops at the first preposition, so tokenPreposition is
            // a preposition only if one was found. For [CONJ, N] it ends as CONJ and the noun gets
            // its own label. For [P, N] only the combined label is written. A second noun in the
            // same word scans again and also finds that preposition.
            var tokenPreposition: Token? = null
            if (index > 0) {
                for (i in 0 until index) {
                    tokenPreposition = tokens[i]
                    if (tokenPreposition.isPreposition()) {
                        nominativeBuilder.append("جار ومجرور")
                        break
                    }
                }
            }
            // This branch and the one below are exclusive: this one needs the noun to be last, the
            // other needs a token after it. Exactly one of them can write the noun label.
            if (index == tokens.lastIndex && tokenPreposition?.isPreposition() != true) {
                getArabicForASingleNoun(nominativeBuilder, token)
            }
            if (nextTokenExists(index)) {
                if (tokenPreposition?.isPreposition() != true) {
                    getArabicForASingleNoun(nominativeBuilder, token)
                }
                val tokenNext = tokens[index + 1]
                // An attached pronoun ends the output, with its form put through getFormArabic. A
                // vocative particle after the Allah lemma also ends the output, and the particle
                // is not rendered.
                if (tokenNext.isPronoun) {
                    nominativeBuilder.append(" و ")
                    nominativeBuilder.append(getFormArabic(tokenNext.getForm()))
                    nominativeBuilder.append(" ضمير متصل في محل جر بالاضافة")
                    break
                } else if (isTokenAllah(token) && tokenNext.isVocativeParticle()) {
                    break
                } else {
                    nominativeBuilder.append(appendNextLineIfNotLastItem(index))
                }
            }
        }
        return nominativeBuilder.toString()
    }

    /**
     * The first adjective ends the loop. If any token follows it, a fixed attached-pronoun phrase
     * is appended, whatever that token is. Determiners before the adjective are skipped, and other
     * tokens are labelled by their tag.
     */
    private fun getAdjectiveArabic(): String {
        val adjectiveBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            if (token.isAdjective()) {
                adjectiveBuilder.append("صفة")
                adjectiveBuilder.append(" ")
                adjectiveBuilder.append(when {
                    token.isNominative -> "مرفوعة"
                    token.isAccusative -> "منصوبة"
                    token.isGenitive -> "مجرورة"
                    else -> throw NotHandledException("Adjective must be nominative or accusative or genitive")
                })
                if (nextTokenExists(index)) {
                    adjectiveBuilder.append(" ")
                    adjectiveBuilder.append("والكاف ضمير متصل في محل جر بالاضافة")
                }
                break
            } else if (!token.isDeterminer()) {
                val tagArabic = getTagArabic(token)
                adjectiveBuilder.append(tagArabic)
                adjectiveBuilder.append(appendNextLineIfNotLastItem(index))
            }
        }
        return adjectiveBuilder.toString()
    }

    /**
     * Every token's tag label is appended first. DET gives an empty label and no newline. A time
     * or location token then gets a case suffix, plus either its attached pronoun, which ends the
     * output, or a newline.
     */
    private fun getTimeOrLocationArabic(): String {
        val timeBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            val tagArabic = getTagArabic(token)
            timeBuilder.append(tagArabic)
            if (token.isTime() || token.isLocation()) {
                timeBuilder.append(
                    when {
                        token.isNominative -> " مرفوع"
                        token.isAccusative -> " منصوب"
                        token.isGenitive -> " مجرور"
                        else -> ""
                    }
                )
                if (nextTokenExists(index)) {
                    val tokenNext = tokens[index + 1]
                    if (tokenNext.isPronoun) {
                        timeBuilder.append(" و ")
                        timeBuilder.append(getFormArabic(tokenNext.getForm()))
                        timeBuilder.append(" ضمير متصل في محل جر بالاضافة")
                        break
                    } else {
                        timeBuilder.append(appendNextLineIfNotLastItem(index))
                    }
                }
            } else if (!token.isDeterminer()) {
                timeBuilder.append(appendNextLineIfNotLastItem(index))
            }
        }
        return timeBuilder.toString()
    }

    /**
     * Prepositions are skipped in the main branch and handled when the interrogative token looks
     * back one position. Finding a preposition there also removes the interrogative's case suffix.
     */
    private fun getInterrogativeArabic(): String {
        val interrogativeBuilder = StringBuilder()
        var tokenInterrogative: Token? = null
        var wasThereAPreposition = false
        var wasGrammarAppended = false
        for ((index, token) in tokens.withIndex()) {
            if (!token.isInterrogativeNoun()) {
                if (!token.isPreposition()) {
                    val tagArabic = getTagArabic(token)
                    interrogativeBuilder.append(tagArabic)
                    interrogativeBuilder.append(appendNextLineIfNotLastItem(index))
                }
                continue
            }
            if (previousTokenExists(index)) {
                val previousToken = tokens[index - 1]
                if (previousToken.isPreposition()) {
                    interrogativeBuilder.append(
                        if (previousToken.isPrefix) "جار ومجرور" else getTagArabic(previousToken)
                    )
                    wasThereAPreposition = true
                    wasGrammarAppended = true
                }
            }
            // When the interrogative token is last, it is only remembered here and rendered after
            // the loop. For [P, INTG], wasGrammarAppended is already true, so only the preposition
            // label is returned.
            if (nextTokenExists(index)) {
                val nextToken = tokens[index + 1]
                if (nextToken.isPronoun) {
                    interrogativeBuilder.append(processInterrogativeParticle(token, wasThereAPreposition))
                    interrogativeBuilder.append(" و ")
                    interrogativeBuilder.append(nextToken.getObjPronounType()?.getArabic())
                    interrogativeBuilder.append(" ضمير متصل في محل جر بالاضافة")
                    tokenInterrogative = token
                    wasGrammarAppended = true
                    break
                } else {
                    interrogativeBuilder.append(processInterrogativeParticle(token, wasThereAPreposition))
                    interrogativeBuilder.append(appendNextLineIfNotLastItem(index))
                    tokenInterrogative = token
                    wasGrammarAppended = true
                }
            } else {
                tokenInterrogative = token
            }
        }
        // The fallback renders the remembered interrogative with the default preposition flag of
        // false, so it gets its case suffix.
        return if (wasGrammarAppended) {
            interrogativeBuilder.toString()
        } else if (tokenInterrogative != null) {
            interrogativeBuilder.append(processInterrogativeParticle(tokenInterrogative))
            interrogativeBuilder.toString()
        } else {
            throw NotHandledException("Interrogative token in ${this} not handled properly")
        }
    }

    /**
     * wasDHAMIRHandled is never reset. Once a prefix preposition has been merged with the
     * following token, every later token whose tag is in the second list is skipped, not only the
     * next one. A preposition in the last position falls to the else-if branch and is labelled by
     * its tag.
     */
    private fun getPrepositionArabic(): String {
        val prepositionBuilder = StringBuilder()
        var wasDHAMIRHandled = false
        for ((index, token) in tokens.withIndex()) {
            if (token.isPreposition() && nextTokenExists(index)) {
                val tokenNext = tokens[index + 1]
                when {
                    // A preposition followed by PRON becomes one combined label with no newline.
                    // The PRON token is then skipped by the else-if branch.
                    tokenNext.getTag() == "PRON" -> {
                        prepositionBuilder.append("جار ومجرور")
                        wasDHAMIRHandled = true
                    }
                    Utils.stringComparison(tokenNext.getTag(), "REL", "REM", "SUB", "DEM", "CONJ", "RSLT", "CIRC", "SUP", "EMPH") -> {
                        prepositionBuilder.append(
                            if (token.isPrefix) {
                                wasDHAMIRHandled = true
                                "جار ومجرور"
                            } else {
                                getTagArabic(token)
                            }
                        )
                        prepositionBuilder.append(
                            if (wasDHAMIRHandled) "" else appendNextLineIfNotLastItem(index)
                        )
                    }
                    else -> {
                        prepositionBuilder.append(getTagArabic(token))
                        prepositionBuilder.append(appendNextLineIfNotLastItem(index))
                    }
                }
            } else if (!wasDHAMIRHandled || !Utils.stringComparison(token.getTag(), "PRON", "REL", "REM", "SUB", "DEM", "CONJ", "RSLT", "CIRC", "SUP", "EMPH")) {
                prepositionBuilder.append(getTagArabic(token))
                prepositionBuilder.append(appendNextLineIfNotLastItem(index))
            }
        }
        return prepositionBuilder.toString()
    }

    /**
     * Maps a token's tag to its Arabic label, and for some tags refines it by form or lemma. DET
     * maps to an empty string, which most callers check for and skip. Any unlisted tag, form or
     * lemma throws NotHandledException, which stops generation for the whole word. INTG is handed
     * to processInterrogativeParticle with no preposition flag.
     */
    private fun getTagArabic(token: Token) = when (token.getTag()) {
        "ACC" -> "نصب"
        "COM" -> "الواو واو المعية"
        "EMPH" -> when (token.getForm()) {
            "n~a",
            "n~i",
            "ni" -> "النون للتوكيد"
            "A" -> "نون التوكيد رسمت ألفًا"
            "la",
            "l~a" -> "اللام لام التوكيد"
            else -> throw NotHandledException("Token's form has to be one of la, n~a, l~a, n~i, A, ni. It was ${token.getForm()}")
        }
        "EQ" -> "الهمزة همزة التسوية"
        "FUT" -> "حرف استقبال"
        "IMPN" -> "اسم فعل أمر"
        "IMPV" -> "اللام لام الامر"
        "INL" -> "حروف مقطعة"
        "PN" -> "اسم خاص"
        "PRO" -> "حرف نهي"
        "VOC" -> "أداة نداء"
        "CAUS" -> "الفاء سببية"
        "CERT" -> "حرف تحقيق"
        "COND" -> when (token.getLem()) {
            "maA",
            "man",
            ">aY~",
            "<i*aA",
            ">ayon",
            "{l~a*iY" -> "اسم شرط"
            "Hayov2",
            "lawolaA^",
            "<in",
            "law",
            "<iyn",
            "mahomaA",
            "<il~am",
            "<im~aA",
            ">am~aA" -> "حرف شرط"
            else -> throw NotHandledException("Conditional particle not handled properly\n$token")
        }
        "DEM" -> "اسم اشارة"
        "INC" -> "حرف ابتداء"
        "DET" -> ""
        "NEG" -> "حرف نفي"
        "LOC" -> "ظرف مكان"
        "INT" -> "حرف تفسير"
        "REM" -> when (token.getForm()) {
            "wa" -> "الواو استئنافية"
            "fa" -> "الفاء استئنافية"
            else -> "حرف استئنافية"
        }
        "RES" -> "أداة حصر"
        "RET" -> "حرف اضراب"
        "SUB" -> "حرف مصدري"
        "SUR" -> "حرف فجاءة"
        "AMD" -> "حرف استدراك"
        "ANS" -> "حرف جواب"
        "AVR" -> "حرف ردع"
        "N" -> "اسم"
        "T" -> "ظرف زمان"
        "V" -> "فعل"
        "PRON" -> "ضمير منفصل"
        "PREV" -> "كاف"
        "EXL" -> "حرف تفصيل"
        "EXH" -> "حرف تحضيض"
        "ADJ" -> "صفة"
        "PRP" -> "اللام لام التعليل"
        "INTG" -> processInterrogativeParticle(token)
        "EXP" -> "أداة استثناء"
        "SUP" -> when (token.getForm()) {
            "maA",
            "m~aA" -> "حرف زائد"
            "fa" -> "الفاء زائدة"
            "wa" -> "الواو زائدة"
            else -> throw NotHandledException("Token's form should either be wa or fa\n$token")
        }
        "RSLT" -> when (token.getForm()) {
            "fa" -> "الفاء واقعة في جواب الشرط"
            "wa" -> "الواو واقعة في جواب الشرط"
            else -> "واقع في جواب الشرط"
        }
        "REL" -> "اسم موصول"
        "CIRC" -> "الواو حالية"
        "CONJ" -> when (token.getForm()) {
            "w~a",
            "wa" -> "الواو عاطفة"
            "fa" -> "الفاء عاطفة"
            else -> "حرف عطف"
        }
        "P" -> "حرف جر"
        else -> throw NotHandledException("${token.getTag()} not found")
    }

    /**
     * Turns an inna-family lemma into its Arabic name. It is used only when an attached pronoun
     * follows the inna token, and it throws for lemmas not in the table.
     */
    private fun getLemArabic(lemString: String) = when (lemString) {
        "wayoka>an~" -> "ويكان"
        "ka>an~" -> "كأن"
        "laEal~",
        "l~aEal~" -> "لعل"
        "la`kin",
        "la`kin~" -> "لاكن"
        "laA",
        "<in~",
        ">an~" -> "ان"
        "layot" -> "ليت"
        else -> throw NotHandledException("$lemString not found")
    }

    /**
     * Serves both attached-pronoun forms and the verb forms of kaana and kaada. Some entries map
     * to an empty string, which processPronoun treats as nothing to add. Unlisted forms throw.
     */
    private fun getFormArabic(formString: String) = when (formString) {
        "takaAdu" -> ""
        "takuwna" -> "كان"
        "takuwnu" -> "كان"
        "yakaAdu" -> "يكاد"
        "yakuwna" -> "يكون"
        "yakuwnu" -> "يكون"
        "himaA^" -> "الهاء"
        "humaA^" -> "الهاء"
        "kumaA^" -> "الكاف"
        "layosu" -> "ليس"
        "kaAdato" -> ""
        ">aSobaHo" -> "اصبح"
        ">aSobaHu" -> "اصبح"
        "Sab~aHa" -> ""
        "tuSobiHu" -> "تصبح"
        "yakado" -> ""
        "yuSobiHu" -> "يصبح"
        "" -> "الياء المحذوفة"
        "." -> "الياء المحذوفة"
        "A" -> "هم"
        "Y" -> "الياء"
        "A^" -> "نا"
        "Y^" -> "الياء"
        "Y`" -> "الياء"
        "Ya" -> "الياء"
        "Yi" -> "الياء"
        "hi" -> "الهاء"
        "ho" -> "الهاء"
        "hu" -> "الهاء"
        "ka" -> "الكاف"
        "ki" -> "الكاف"
        "ku" -> "كان"
        "Y`^" -> "الياء"
        "haA" -> "ها"
        "hi." -> "الهاء"
        "him" -> "هم"
        "hu," -> "الهاء"
        "hum" -> "هم"
        "kid" -> "كد"
        "kum" -> "الكاف"
        "kun" -> "كان"
        "naA" -> "نا"
        "dumo" -> "دام"
        "haA^" -> "ها"
        "hi.^" -> "الهاء"
        "himo" -> "هم"
        "himu" -> "هم"
        "hu,^" -> "الهاء"
        "humo" -> "هم"
        "humu" -> "هم"
        "kumo" -> "الكاف"
        "kumu" -> "الكاف"
        "laso" -> "ليس"
        "naA^" -> "نا"
        "yaho" -> "الياء"
        "yaku" -> "يك"
        "EasaY" -> ""
        "daAmu" -> "دام"
        "himaA" -> "الهاء"
        "hin~a" -> "هن"
        "humaA" -> "الهاء"
        "hun~a" -> "هن"
        "kaAda" -> ""
        "kaAdu" -> "كاد"
        "kaAna" -> "كان"
        "kaAnu" -> "كان"
        "kumaA" -> "الكاف"
        "kun~a" -> "الكاف"
        "kuwni" -> "كون"
        "kuwnu" -> "كون"
        "l~aso" -> "ليس"
        "l~ayosu" -> "ليس"
        "EasaY`" -> ""
        "Easayo" -> "عسي"
        ">akaAdu" -> ""
        else -> throw NotHandledException("$formString not found")
    }

    /**
     * Appends the grammar of the pronoun(s) attached to [verbToken]
     */
    private fun processPronoun(
        arabicBuilder: StringBuilder,
        pronounTokenIndex: Int,
        verbToken: Token,
        pronounToken: Token
    ) {
        // A token after the pronoun must be an object pronoun
        if (pronounTokenIndex + 1 <= tokens.lastIndex) {
            // With a token after the pronoun, the first pronoun is treated as subject and the next
            // as object. If that next token is not a pronoun, the method throws.
            val objPronounToken = tokens[pronounTokenIndex + 1]
            if (objPronounToken.isPronoun) {
                addSubPronounGrammar(arabicBuilder, verbToken, pronounToken)
                arabicBuilder.append(" ")
                addObjPronounGrammar(arabicBuilder, objPronounToken)
            } else {
                throw NotHandledException("Second token\n${objPronounToken}\n, after verb, was not a pronoun.")
            }
        } else if (isSubjectivePronoun(verbToken, pronounToken)) {
            addSubPronounGrammar(arabicBuilder, verbToken, pronounToken)
        } else {
            addObjPronounGrammar(arabicBuilder, pronounToken)
        }
        // The parenthesised form comes from the verb token, not the pronoun. It is skipped when
        // getFormArabic returns an empty string for that form.
        if (verbToken.isKaana || verbToken.isKaada) {
            val pronounForm = getFormArabic(verbToken.getForm())
            if (pronounForm.isNotEmpty()) {
                arabicBuilder.append(" ")
                arabicBuilder.append("($pronounForm)")
            }
        }
    }

    /**
     * Only perfect verbs can take a single subject pronoun. With an imperfect or imperative verb,
     * a lone attached pronoun always goes to addObjPronounGrammar.
     */
    private fun isSubjectivePronoun(verbToken: Token, pronounToken: Token) =
        verbToken.perfectVerb && (
            (verbToken.isSakkinVerb && verbToken.isMajzumVerb) // جزم وسكون
                    || Utils.stringComparison(pronounToken.getForm(), "A", "wA@", "woA@", "w^A@", "wuA@", "to", "taA")
        )

    private fun isObjectivePronoun(verbToken: Token, pronounToken: Token) =
        pronounToken.getForm().startsWith("h")
                || pronounToken.getForm().startsWith("k")
                || Utils.stringComparison(pronounToken.getForm(), "niY", "ni", "niYa", "niY^", "n~iY^", "n~iY", "ni.a")
                || (verbToken.imperativeVerb && pronounToken.getForm() == "naA")
                || verbToken.isMajzumVerb

    /**
     * getObjPronounType must be non-null, or the !! throws. The form "ni" gets an extra word
     * noting the dropped letter.
     */
    private fun addObjPronounGrammar(arabicBuilder: StringBuilder, objPronoun: Token) {
        arabicBuilder.append("و")
        arabicBuilder.append(" ")
        val objPronounType = objPronoun.getObjPronounType()!!
        arabicBuilder.append(objPronounType.getArabic())
        if (objPronoun.getForm() == "ni") {
            arabicBuilder.append(" ")
            arabicBuilder.append("المحذوفة")
        }
        arabicBuilder.append(" ")
        arabicBuilder.append("ضمير متصل في محل نصب")
        arabicBuilder.append(" ")
        arabicBuilder.append("مفعول به")
    }

    private fun addSubPronounGrammar(
        arabicBuilder: StringBuilder,
        verbToken: Token,
        subPronounToken: Token
    ) {
        // The wording of the subject pronoun follows the verb's tense. getSubPronounType must be
        // non-null, or the !! throws.
        val subjectivePronounTypeString = when {
            verbToken.perfectVerb -> subPronounToken.getSubPronounType()!!.getPerfectArabic()
            verbToken.imperfectVerb -> subPronounToken.getSubPronounType()!!.getImperfectArabic()
            verbToken.imperativeVerb -> subPronounToken.getSubPronounType()!!.getImperativeArabic()
            else -> throw NotHandledException("$verbToken is not handled correctly. If it's a verb, it must have a tense.")
        }
        arabicBuilder.append("و")
        arabicBuilder.append(" ")
        arabicBuilder.append(subjectivePronounTypeString)
        arabicBuilder.append(" ")
        arabicBuilder.append("ضمير متصل في محل رفع")
        // A passive verb marks the pronoun as a deputy subject. A kaana or kaada verb gives a
        // noun-of-kaana label instead of an agent label.
        if (!verbToken.isActiveVoice!!) {
            arabicBuilder.append(" ")
            arabicBuilder.append("نائب")
        }
        arabicBuilder.append(" ")
        arabicBuilder.append(
            when {
                verbToken.isKaana || verbToken.isKaada -> "اسم"
                else -> "فاعل"
            }
        )
    }

    /**
     * [nounToken] can be noun or proper noun
     */
    private fun getArabicForASingleNoun(
        arabicBuilder: StringBuilder,
        nounToken: Token
    ) {
        // The Allah lemma gets its own label and never the proper-noun marker. A noun with no case
        // flag set throws.
        if (isTokenAllah(nounToken)) {
            arabicBuilder.append("${"لفظ الجلالة"}")
            arabicBuilder.append(" ")
        } else {
            arabicBuilder.append("${"اسم"}")
            arabicBuilder.append(" ")
            arabicBuilder.append(
                if (nounToken.isProperNoun()) {
                    "${"علم"} "
                } else {
                    ""
                }
            )
        }
        arabicBuilder.append(
            when {
                nounToken.isNominative -> "مرفوع"
                nounToken.isAccusative -> "منصوب"
                nounToken.isGenitive -> "مجرور"
                else -> throw NotHandledException("$nounToken is neither nominative nor accusative nor genitive")
            }
        )
        // The diptote note goes after the case word. For a genitive proper noun whose form ends in
        // 'a', the output ends with the note about the fatha replacing the kasra.
        if (shouldAdd_MAMNUA_MIN_ALSARF(nounToken)) {
            arabicBuilder.append(" ")
            arabicBuilder.append(
                "بالفتحة بدلاً من الكسرة لأنه ممنوع من الصرف"
            )
        }
    }

    /**
     * Checks run in order: the lemma "hal", then the list of interrogative-noun forms, then the
     * hamza forms. The first match sets the label. The case suffix is left out when a preposition
     * came before the token.
     */
    private fun processInterrogativeParticle(
        interrogativeToken: Token,
        wasPreviousTokenPreposition: Boolean = false
    ): String {
        val arabicBuilder = StringBuilder()
        val particleArabic = when {
            interrogativeToken.getLem() == "hal" -> {
                "حرف استفهام"
            }
            Utils.stringComparison(
                interrogativeToken.getForm(),
                "maA*aA^",
                "kayofa",
                "maA",
                "mano",
                "man",
                "kamo",
                "mataY`",
                "maA*aA",
                ">an~aY`",
                "m~an",
                "kam",
                ">ay~u",
                "ma",
                "m~aA",
                ">aY~u",
                ">ayona",
                "m~ano",
                ">ay~aAna",
                "m~aA*aA",
                "m~aA*aA^",
                "maAli",
                "maA^",
                ">aY~a",
                "m~a",
                ">aY~i",
            ) -> {
                "اسم استفهام"
            }
            Utils.stringComparison(interrogativeToken.getForm(), ">a", "'a") -> {
                "الهمزة همزة استفهام"
            }
            Utils.stringComparison(interrogativeToken.getForm(), "ma", ">aY~i") -> {
                "الفاء استئنافية"
            }
            interrogativeToken.getForm() == ">ayy~i" -> ""
            else -> throw NotHandledException("Token's interrogative particle is not handled\n$interrogativeToken")
        }
        arabicBuilder.append(particleArabic)
        if (!wasPreviousTokenPreposition) {
            arabicBuilder.append(
                if (interrogativeToken.isNominative) {
                    " مرفوع"
                } else if (interrogativeToken.isAccusative) {
                    " منصوب"
                } else if (interrogativeToken.isGenitive) {
                    " مجرور"
                } else {
                    ""
                }
            )
        }
        return arabicBuilder.toString()
    }

    private fun nextTokenExists(currentIndex: Int) = currentIndex + 1 <= tokens.lastIndex

    private fun previousTokenExists(currentIndex: Int) = currentIndex - 1 >= 0

    /**
     * True only for a proper noun that is not the Allah lemma, whose form ends in 'a' or 'A', that
     * is not accusative, and whose lemma is not one of the listed exceptions.
     */
    private fun shouldAdd_MAMNUA_MIN_ALSARF(token: Token) =
        token.isProperNoun()
                && !isTokenAllah(token)
                && token.getForm().endsWith('a', true)
                && !token.isAccusative
                && !Utils.stringComparison(token.getLem(), "musolim", "manaw`p", "zakariy~aA", "S~a`bi_#iyn")

    private fun isTokenAllah(token: Token) = Utils.stringComparison(token.getLem(), "{ll~ah", "{ll~ahum~a")

    /**
     * Needs parse to have set all three location fields; otherwise the !! calls throw
     * NullPointerException.
     */
    private fun loadGrammar(): GrammarWord? {
        return DatabaseManager.INSTANCE.loadGrammar(chapterNo!!, verseNo!!, wordNo!!)
    }

    private fun grammarContains(arabicString: String): Boolean? {
        return filteredArabicGrammarWithoutLineAndSpace?.contains(arabicString.replace(" ", ""))
    }

    private fun printArabicGrammarFromDatabase() {
        QLog.log("${this} $filteredArabicGrammarWithLineAndSpace")
    }

    /**
     * The newline depends only on position, so the last token never gets one, even when earlier
     * tokens produced no text.
     */
    private fun appendNextLineIfNotLastItem(loopingIndex: Int) =
        if (loopingIndex < tokens.lastIndex) "\n" else ""

    /**
     * Used as the prefix of every log line, for example "(2:255:1)". Before parse it prints
     * "(null:null:null)".
     */
    override fun toString(): String {
        return "($chapterNo:$verseNo:$wordNo)"
    }

    /**
     * Tokens and wordType are not compared, so two Words at the same location are equal whatever
     * their contents. Subclasses are never equal to this class, because of the javaClass check.
     */
    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false

        other as Word

        if (chapterNo != other.chapterNo) return false
        if (verseNo != other.verseNo) return false
        if (wordNo != other.wordNo) return false

        return true
    }

    /**
     * Matches equals by hashing only the location, with null counted as 0. For (2:255:1): 2, then
     * 31*2+255 = 317, then 31*317+1 = 9828.
     */
    override fun hashCode(): Int {
        var result = chapterNo ?: 0
        result = 31 * result + (verseNo ?: 0)
        result = 31 * result + (wordNo ?: 0)
        return result
    }
}
