/*
 * Holds only the refreshed JWT alongside the inherited status code.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

data class FirebaseTokenRefreshResponse(
    @Json(name = "jwt") val jwtToken: String,
) : BaseResponse()
