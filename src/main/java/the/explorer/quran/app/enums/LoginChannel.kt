/*
 * Lists the sign-in channels the app distinguishes.
 */
package the.explorer.quran.app.enums

enum class LoginChannel {
    GOOGLE, FACEBOOK, EMAIL, PHONE
}
