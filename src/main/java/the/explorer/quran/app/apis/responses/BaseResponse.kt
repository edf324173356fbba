/*
 * Parent of every response type here, holding the JSON status field.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

open class BaseResponse {
    @Json(name = "status")
    var statusCode: Int = 0
        private set
}
