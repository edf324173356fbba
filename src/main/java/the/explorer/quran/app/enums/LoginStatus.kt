/*
 * Separates signed-out, signed-in but unverified, and fully signed-in states.
 */
package the.explorer.quran.app.enums

enum class LoginStatus {
    NOT_LOGGED_IN, NOT_VERIFIED, LOGGED_IN
}
