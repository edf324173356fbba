/*
 * Maps each person, gender and number combination of an attached object pronoun to an Arabic
 * label. Many combinations share one label, so a label alone does not identify its constant.
 */
package the.explorer.quran.app.enums

enum class ObjPronounType(val arabic: String) {
    THIRD_MALE_SINGLE("الهاء"),
    THIRD_MALE_DUAL("الهاء"),
    THIRD_MALE_PLURAL("هم"),
    THIRD_FEMALE_SINGLE("ها"),
    THIRD_FEMALE_DUAL("الهاء"),
    THIRD_FEMALE_PLURAL("هن"),
    SECOND_MALE_SINGLE("الكاف"),
    SECOND_MALE_DUAL("الكاف"),
    SECOND_MALE_PLURAL("الكاف"),
    SECOND_FEMALE_SINGLE("الكاف"),
    SECOND_FEMALE_DUAL("الكاف"),
    SECOND_FEMALE_PLURAL("الكاف"),
    FIRST_PERSON_SINGLE("الياء"),
    FIRST_PERSON_PLURAL("نا"),
    SECOND_PERSON_DUAL("الكاف"),
    THIRD_PERSON_DUAL("الهاء");
}
