/*
 * Sixteen categories of person, gender and number. The trailing comments give each ordinal, and
 * the order matches SubPronounType constant for constant.
 */
package the.explorer.quran.app.enums

enum class VerbType {
    THIRD_MALE_SINGLE, // 0
    THIRD_MALE_DUAL, // 1
    THIRD_MALE_PLURAL, // 2
    THIRD_FEMALE_SINGLE, // 3
    THIRD_FEMALE_DUAL, // 4
    THIRD_FEMALE_PLURAL, // 5
    SECOND_MALE_SINGLE, // 6
    SECOND_MALE_DUAL, // 7
    SECOND_MALE_PLURAL, // 8
    SECOND_FEMALE_SINGLE, // 9
    SECOND_FEMALE_DUAL, // 10
    SECOND_FEMALE_PLURAL, // 11
    FIRST_PERSON_SINGLE, // 12
    FIRST_PERSON_PLURAL, // 13


    // SUB PRONOUNS
    SECOND_PERSON_DUAL, // 14
    THIRD_PERSON_DUAL, // 15
}
