/*
 * Holds Arabic grammatical terms as compile-time string constants in one stateless object. They
 * are grouped by case, part of speech, verb tense and mood, then by attached subject and object
 * pronoun markers for each person, gender and number, and finally by particle labels. Because
 * every entry is a const val, each value is inlined where it is used, so changed text reaches
 * dependent code only after that code recompiles.
 */
package the.explorer.quran.app.utils.constants

object ArabicConstants {

	/**
	 * The _WITH_ADJ entries below are these same three case words with a trailing ta marbuta
	 * added.
	 */
	const val ACCUSATIVE = "منصوب"
	const val NOMINATIVE = "مرفوع"
	const val GENITIVE = "مجرور"
	const val SUBJECTIVE_PRONOUN = "فاعل"
	const val ACCUSATIVE_WITH_ADJ = "منصوبة"
	const val NOMINATIVE_WITH_ADJ = "مرفوعة"
	const val GENITIVE_WITH_ADJ = "مجرورة"
	const val NOMINATIVE_PRONOUN = "ضمير متصل في محل رفع"
	const val ACCUSATIVE_PRONOUN = "ضمير متصل في محل نصب"
	const val JAR_WA_MAJRUR = "جار ومجرور"

	const val NOUN = "اسم"
	const val VERB = "فعل"
	const val PREPOSITION = "حرف جر"
	const val AL_FA = "الفاء"
	const val AL_WOW = "الواو"
	const val ACC = "حرف نصب"
	const val ADJECTIVE = "صفة"

	/**
	 * Tense names; the SUB_PER, SUB_IMPF and SUB_IMPR groups below follow the same split.
	 */
	const val PERFECT_VERB = "ماض"
	const val IMPERATIVE_VERB = "أمر"
	const val IMPERFECT_VERB = "مضارع"

	const val JUSSIVE_MOOD = "مجزوم"

	/**
	 * Subject markers for perfect verbs, keyed by person, gender and number. Many keys share one
	 * value, for example every second-person entry here holds the same text, so a value cannot be
	 * mapped back to a single key.
	 */
	const val SUB_PER_FIRST_PERSON_SINGLE = "التاء"
	const val SUB_PER_SECOND_MALE_SINGLE = "التاء"
	const val SUB_PER_THIRD_MALE_SINGLE = ""
	const val SUB_PER_THIRD_FEMALE_SINGLE = "التاء"
	const val SUB_PER_SECOND_FEMALE_SINGLE = "التاء"

	const val SUB_PER_FIRST_PERSON_PLURAL = "نا"
	const val SUB_PER_SECOND_MALE_PLURAL = "التاء"
	const val SUB_PER_THIRD_MALE_PLURAL = "الواو"
	const val SUB_PER_THIRD_FEMALE_PLURAL = "النون"
	const val SUB_PER_SECOND_FEMALE_PLURAL = "التاء"

	const val SUB_PER_SECOND_PERSON_DUAL = "التاء"
	const val SUB_PER_THIRD_PERSON_DUAL = "الهاء"

	const val SUB_PER_SECOND_MALE_DUAL = "التاء"
	const val SUB_PER_THIRD_MALE_DUAL = "الألف"
	const val SUB_PER_THIRD_FEMALE_DUAL = "الألف"
	const val SUB_PER_SECOND_FEMALE_DUAL = "التاء"

	/**
	 * The imperfect set uses the same key layout as the perfect set, and several of its entries
	 * are empty strings.
	 */
	const val SUB_IMPF_FIRST_PERSON_SINGLE = ""
	const val SUB_IMPF_SECOND_MALE_SINGLE = ""
	const val SUB_IMPF_THIRD_MALE_SINGLE = ""
	const val SUB_IMPF_THIRD_FEMALE_SINGLE = ""
	const val SUB_IMPF_SECOND_FEMALE_SINGLE = "الياء"

	const val SUB_IMPF_FIRST_PERSON_PLURAL = "نا"
	const val SUB_IMPF_SECOND_MALE_PLURAL = "الواو"
	const val SUB_IMPF_THIRD_MALE_PLURAL = "الواو"
	const val SUB_IMPF_THIRD_FEMALE_PLURAL = "النون"
	const val SUB_IMPF_SECOND_FEMALE_PLURAL = "النون"

	const val SUB_IMPF_SECOND_PERSON_DUAL = "الألف"
	const val SUB_IMPF_THIRD_PERSON_DUAL = ""

	const val SUB_IMPF_SECOND_MALE_DUAL = "الألف"
	const val SUB_IMPF_THIRD_MALE_DUAL = "الألف"
	const val SUB_IMPF_THIRD_FEMALE_DUAL = "الألف"
	const val SUB_IMPF_SECOND_FEMALE_DUAL = "الألف"

	/**
	 * The imperative set repeats the same key layout again, with many empty entries.
	 */
	const val SUB_IMPR_FIRST_PERSON_SINGLE = ""
	const val SUB_IMPR_SECOND_MALE_SINGLE = ""
	const val SUB_IMPR_THIRD_MALE_SINGLE = ""
	const val SUB_IMPR_THIRD_FEMALE_SINGLE = ""
	const val SUB_IMPR_SECOND_FEMALE_SINGLE = "الياء"

	const val SUB_IMPR_FIRST_PERSON_PLURAL = ""
	const val SUB_IMPR_SECOND_MALE_PLURAL = "الواو"
	const val SUB_IMPR_THIRD_MALE_PLURAL = ""
	const val SUB_IMPR_THIRD_FEMALE_PLURAL = ""
	const val SUB_IMPR_SECOND_FEMALE_PLURAL = "النون"

	const val SUB_IMPR_SECOND_PERSON_DUAL = "الألف"
	const val SUB_IMPR_THIRD_PERSON_DUAL = ""

	const val SUB_IMPR_SECOND_MALE_DUAL = "الألف"
	const val SUB_IMPR_THIRD_MALE_DUAL = ""
	const val SUB_IMPR_THIRD_FEMALE_DUAL = ""
	const val SUB_IMPR_SECOND_FEMALE_DUAL = "الألف"

	/**
	 * Object markers carry no tense prefix, unlike the three subject sets.
	 */
	const val OBJ_FIRST_PERSON_SINGLE = "الياء"
	const val OBJ_SECOND_MALE_SINGLE = "الكاف"
	const val OBJ_THIRD_MALE_SINGLE = "الهاء"
	const val OBJ_THIRD_FEMALE_SINGLE = "ها"
	const val OBJ_SECOND_FEMALE_SINGLE = "الكاف"

	const val OBJ_FIRST_PERSON_PLURAL = "نا"
	const val OBJ_SECOND_MALE_PLURAL = "الكاف"
	const val OBJ_THIRD_MALE_PLURAL = "هم"
	const val OBJ_THIRD_FEMALE_PLURAL = "هن"
	const val OBJ_SECOND_FEMALE_PLURAL = "الكاف"

	const val OBJ_SECOND_PERSON_DUAL = "الكاف"
	const val OBJ_THIRD_PERSON_DUAL = "الهاء"

	const val OBJ_SECOND_MALE_DUAL = "الكاف"
	const val OBJ_THIRD_MALE_DUAL = "الهاء"
	const val OBJ_THIRD_FEMALE_DUAL = "الهاء"
	const val OBJ_SECOND_FEMALE_DUAL = "الكاف"

	const val MIN_AKHWAAT = "من اخوات"
	const val KAANA = "كان"

	const val LITERAL_INNA = "ان"

	/**
	 * This has exactly the same text as ACCUSATIVE, so a when expression that tests both matches
	 * only the first of those branches.
	 */
	const val SUBJUNCTIVE_MOOD = "منصوب"

	const val WA = "و"
	/**
	 * This is WA with one space on each side, so concatenating it between two phrases keeps them
	 * as separate words.
	 */
	const val WA_WITH_SPACES = " و "
	const val AL_MAHZUFA = "المحذوفة"

	const val PASSIVE_VOICE = "مبني للمجهول"
	const val PASSIVE_VOICE_VICE = "نائب"

	/**
	 * Unlike most entries, this is a whole explanatory phrase rather than a single term.
	 */
	const val NOUN_FORM_ENDING_ON_A = "بالفتحة بدلاً من الكسرة لأنه ممنوع من الصرف"



	// Major Categories
	const val OBJECTIVE_PRONOUN = "مفعول به"
	const val PRONOUN_AFTER_NOUN = "ضمير متصل في محل جر بالاضافة"

	/**
	 * These two negation labels name KAANA-style and INNA-style particles; the second contains a
	 * different spelling from LITERAL_INNA.
	 */
	const val NEG_SP_KAANA = "نافية بمنزلة (ليس)"
	const val NEG_SP_INNA = "نافية تعمل عمل (أن)"
	const val PREVENTIVE_PARTICLE = "كافة ومكفوفة"

}
