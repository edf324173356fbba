/*
 * Carries a private and public key pair plus the inherited status.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

class AppSettingsResponse(
    @Json(name = "private_key") val privateKey: String,
    @Json(name = "public_key") val publicKey: String,
) : BaseResponse()
