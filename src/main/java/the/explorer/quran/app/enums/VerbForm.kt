package the.explorer.quran.app.enums

/**
 * The ordinal is the numeral minus one, so II has ordinal 1.
 */
enum class VerbForm {
    I,
    II,
    III,
    IV,
    V,
    VI,
    VII,
    VIII,
    IX,
    X,
    XI,
    XII
}
