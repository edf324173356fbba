/*
 * Adds no fields; only the inherited status code is read.
 */
package the.explorer.quran.app.apis.responses

class RegisterPushTokenResponse : BaseResponse()
