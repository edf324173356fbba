/*
 * Declares the Retrofit endpoints the app calls. Each method returns an unexecuted Call that the
 * caller enqueues or executes, and its path is resolved against the base URL of the Retrofit
 * instance that creates the interface. Authenticated endpoints pass a token in the jwt-token
 * header, while the Firebase auth, JWT refresh, app settings and daily push endpoints take none.
 * Request bodies arrive as ready-made RequestBody objects, so the caller does the JSON encoding.
 */
package the.explorer.quran.app.apis

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import the.explorer.quran.app.apis.responses.AppSettingsResponse
import the.explorer.quran.app.apis.responses.ArabicTestResponse
import the.explorer.quran.app.apis.responses.BaseResponse
import the.explorer.quran.app.apis.responses.CreateCollectionsResponse
import the.explorer.quran.app.apis.responses.DeleteDeviceResponse
import the.explorer.quran.app.apis.responses.FirebaseAuthResponse
import the.explorer.quran.app.apis.responses.FirebaseTokenRefreshResponse
import the.explorer.quran.app.apis.responses.ReciterResponse
import the.explorer.quran.app.apis.responses.RegisterPushTokenResponse
import the.explorer.quran.app.apis.responses.SyncResponse
import the.explorer.quran.app.apis.responses.TranslationsResponse

interface QApi {

    @GET("get/translations")
    fun getAllTranslations(): Call<TranslationsResponse>

    @GET("get/recitation/3")
    fun getAllReciters(): Call<ReciterResponse>

    /**
     * The auth string is sent verbatim as the jwt-token header, as it is on every other endpoint
     * that declares that header.
     */
    @POST("add/deviceid")
    fun registerPushToken(@Header("jwt-token") auth: String, @Body jsonRequestBody: RequestBody): Call<RegisterPushTokenResponse>

    @POST("sync/data/v2")
    fun sync(@Header("jwt-token") auth: String, @Body jsonRequestBody: RequestBody): Call<SyncResponse>

    @POST("delete/device")
    fun deleteDevice(@Header("jwt-token") auth: String, @Body jsonRequestBody: RequestBody): Call<DeleteDeviceResponse>

    /**
     * Sends the three numbers as query parameters; for example, surahNo 2, ayahNo 255 and wordNo 3
     * request index.php?chapter=2&verse=255&word=3.
     */
    @GET("index.php")
    fun getWordGrammar(@Query("chapter") surahNo: Int, @Query("verse") ayahNo: Int, @Query("word") wordNo: Int): Call<ArabicTestResponse>

    @POST("appsettings")
    fun getAppSettings(@Body jsonRequestBody: RequestBody): Call<AppSettingsResponse>

    /**
     * Returns the plain BaseResponse, so no endpoint-specific fields are parsed from this reply.
     */
    @POST("delete/verse/note")
    fun deleteNote(@Header("jwt-token") auth: String, @Body jsonRequestBody: RequestBody): Call<BaseResponse>

    @POST("add/dailypush/token")
    fun postFirebasePushTokenForDailyPush(@Body jsonRequestBody: RequestBody): Call<BaseResponse>

    @POST("create/usercollections/v2")
    fun createCollections(@Header("jwt-token") auth: String, @Body jsonRequestBody: RequestBody): Call<CreateCollectionsResponse>

    @POST("firebase_auth")
    fun postFirebaseToken(@Body jsonRequestBody: RequestBody): Call<FirebaseAuthResponse>

    @POST("refresh/jwt")
    fun refreshFirebaseToken(@Body jsonRequestBody: RequestBody): Call<FirebaseTokenRefreshResponse>

}
