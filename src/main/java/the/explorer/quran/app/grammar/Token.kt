/*
 * Turns one QuranMorphology row into a Token describing a single morphological segment: its
 * chapter, verse, word and token numbers, surface form, tag and raw features string. The init
 * block splits the features string into a list, walks it to collect lemma, surface-process and
 * pronoun or verb person codes, then derives mood, voice, verb form, participle and case flags
 * from that list. Tag-based getters such as isVerb and isPronoun are recomputed from tag on every
 * read, and init already calls several of them, so tag must be assigned before the feature loop
 * runs. color and description choose a value from the first matching category, and the trailing
 * extension functions expose properties in function form.
 */
package the.explorer.quran.app.grammar

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.QuranMorphology
import the.explorer.quran.app.enums.NounType
import the.explorer.quran.app.enums.ObjPronounType
import the.explorer.quran.app.enums.SubPronounType
import the.explorer.quran.app.enums.VerbForm
import the.explorer.quran.app.enums.VerbType
import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils

/**
 * One segment of one word; every stored property is a val assigned exactly once in init, while the
 * category getters below hold no state and re-read tag, form, sp or verbType on each access.
 */
class Token(rawToken: QuranMorphology)// All the properties of this class should be immutable
{
    /**
     * Location of the segment: together the four numbers identify it, and toString prints them as
     * chapter:verse:word:token.
     */
    val chapterNo: Int
    val verseNo: Int
    val wordNo: Int
    val tokenNo: Int
    /**
     * Surface text of the segment; isMajzumVerb reads its ending on every access.
     */
    val form: String
    /**
     * Part-of-speech tag; all category getters such as isPronoun, isVerb and isInterrogativeNoun
     * compare against this exact string.
     */
    val tag: String
    /**
     * Raw feature string copied unchanged from the row; init splits it into the list that every
     * derived flag is read from.
     */
    val features: String

    // pronouns have following features
    // PRON:3MS -> 3rd person, Masculine, Singular
    // PRON:3FD -> 3rd person, Feminine, Dual
    // PRON:3MP -> 3rd person, Masculine, Plural
    // PRON:3FP -> 3rd person, Feminine, Plural
    // PRON:2MS -> 2nd person, Masculine, Singular
    // PRON:2FS -> 2nd person, Feminine, Singular
    // PRON:2MD -> 2nd person, Masculine, Dual
    // PRON:2FD -> 2nd person, Feminine, Dual
    // PRON:2MP -> 2nd person, Masculine, Plural
    // PRON:2FP -> 2nd person, Feminine, Plural
    // PRON:1S  -> 1st person, Singular
    // PRON:1P  -> 1st person, Plural
    val lem: String?
    val sp: String?
    val objPronounType: ObjPronounType?
    val subPronounType: SubPronounType?

    private fun getObjPronounTypeForGivenString(pronounTypeStr: String): ObjPronounType {
        // Maps a person, gender and number code to the object-pronoun enum; sixteen codes are
        // accepted and any other string throws NotHandledException, which init does not catch on
        // the pronoun path, so an unknown code aborts construction of the Token.
        when (pronounTypeStr) {
            "3MS" -> return ObjPronounType.THIRD_MALE_SINGLE
            "3MD" -> return ObjPronounType.THIRD_MALE_DUAL
            "3MP" -> return ObjPronounType.THIRD_MALE_PLURAL
            "3FS" -> return ObjPronounType.THIRD_FEMALE_SINGLE
            "3FD" -> return ObjPronounType.THIRD_FEMALE_DUAL
            "3FP" -> return ObjPronounType.THIRD_FEMALE_PLURAL
            "2MS" -> return ObjPronounType.SECOND_MALE_SINGLE
            "2MD" -> return ObjPronounType.SECOND_MALE_DUAL
            "2MP" -> return ObjPronounType.SECOND_MALE_PLURAL
            "2FS" -> return ObjPronounType.SECOND_FEMALE_SINGLE
            "2FD" -> return ObjPronounType.SECOND_FEMALE_DUAL
            "2FP" -> return ObjPronounType.SECOND_FEMALE_PLURAL
            "3D" -> return ObjPronounType.THIRD_PERSON_DUAL
            "2D" -> return ObjPronounType.SECOND_PERSON_DUAL
            "1S" -> return ObjPronounType.FIRST_PERSON_SINGLE
            "1P" -> return ObjPronounType.FIRST_PERSON_PLURAL
            else -> throw NotHandledException(pronounTypeStr + " is not handled")
        }
    }

    /**
     * Same sixteen codes as the object mapper but returning SubPronounType; init always calls both
     * with one string, so the two pronoun fields are either set together or construction fails.
     */
    private fun getSubPronounTypeForGivenString(pronounTypeStr: String): SubPronounType {
        when (pronounTypeStr) {
            "3MS" -> return SubPronounType.THIRD_MALE_SINGLE
            "3MD" -> return SubPronounType.THIRD_MALE_DUAL
            "3MP" -> return SubPronounType.THIRD_MALE_PLURAL
            "3FS" -> return SubPronounType.THIRD_FEMALE_SINGLE
            "3FD" -> return SubPronounType.THIRD_FEMALE_DUAL
            "3FP" -> return SubPronounType.THIRD_FEMALE_PLURAL
            "2MS" -> return SubPronounType.SECOND_MALE_SINGLE
            "2MD" -> return SubPronounType.SECOND_MALE_DUAL
            "2MP" -> return SubPronounType.SECOND_MALE_PLURAL
            "2FS" -> return SubPronounType.SECOND_FEMALE_SINGLE
            "2FD" -> return SubPronounType.SECOND_FEMALE_DUAL
            "2FP" -> return SubPronounType.SECOND_FEMALE_PLURAL
            "3D" -> return SubPronounType.THIRD_PERSON_DUAL
            "2D" -> return SubPronounType.SECOND_PERSON_DUAL
            "1S" -> return SubPronounType.FIRST_PERSON_SINGLE
            "1P" -> return SubPronounType.FIRST_PERSON_PLURAL
            else -> throw NotHandledException(pronounTypeStr + " is not handled")
        }
    }

    // VBP features:
    //
    // Person:
    //    + First Person: Speaker (e.g. I, we)
    //    + Second Person: Addressee (e.g. you)
    //    + Third Person: Referred entity (e.g. s/he, they)
    //
    //
    // Number:
    //    + Singular
    //    + Plural: more than 2
    //    + Dual: refers to exactly two
    //
    //
    // Gender:
    //    + Male
    //    + Female
    val verbType: VerbType?

    val isAttached: Boolean
    /**
     * True only when the first feature is exactly PREFIX; isSuffix below follows the same rule
     * with SUFFIX, and at most one of them can be true.
     */
    val isPrefix: Boolean
    val isSuffix: Boolean

    // Nouns have following features
    // Gender, Number, Case
    val nounType: NounType?

    val perfectVerb: Boolean
    /**
     * Also set for any token whose tag satisfies isImperativePrefix, whatever its features hold.
     */
    val imperfectVerb: Boolean
    /**
     * Needs isVerb as well as the feature match, so a non-verb tag never yields true here.
     */
    val imperativeVerb: Boolean

    /**
     * Only one of these three can be true: indicativeMood is true whenever neither of the other
     * two is set, which includes tokens that are not verbs at all.
     */
    val subjunctiveMood: Boolean
    val jussiveMood: Boolean
    val indicativeMood: Boolean

    /**
     * Nullable on purpose: null for non-verbs, otherwise false only when PASS is present and the
     * second feature checked is absent.
     */
    val isActiveVoice: Boolean?

    val verbForm: VerbForm?

    val isActiveParticiple: Boolean
    /**
     * Both participle flags need two features at once; PASS here is the same element that can make
     * isActiveVoice false.
     */
    val isPassiveParticiple: Boolean

    val isVerbalNoun: Boolean

    /**
     * Read from the second-to-last feature, so it requires at least two features; with one, the
     * index is -1 and the access throws.
     */
    val isIndefinite: Boolean

    /**
     * All three case flags compare only the last feature, so a case marker placed anywhere else
     * leaves them false.
     */
    val isNominative: Boolean
    val isAccusative: Boolean
    val isGenitive: Boolean

    /**
     * Needs the INTG tag plus an element exactly equal to A:INTG+; List.contains compares whole
     * elements, so A:INTG without the plus does not match.
     */
    val hasOnlyIntegrrogativeAlif: Boolean

    /**
     * Needs isPreposition plus an element exactly equal to PREFIX|w:P+, again a whole-element
     * comparison rather than a substring search.
     */
    val hasOathTakingWao: Boolean

    /**
     * Returns the first NounType whose check matches, in the order written, or null when none
     * match; later checks are never reached once one succeeds.
     */
    private fun getNounTypeFromFeaturesArrayIfAny(featuresArray: List<String>): NounType? {
        if (featuresArray.contains(""))
            return NounType.MALE
        else if (featuresArray.contains(""))
            return NounType.FEMALE
        else if (featuresArray.contains(""))
            return NounType.PERSON
        else if (featuresArray.contains(""))
            return NounType.MALE_SINGLE
        else if (featuresArray.contains(""))
            return NounType.MALE_DUAL
        else if (featuresArray.contains(""))
            return NounType.MALE_PLURAL
        else if (featuresArray.contains(""))
            return NounType.FEMALE_SINGLE
        else if (featuresArray.contains(""))
            return NounType.FEMALE_DUAL
        else if (featuresArray.contains(""))
            return NounType.FEMALE_PLURAL
        else
            return null
    }

    /**
     * Logs the toString line and bumps the shared App.tokensCounter, so each call adds one to the
     * count, including repeated calls on the same Token.
     */
    fun printEverything() {
        QLog.log(this.toString())
        App.tokensCounter++
    }

    /**
     * Copies the plain row fields first, because later steps call isPronoun, isVerb,
     * isImperativePrefix, isInterrogativeNoun and isPreposition, which all read tag.
     */
    init {
        this.chapterNo = rawToken.chapterNo
        this.verseNo = rawToken.verseNo
        this.wordNo = rawToken.wordNo
        this.tokenNo = rawToken.tokenNo
        this.form = rawToken.form
        this.tag = rawToken.tag
        this.features = rawToken.features

        // Locals collect values during the loop so that each val is assigned exactly once
        // afterwards.
        var tempLemma: String? = null
        var tempSurfaceProcess: String? = null
        var tempObjPronounType: ObjPronounType? = null
        var tempSubPronounType: SubPronounType? = null
        var tempVerbType: VerbType? = null

        val featuresArray = features.split(*charArrayOf())

        // Each feature takes only the first matching branch; a later feature of the same kind
        // overwrites an earlier one, so the last match wins.
        for (feature in featuresArray) {
            if (feature.startsWith("")) {
                tempLemma = feature.split(*charArrayOf())[1]
            } else if (feature.startsWith("")) {
                tempSurfaceProcess = feature.split(*charArrayOf())[1]
            } else if (isPronoun && feature.startsWith("PRON:")) {
                // One code string feeds both pronoun mappers, and neither call is wrapped in try,
                // so an unmapped code propagates NotHandledException out of the constructor.
                val pronounTypeStr = feature.split(*charArrayOf())[1]

                tempObjPronounType = getObjPronounTypeForGivenString(pronounTypeStr)
                tempSubPronounType = getSubPronounTypeForGivenString(pronounTypeStr)
            } else if (isVerb) {
                // For verbs every leftover feature is tried as a person code; features that are
                // not codes throw NotHandledException, which is swallowed, so verbType keeps the
                // last feature that mapped or stays null.
                try {
                    tempVerbType = getVerbTypeForGivenString(feature)
                } catch (ignored: NotHandledException) {
                }

            }
        }

        this.lem = tempLemma
        this.sp = tempSurfaceProcess
        this.objPronounType = tempObjPronounType
        this.subPronounType = tempSubPronounType
        this.verbType = tempVerbType

        // String.split always returns at least one element, so index 0 exists even for an empty
        // features string.
        val firstFeature = featuresArray[0]
        // Anything other than exactly STEM counts as attached, including values that are neither
        // PREFIX nor SUFFIX.
        this.isAttached = firstFeature != "STEM"
        this.isPrefix = firstFeature == "PREFIX"
        this.isSuffix = firstFeature == "SUFFIX"

        this.nounType = getNounTypeFromFeaturesArrayIfAny(featuresArray)

        this.perfectVerb = featuresArray.contains("PERF")
        this.imperfectVerb = featuresArray.contains("") || this.isImperativePrefix
        this.imperativeVerb = this.isVerb && featuresArray.contains("")

        this.subjunctiveMood = featuresArray.contains("MOOD:SUBJ")
        this.jussiveMood = featuresArray.contains("")
        this.indicativeMood = !subjunctiveMood && !jussiveMood

        // For a verb whose features hold PASS but not the second element checked, this evaluates
        // to !(true && true), which is false; every other verb gets true.
        this.isActiveVoice = if (this.isVerb) !(featuresArray.contains("PASS") && !featuresArray.contains("")) else null

        // The chain stops at the first matching form, so tests for higher forms are reached only
        // when the lower ones fail; a verb matching none is treated as form I.
        if (!this.isVerb)
            this.verbForm = null
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.II
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.III
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.IV
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.V
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.VI
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.VII
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.VIII
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.IX
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.X
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.XI
        else if (featuresArray.contains(""))
            this.verbForm = VerbForm.XII
        else
            this.verbForm = VerbForm.I

        this.isActiveParticiple = featuresArray.contains("ACT") && featuresArray.contains("")
        this.isPassiveParticiple = featuresArray.contains("PASS") && featuresArray.contains("")

        this.isVerbalNoun = featuresArray.contains("")

        this.isIndefinite = featuresArray[featuresArray.lastIndex - 1] == "INDEF"

        this.isNominative = featuresArray.last() == ""
        this.isAccusative = featuresArray.last() == ""
        this.isGenitive = featuresArray.last() == "GEN"

        hasOnlyIntegrrogativeAlif = isInterrogativeNoun &&
                featuresArray.contains("A:INTG+")
        // the "+" after INTG makes the match exact

        hasOathTakingWao = isPreposition &&
                featuresArray.contains("PREFIX|w:P+")
    }

    // VBP features:
    //
    // Person:
    //    + First Person: Speaker (e.g. I, we)
    //    + Second Person: Addressee (e.g. you)
    //    + Third Person: Referred entity (e.g. s/he, they)
    //
    //
    // Number:
    //    + Singular
    //    + Plural: more than 2
    //    + Dual: refers to exactly two
    //
    //
    // Gender:
    //    + Male
    //    + Female
    private fun getVerbTypeForGivenString(pronounTypeStr: String): VerbType {
        // Same sixteen codes as the pronoun mappers; here init catches the exception, because it
        // calls this for every non-lemma feature of a verb.
        when (pronounTypeStr) {
            "3MS" -> return VerbType.THIRD_MALE_SINGLE
            "3MD" -> return VerbType.THIRD_MALE_DUAL
            "3MP" -> return VerbType.THIRD_MALE_PLURAL
            "3FS" -> return VerbType.THIRD_FEMALE_SINGLE
            "3FD" -> return VerbType.THIRD_FEMALE_DUAL
            "3FP" -> return VerbType.THIRD_FEMALE_PLURAL
            "2MS" -> return VerbType.SECOND_MALE_SINGLE
            "2MD" -> return VerbType.SECOND_MALE_DUAL
            "2MP" -> return VerbType.SECOND_MALE_PLURAL
            "2FS" -> return VerbType.SECOND_FEMALE_SINGLE
            "2FD" -> return VerbType.SECOND_FEMALE_DUAL
            "2FP" -> return VerbType.SECOND_FEMALE_PLURAL
            "3D" -> return VerbType.THIRD_PERSON_DUAL
            "2D" -> return VerbType.SECOND_PERSON_DUAL
            "1S" -> return VerbType.FIRST_PERSON_SINGLE
            "1P" -> return VerbType.FIRST_PERSON_PLURAL
            else -> throw NotHandledException(pronounTypeStr + " is not handled")
        }
    }

    val isNoun: Boolean
        get() = this.tag == ""

    val isProperNoun: Boolean
        get() = this.tag == ""

    /**
     * True when either of the two noun getters matches; both compare tag, so the result follows
     * tag alone.
     */
    val isNounOrProperNoun: Boolean
        get() = this.isNoun || this.isProperNoun

    val isPronoun: Boolean
        get() = this.tag == "PRON"

    val isRelativePronoun: Boolean
        get() = this.tag == ""

    val isDemonstrativePronoun: Boolean
        get() = this.tag == ""

    val isConditionalNoun: Boolean
        get() = this.tag == "COND"

    val isAdjective: Boolean
        get() = this.tag == ""

    val isVerb: Boolean
        get() = this.tag == ""

    /**
     * Depends on form rather than tag, so it can be true for tokens of any tag.
     */
    val isMajzumVerb: Boolean
        get() = this.form.endsWith("")

    /**
     * Checks verbType against ten values via Utils.enumComparison: every second- and first-person
     * value the mapper returns, plus THIRD_FEMALE_PLURAL; verbType is null for non-verbs and for
     * verbs where no code matched.
     */
    val isSakkinVerb: Boolean
        get() = Utils.enumComparison(verbType,
                VerbType.THIRD_FEMALE_PLURAL,
                VerbType.SECOND_MALE_SINGLE,
                VerbType.SECOND_MALE_DUAL,
                VerbType.SECOND_MALE_PLURAL,
                VerbType.SECOND_FEMALE_SINGLE,
                VerbType.SECOND_FEMALE_DUAL,
                VerbType.SECOND_FEMALE_PLURAL,
                VerbType.SECOND_PERSON_DUAL,
                VerbType.FIRST_PERSON_SINGLE,
                VerbType.FIRST_PERSON_PLURAL)

    val isPreposition: Boolean
        get() = this.tag == ""

    val isInceptive: Boolean
        get() = this.tag == "INC"

    val isLocation: Boolean
        get() = this.tag == ""

    val isTime: Boolean
        get() = this.tag == ""


    // Imperative verb starts with a prefix
    val isImperativePrefix: Boolean
        get() = this.tag == ""

    val isInterrogativeNoun: Boolean
        get() = this.tag == "INTG"

    val isPreventiveParticle: Boolean
        get() = this.tag == "PREV"

    val isEmphaticParticle: Boolean
        get() = this.tag == "EMPH"

    val isQuranicInitial: Boolean
        get() = this.tag == ""

    val isVocativeParticle: Boolean
        get() = this.tag == ""

    val isDeterminer: Boolean
        get() = this.tag == ""

    val isInna: Boolean
        get() = this.tag == ""

    val isNeg: Boolean
        get() = this.tag == "NEG"

    /**
     * Unlike the tag getters, isKaana and isKaada compare sp, the surface-process value found
     * during init, which is null when no such feature was present.
     */
    val isKaana: Boolean
        get() = this.sp == ""

    val isKaada: Boolean
        get() = this.sp == ""

    /**
     * Picks the string from the first category that matches, in the order written, so a token
     * matching several categories gets the earliest one; Color.parseColor throws
     * IllegalArgumentException if the chosen string is not a valid color.
     */
    val color: Int
        get() {
            var colorStr = "#ABCDEF"
            if (isNoun)
                colorStr = "#ABCDEF"
            else if (isProperNoun)
                colorStr = ""
            else if (isPronoun)
                colorStr = ""
            else if (isRelativePronoun)
                colorStr = "#ABCDEF"
            else if (isDemonstrativePronoun)
                colorStr = "#ABCDEF"
            else if (isConditionalNoun)
                colorStr = "#ABCDEF"
            else if (isAdjective)
                colorStr = "#ABCDEF"
            else if (isVerb)
                colorStr = ""
            else if (isMajzumVerb)
                colorStr = "#ABCDEF"
            else if (isSakkinVerb)
                colorStr = "#ABCDEF"
            else if (isPreposition)
                colorStr = "#ABCDEF"
            else if (isInceptive)
                colorStr = "#ABCDEF"
            else if (isLocation)
                colorStr = "#ABCDEF"
            else if (isTime)
                colorStr = "#ABCDEF"
            else if (isImperativePrefix)
                colorStr = "#ABCDEF"
            else if (isInterrogativeNoun)
                colorStr = "#ABCDEF"
            else if (isPreventiveParticle)
                colorStr = "#ABCDEF"
            else if (isEmphaticParticle)
                colorStr = "#ABCDEF"
            else if (isQuranicInitial)
                colorStr = "#ABCDEF"
            else if (isVocativeParticle)
                colorStr = "#ABCDEF"
            else if (isDeterminer)
                colorStr = "#ABCDEF"
            else if (isInna)
                colorStr = "#ABCDEF"
            else if (isNeg)
                colorStr = "#ABCDEF"
            else if (isKaana)
                colorStr = "#ABCDEF"
            else if (isKaada)
                colorStr = "#ABCDEF"

            return Color.parseColor(colorStr)
        }

    /**
     * Uses the same category order as color, so the two stay paired for any token; a token
     * matching no category keeps the initial value.
     */
    val description: String
        get() {
            var description = "#ABCDEF"
            if (isNoun)
                description = "Noun description"
            else if (isProperNoun)
                description = "#ABCDEF"
            else if (isPronoun)
                description = "#ABCDEF"
            else if (isRelativePronoun)
                description = "#ABCDEF"
            else if (isDemonstrativePronoun)
                description = "#ABCDEF"
            else if (isConditionalNoun)
                description = "#ABCDEF"
            else if (isAdjective)
                description = "#ABCDEF"
            else if (isVerb)
                description = "#ABCDEF"
            else if (isMajzumVerb)
                description = "#ABCDEF"
            else if (isSakkinVerb)
                description = "#ABCDEF"
            else if (isPreposition)
                description = "#ABCDEF"
            else if (isInceptive)
                description = "#ABCDEF"
            else if (isLocation)
                description = "#ABCDEF"
            else if (isTime)
                description = "#ABCDEF"
            else if (isImperativePrefix)
                description = "#ABCDEF"
            else if (isInterrogativeNoun)
                description = "#ABCDEF"
            else if (isPreventiveParticle)
                description = "#ABCDEF"
            else if (isEmphaticParticle)
                description = "#ABCDEF"
            else if (isQuranicInitial)
                description = "#ABCDEF"
            else if (isVocativeParticle)
                description = "#ABCDEF"
            else if (isDeterminer)
                description = "#ABCDEF"
            else if (isInna)
                description = "#ABCDEF"
            else if (isNeg)
                description = "#ABCDEF"
            else if (isKaana)
                description = "#ABCDEF"
            else if (isKaada)
                description = "#ABCDEF"

            return description
        }

    /**
     * Tab-separated line: a token at chapter 2, verse 255, word 1, token 1 starts with (2:255:1:1)
     * followed by a tab, then form, tag and features.
     */
    override fun toString(): String {
        return "(" + chapterNo + ":" + verseNo + ":" + wordNo + ":" + tokenNo + ")\t" + form + "\t" + tag + "\t" + features
    }

    companion object {
        /**
         * Ignores the tag argument and returns the colorAccent resource for every call, resolved
         * through ContextCompat for the given context.
         */
        fun getColor(context: Context, tag: String): Int {
            return ContextCompat.getColor(context, R.color.colorAccent)
        }
    }


}

// Word reads these in getter form
internal fun Token.getForm() = form
/**
 * Each wrapper returns the matching property unchanged; the category ones re-evaluate their getter
 * on each call, since those getters hold no state.
 */
internal fun Token.getTag() = tag
internal fun Token.getLem() = lem
internal fun Token.getSp() = sp
internal fun Token.getObjPronounType() = objPronounType
internal fun Token.getSubPronounType() = subPronounType
internal fun Token.getColor() = color
internal fun Token.getDescription() = description
internal fun Token.isNounOrProperNoun() = isNounOrProperNoun
internal fun Token.isProperNoun() = isProperNoun
internal fun Token.isRelativePronoun() = isRelativePronoun
internal fun Token.isAdjective() = isAdjective
internal fun Token.isVerb() = isVerb
internal fun Token.isPreposition() = isPreposition
internal fun Token.isInceptive() = isInceptive
internal fun Token.isLocation() = isLocation
internal fun Token.isTime() = isTime
internal fun Token.isInterrogativeNoun() = isInterrogativeNoun
internal fun Token.isPreventiveParticle() = isPreventiveParticle
internal fun Token.isEmphaticParticle() = isEmphaticParticle
internal fun Token.isVocativeParticle() = isVocativeParticle
internal fun Token.isDeterminer() = isDeterminer
internal fun Token.isInna() = isInna
internal fun Token.isNeg() = isNeg
/**
 * Function-form access to the Arabic text fields of the pronoun enums, in the same style as the
 * Token wrappers above.
 */
internal fun ObjPronounType.getArabic() = arabic
internal fun SubPronounType.getPerfectArabic() = perfectArabic
internal fun SubPronounType.getImperfectArabic() = imperfectArabic
internal fun SubPronounType.getImperativeArabic() = imperativeArabic
