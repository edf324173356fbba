/*
 * Each constant pairs a person, gender and number with three Arabic labels, one each for the
 * perfect, imperfect and imperative forms. The constants have the same names, in the same order,
 * as those in VerbType, so their names and ordinals line up.
 */
package the.explorer.quran.app.enums

enum class SubPronounType(
        val perfectArabic: String,
        val imperfectArabic: String,
        val imperativeArabic: String,
) {
    /**
     * An empty string means the form has no label; here all three forms are empty.
     */
    THIRD_MALE_SINGLE("", "", ""),
    THIRD_MALE_DUAL("الألف", "الألف", ""),
    THIRD_MALE_PLURAL("الواو", "الواو", ""),
    THIRD_FEMALE_SINGLE("التاء", "", ""),
    THIRD_FEMALE_DUAL("الألف", "الألف", ""),
    THIRD_FEMALE_PLURAL("النون", "النون", ""),
    SECOND_MALE_SINGLE("التاء", "", ""),
    SECOND_MALE_DUAL("التاء", "الألف", "الألف"),
    SECOND_MALE_PLURAL("التاء", "الواو", "الواو"),
    SECOND_FEMALE_SINGLE("التاء", "الياء", "الياء"),
    SECOND_FEMALE_DUAL("التاء", "الألف", "الألف"),
    SECOND_FEMALE_PLURAL("التاء", "النون", "النون"),
    FIRST_PERSON_SINGLE("التاء", "", ""),
    FIRST_PERSON_PLURAL("نا", "نا", ""),
    SECOND_PERSON_DUAL("التاء", "الألف", "الألف"),

    // special pronouns
    THIRD_PERSON_DUAL("الهاء", "", "")
}
