/*
 * Pairs each locally stored collection id with the id the server assigned, returned as a list.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

data class CreateCollectionsResponse(
    @Json(name = "data") val listOfInnerData: List<InnerData>,
) : BaseResponse() {

    data class InnerData(
        @Json(name = "local_id") val localId: Long,
        @Json(name = "server_id") val serverId: Long,
    )
}
