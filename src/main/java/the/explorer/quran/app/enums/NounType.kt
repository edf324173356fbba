/*
 * Gender and number categories for nouns: singular, dual and plural.
 */
package the.explorer.quran.app.enums

enum class NounType {
    MALE, FEMALE, PERSON, MALE_SINGLE, MALE_DUAL, MALE_PLURAL, FEMALE_SINGLE, FEMALE_DUAL, FEMALE_PLURAL
}
