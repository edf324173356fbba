/*
 * Holds the JWT, a message and a sync time returned after authentication.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

data class FirebaseAuthResponse(
    @Json(name = "jwt") val jwtToken: String,
    @Json(name = "msg") val message: String,
    @Json(name = "sync_time") val syncTime: Int,
) : BaseResponse()
