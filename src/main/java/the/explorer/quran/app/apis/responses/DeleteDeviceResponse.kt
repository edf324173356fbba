/*
 * Wraps a data object with expire time, payment status and remaining time, plus the inherited
 * status code.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

data class DeleteDeviceResponse(
    @Json(name = "data") val data: InnerData
) : BaseResponse() {
    data class InnerData(
        @Json(name = "expire_time") val expiresTime: Long,
        @Json(name = "payment_status") val paymentStatus: Int,
        @Json(name = "remaining_time") val remainingTime: Long,
    )
}
