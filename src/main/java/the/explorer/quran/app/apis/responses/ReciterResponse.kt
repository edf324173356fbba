/*
 * Lists reciters with folder path, id, language and name, plus a server message.
 */
package the.explorer.quran.app.apis.responses

import com.squareup.moshi.Json

data class ReciterResponse(
    @Json(name = "msg") val message: String,
    @Json(name = "recitations") val reciters: List<Reciter>,
) : BaseResponse() {

    data class Reciter(
        @Json(name = "folder_path") val path: String,
        @Json(name = "id") val id: Int,
        @Json(name = "language") val language: String,
        @Json(name = "reciter") val reciter: String,
        @Json(name = "is_bismiallah") private val hasBismillah: Int,
    ) {
        /**
         * True only when the raw flag equals 1; 0, 2 or any other value gives false.
         */
        fun hasBismillah(): Boolean = hasBismillah == 1
    }
}
