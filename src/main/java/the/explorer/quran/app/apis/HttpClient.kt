/*
 * Runs the app's HTTP calls to its backend, along with a separate fetch of the published Android
 * version number. Each Requester method builds a Retrofit call and hands it to a RequestExecutor,
 * which runs it synchronously on a shared background executor. ResponseHandler then routes the
 * result by HTTP status and by the body's statusCode to the matching ApiCallback hook. Some
 * methods wrap the caller's callback so they can write server data into the database or Settings
 * before forwarding each hook unchanged. Calls that need a JWT read it from Settings on the
 * caller's thread, before anything is submitted.
 */
package the.explorer.quran.app.apis

import android.content.Context
import android.os.Build
import android.util.Base64
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Invocation
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import the.explorer.quran.app.App
import the.explorer.quran.app.Settings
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
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.db.entities.CollectionVerseRelation
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.interfaces.Jsonable
import the.explorer.quran.app.utils.QLog
import the.explorer.quran.app.utils.Utils
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank

object HttpClient {

    /**
     * Read once, when the object is first touched. A system property overrides the environment
     * default. Retrofit rejects a base URL without a trailing "/", and getVersionCode appends
     * "version.json" straight onto the property, so the property should end with a slash.
     */
    val BASE_URL = System.getProperty("quran.server.url") ?: App.ENVIRONMENT.baseUrl

    /**
     * Holds the built Basic header. It stays null until both stored credentials exist.
     */
    private var cachedAuthKey: String? = null

    /**
     * Shared by every serial Requester, so their calls run one at a time in the order they were
     * submitted.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()
    /**
     * Shared by every non-serial Requester. Up to 50 calls can run at the same time, and requests
     * beyond that wait in the pool's queue.
     */
    private val threadPoolExecutor = Executors.newFixedThreadPool(50)

    /**
     * Built on first use, so BASE_URL and the debug flag are read at that point. The Moshi Kotlin
     * adapter lets responses map onto Kotlin classes by reflection. ResponseHandler also uses this
     * instance to convert error bodies.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(BASE_URL)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .client(createOkHttpClient())
            .build()
    }

    /**
     * One proxy is shared by all Requesters. Each of its methods returns a fresh, unexecuted Call.
     */
    private val client: QApi by lazy { retrofit.create(QApi::class.java) }

    /**
     * Retrofit calls this once. getVersionCode calls it again for every request, so each version
     * check gets its own client with the same settings.
     */
    fun createOkHttpClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in debug builds.
        interceptor.level = if (App.isInDebugMode())
            HttpLoggingInterceptor.Level.BODY
        else
            HttpLoggingInterceptor.Level.NONE
        // Connecting, reading and writing each time out after 15 seconds. A timeout surfaces as an
        // exception in RequestExecutor.
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Builds a standard HTTP Basic header: "Basic " plus Base64 of "username:password" with no
     * line wrapping. For example, user "u" and password "p" encode the string "u:p". If either
     * value is missing in Settings, it returns null and caches nothing, so a later read can
     * succeed once getAppSettings has stored them.
     */
    val authKey: String? get() {
        if (cachedAuthKey == null) {
            // Either elvis return leaves the getter before anything is assigned, so a half-built
            // header is never cached.
            cachedAuthKey = "Basic " + Base64.encodeToString(
                ((Settings.appUsername ?: return null) + ":" + (Settings.appPassword ?: return null)).toByteArray(),
                Base64.NO_WRAP)
        }
        return cachedAuthKey
    }

    /**
     * Runs asynchronously on OkHttp's own threads, not on this object's executors, so the callback
     * arrives on a background thread. Every failure is reported as -1, which makes -1 the only
     * "unknown" signal.
     */
    fun getVersionCode(callback: (versionCode: Long) -> Unit) {
        // The path is appended to the server property when that property is set. Otherwise a fixed
        // address is used.
        createOkHttpClient().newCall(
            Request.Builder().url(System.getProperty("quran.server.url")?.plus("version.json") ?: "https://versions.example/version.json").get().build()).enqueue(
            object : Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    callback(-1)
                }

                // A 4xx or 5xx answer still arrives here, not in onFailure. Its body goes through
                // the same parsing and normally ends as -1.
                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    val responseString = response.body()?.string()
                    if (responseString.isNullOrEmptyOrBlank()) {
                        callback(-1)
                    } else {
                        // A body that is not a JSON object, such as an error page, counts as no answer
                        val optJSONObject = try { JSONObject(responseString!!).optJSONObject("android") } catch (e: JSONException) { null }
                        if (optJSONObject != null) {
                            // For a body of {"android":{"live_version":42}} this reports 42. A
                            // missing live_version key reports -1.
                            callback(optJSONObject.optLong("live_version", -1))
                        } else {
                            callback(-1)
                        }
                    }
                }
            })
    }

    /**
     * The flag picks the executor for every call this instance makes. Create a separate Requester
     * to mix serial and parallel calls.
     */
    class Requester(private val shouldRequestSerially: Boolean = false) {

        /**
         * The caller's callback is passed straight through. A null callback still runs the
         * request, and its result is dropped.
         */
        fun getArabicGrammar(chapterId: Int, verseId: Int, wordId: Int, responseCallback: ApiCallback<ArabicTestResponse>? = null) {
            RequestExecutor(shouldRequestSerially).execute(client.getWordGrammar(chapterId, verseId, wordId),
                ResponseHandler(responseCallback))
        }

        /**
         * The wrapper is always installed, so the database is updated even when no callback is
         * given.
         */
        fun getAllTranslations(responseCallback: ApiCallback<TranslationsResponse>? = null) {
            RequestExecutor(shouldRequestSerially).execute(client.getAllTranslations(),
                ResponseHandler(object : ApiCallback<TranslationsResponse>() {
                    // Runs on the executor thread before the caller's success hook, so the
                    // database already holds the new list when that hook fires.
                    override fun success(call: Call<TranslationsResponse>, response: TranslationsResponse) {
                        val localTranslations = DatabaseManager.INSTANCE.loadAllTranslationsOrderedByLanguage()
                        // Server and local rows are paired by translationId with a linear scan, so
                        // the cost grows with local count times server count. Local translations
                        // missing from the response are left untouched.
                        for (serverTranslation in response.translations) {
                            var matchingLocalTranslation: Translation? = null
                            for (localTranslation in localTranslations) {
                                if (serverTranslation.translationId == localTranslation.translationId) {
                                    matchingLocalTranslation = localTranslation
                                    break
                                }
                            }
                            // Known translations keep their download state, new ones start as not downloaded
                            if (matchingLocalTranslation != null) {
                                DatabaseManager.INSTANCE.updateTranslation(
                                    Translation(serverTranslation.translationId,
                                        serverTranslation.translationId.split(*charArrayOf())[0],
                                        serverTranslation.language,
                                        serverTranslation.translatorName,
                                        serverTranslation.translatorEnglishName,
                                        serverTranslation.countryCode,
                                        serverTranslation.translationId,
                                        serverTranslation.lastModified,
                                        matchingLocalTranslation.isDownloaded))
                            } else {
                                DatabaseManager.INSTANCE.insertTranslation(
                                    Translation(serverTranslation.translationId,
                                        serverTranslation.translationId.split(*charArrayOf())[0],
                                        serverTranslation.language,
                                        serverTranslation.translatorName,
                                        serverTranslation.translatorEnglishName,
                                        serverTranslation.countryCode,
                                        serverTranslation.translationId,
                                        serverTranslation.lastModified,
                                        false))
                            }
                        }
                        // Passes the original response on unchanged. Callers still see the full
                        // server list.
                        responseCallback?.success(call, response)
                    }

                    // The remaining overrides only forward to the caller's callback when one was
                    // given.
                    override fun successUI(call: Call<TranslationsResponse>, response: TranslationsResponse) {
                        responseCallback?.successUI(call, response)
                    }

                    override fun failure(call: Call<TranslationsResponse>, response: TranslationsResponse) {
                        responseCallback?.failure(call, response)
                    }

                    override fun failureUI(call: Call<TranslationsResponse>, response: TranslationsResponse) {
                        responseCallback?.failureUI(call, response)
                    }

                    override fun error(call: Call<TranslationsResponse>, t: Throwable) {
                        responseCallback?.error(call, t)
                    }

                    override fun errorUI(call: Call<TranslationsResponse>, t: Throwable) {
                        responseCallback?.errorUI(call, t)
                    }

                    override fun jwtRefreshed() {
                        responseCallback?.jwtRefreshed()
                    }

                    override fun complete(call: Call<TranslationsResponse>, response: TranslationsResponse?) {
                        responseCallback?.complete(call, response)
                    }

                    override fun completeUI(call: Call<TranslationsResponse>, response: TranslationsResponse?) {
                        responseCallback?.completeUI(call, response)
                    }
                }))
        }

        /**
         * Like getAllTranslations, the wrapper always stores the result, whether or not a callback
         * is given.
         */
        fun getAllReciters(responseCallback: ApiCallback<ReciterResponse>? = null) {
            RequestExecutor(shouldRequestSerially).execute(client.getAllReciters(), ResponseHandler(object : ApiCallback<ReciterResponse>() {
                override fun success(call: Call<ReciterResponse>, response: ReciterResponse) {
                    // Collects every ID the server sent. The delete below keeps only these.
                    val reciterIds: MutableList<Int> = ArrayList()
                    for (reciter in response.reciters) {
                        val dbReciter = Reciter(reciter.id,
                            reciter.reciter,
                            reciter.language,
                            reciter.hasBismillah())
                        // Every server reciter is written, and the rest of its database state is
                        // not read first.
                        DatabaseManager.INSTANCE.insertReciter(dbReciter)
                        reciterIds.add(reciter.id)
                    }
                    // Drop reciters that the server no longer lists
                    DatabaseManager.INSTANCE.deleteAllRecitersHavingIdOtherThanGivenIds(reciterIds)
                    // Forwarded only after both the inserts and the cleanup have finished.
                    responseCallback?.success(call, response)
                }

                override fun successUI(call: Call<ReciterResponse>, response: ReciterResponse) {
                    responseCallback?.successUI(call, response)
                }

                override fun failure(call: Call<ReciterResponse>, response: ReciterResponse) {
                    responseCallback?.failure(call, response)
                }

                override fun failureUI(call: Call<ReciterResponse>, response: ReciterResponse) {
                    responseCallback?.failureUI(call, response)
                }

                override fun error(call: Call<ReciterResponse>, t: Throwable) {
                    responseCallback?.error(call, t)
                }

                override fun errorUI(call: Call<ReciterResponse>, t: Throwable) {
                    responseCallback?.errorUI(call, t)
                }

                override fun jwtRefreshed() {
                    responseCallback?.jwtRefreshed()
                }

                override fun complete(call: Call<ReciterResponse>, response: ReciterResponse?) {
                    responseCallback?.complete(call, response)
                }

                override fun completeUI(call: Call<ReciterResponse>, response: ReciterResponse?) {
                    responseCallback?.completeUI(call, response)
                }
            }))
        }

        /**
         * Returns without calling the callback when the user ID or the Firebase token is missing.
         * Callers cannot tell this case from a request that is still pending.
         */
        fun deleteDevice(responseCallback: ApiCallback<DeleteDeviceResponse>? = null) {
            val userId = Settings.userId ?: return
            val firebaseToken = Settings.firebaseToken ?: return
            val jsonObject: Map<String, String> = mapOf("user_id" to userId, "push_id" to firebaseToken)
            // The JWT is read here on the caller's thread. If none is stored, the !! throws to the
            // caller, and the callback never sees it.
            RequestExecutor(shouldRequestSerially).execute(client.deleteDevice(Settings.getJWT()!!, getRequestBodyFromMap(jsonObject)),
                ResponseHandler(responseCallback))
        }

        /**
         * Sends no JWT. The response is left to the caller.
         */
        fun postFirebaseToken(firebaseToken: String, responseCallback: ApiCallback<FirebaseAuthResponse>? = null) {
            val jsonObject: Map<String, String> = mapOf("id_token" to firebaseToken)
            RequestExecutor(shouldRequestSerially).execute(client.postFirebaseToken(getRequestBodyFromMap(jsonObject)),
                ResponseHandler(responseCallback))
        }

        /**
         * Only ResponseHandler calls this, after a 103 status. It needs a stored user ID, or the
         * !! throws on the executor thread, where RequestExecutor's catch routes the exception to
         * this call's handler.
         */
        private fun refreshFirebaseToken(responseCallback: ApiCallback<FirebaseTokenRefreshResponse>? = null) {
            val jsonObject: Map<String, String> = mapOf("user_id" to Settings.userId!!)
            RequestExecutor(shouldRequestSerially).execute(
                client.refreshFirebaseToken(getRequestBodyFromMap(jsonObject)),
                ResponseHandler(responseCallback))
        }

        /**
         * Does nothing, and calls no callback, unless a user is stored and a push token is given.
         */
        fun postFirebasePushTokenIfLoggedIn(firebasePushToken: String?, responseCallback: ApiCallback<RegisterPushTokenResponse>? = null) {
            val userId = Settings.userId ?: return
            if (firebasePushToken == null) return
            val jsonObject: Map<String, String> = mapOf("user_id" to userId, "push_id" to firebasePushToken, "device_id" to "")
            RequestExecutor(shouldRequestSerially).execute(client.registerPushToken(Settings.getJWT()!!, getRequestBodyFromMap(jsonObject)),
                ResponseHandler(responseCallback))
        }

        /**
         * Each collection is serialized through Jsonable into a JSON array. A missing Firebase
         * token is sent as an empty string.
         */
        fun createCollections(collections: List<Collection>, responseCallback: ApiCallback<CreateCollectionsResponse>? = null) {
            val requestMap: Map<String, Any> = mapOf("collections" to Utils.convertListToJSONArray(collections), "push_token" to (Settings.firebaseToken ?: ""))
            RequestExecutor(shouldRequestSerially).execute(client.createCollections(Settings.getJWT()!!, getRequestBodyFromMap(requestMap)),
                ResponseHandler(responseCallback))
        }

        /**
         * Only the verse ID and the push token are sent.
         */
        fun deleteNote(verse: Verse, responseCallback: ApiCallback<BaseResponse>? = null) {
            val requestMap: Map<String, Any> = mapOf("verse_id" to verse.id, "push_token" to (Settings.firebaseToken ?: ""))
            RequestExecutor(shouldRequestSerially).execute(client.deleteNote(Settings.getJWT()!!, getRequestBodyFromMap(requestMap)),
                ResponseHandler(responseCallback))
        }

        /**
         * Sends the local collections, the collection-verse links and the notes together in one
         * request.
         */
        fun sync(collections: List<Collection>, collectionVerseRelations: List<CollectionVerseRelation>,
                 verses: List<Verse>, responseCallback: ApiCallback<SyncResponse>? = null) {
            // The last sync time goes out in whole seconds. For example, 5500 ms becomes 5 after
            // integer division, and with no recorded sync it sends 0.
            val requestMap: Map<String, Any> = mapOf("collections" to Utils.convertListToJSONArray(collections),
                "verses" to Utils.convertListToJSONArray(collectionVerseRelations),
                "notes" to Utils.convertListToJSONArray(verses),
                "last_sync_time" to (Settings.getLastSyncedTime()?.millis?.div(1000) ?: 0L),
                "push_id" to (Settings.firebaseToken ?: ""))
            RequestExecutor(shouldRequestSerially).execute(client.sync(Settings.getJWT()!!, getRequestBodyFromMap(requestMap)),
                ResponseHandler(responseCallback))
        }

        /**
         * Needs no JWT or credentials. Its success supplies the credentials that authKey uses.
         */
        fun getAppSettings(context: Context, responseCallback: ApiCallback<AppSettingsResponse>? = null) {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from Android 9. Older devices fall back to the int
            // versionCode.
            val longVersionCode = if (Utils.has9Pie()) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            val requestMap: Map<String, Any> = mapOf("app_version" to longVersionCode.toString(), "" to Build.VERSION.SDK_INT.toString(), "modal" to Build.MODEL)
            RequestExecutor(shouldRequestSerially).execute(client.getAppSettings(getRequestBodyFromMap(requestMap)),
                ResponseHandler(object : ApiCallback<AppSettingsResponse>() {
                    // Stores the keys as the app username and password before the caller hears of
                    // success. An authKey read that found no credentials before this point picks
                    // them up on its next read.
                    override fun success(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                        Settings.appUsername = response.publicKey
                        Settings.appPassword = response.privateKey
                        responseCallback?.success(call, response)
                    }

                    override fun successUI(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                        responseCallback?.successUI(call, response)
                    }

                    override fun failure(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                        responseCallback?.failure(call, response)
                    }

                    override fun failureUI(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                        responseCallback?.failureUI(call, response)
                    }

                    override fun error(call: Call<AppSettingsResponse>, t: Throwable) {
                        responseCallback?.error(call, t)
                    }

                    override fun errorUI(call: Call<AppSettingsResponse>, t: Throwable) {
                        responseCallback?.errorUI(call, t)
                    }

                    override fun jwtRefreshed() {
                        responseCallback?.jwtRefreshed()
                    }

                    override fun complete(call: Call<AppSettingsResponse>, response: AppSettingsResponse?) {
                        responseCallback?.complete(call, response)
                    }

                    override fun completeUI(call: Call<AppSettingsResponse>, response: AppSettingsResponse?) {
                        responseCallback?.completeUI(call, response)
                    }
                }))
        }

        /**
         * A null push token makes the method return before any request is built, and no callback
         * runs. Status is sent as 1 for enable and 0 for disable.
         */
        fun enableDisableDailyVerseNotification(firebasePushToken: String?, enable: Boolean, responseCallback: ApiCallback<BaseResponse>? = null) {
            val requestMap: Map<String, Any> = mapOf("push_token" to (firebasePushToken ?: return),
                "os_type" to 2, "translator_name" to "", "status" to if (enable) 1 else 0)
            RequestExecutor(shouldRequestSerially).execute(client.postFirebasePushTokenForDailyPush(getRequestBodyFromMap(requestMap)),
                ResponseHandler(responseCallback))
        }

        /**
         * Reports whether app credentials are available, fetching them once if they are missing.
         */
        fun checkAppSettingsBeforeProceeding(context: Context, onCheckedCallback: (hasSettings: Boolean) -> Unit) {
            // With both credentials stored, the callback runs at once on the caller's thread, and
            // no request is made.
            if (Settings.appUsername != null && Settings.appPassword != null) {
                onCheckedCallback(true)
            } else {
                // Only the UI hooks are overridden, so the answer comes through successUI,
                // failureUI or errorUI. The getAppSettings wrapper stores the credentials in
                // success.
                getAppSettings(context, object : ApiCallback<AppSettingsResponse>() {
                    override fun successUI(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                        onCheckedCallback(true)
                    }

                    override fun failureUI(call: Call<AppSettingsResponse>, response: AppSettingsResponse) {
                        onCheckedCallback(false)
                    }

                    override fun errorUI(call: Call<AppSettingsResponse>, t: Throwable) {
                        onCheckedCallback(false)
                    }
                })
            }
        }

        /**
         * JSONObject turns nested JSONArray values into arrays and numbers into JSON numbers. The
         * result is sent with an application/json content type.
         */
        private fun getRequestBodyFromMap(map: Map<String, Any>): RequestBody {
            return RequestBody.create(MediaType.parse("application/json"), JSONObject(map).toString())
        }

        /**
         * Sends a bare JSON array, not an object.
         */
        private fun <T : Jsonable> getRequestBodyFromList(list: kotlin.collections.Collection<T>): RequestBody {
            return RequestBody.create(MediaType.parse("application/json"), Utils.convertListToJSONArray(list).toString())
        }

        /**
         * A new instance is made for every call. State is shared only through the two executors of
         * the outer object.
         */
        inner class RequestExecutor(private val shouldRequestSerially: Boolean) {

            /**
             * The whole request and its handling run on one executor thread. The catch wraps
             * handleResponse as well, so an exception thrown while handling, including from a
             * callback's success, also ends in handleException.
             */
            fun <T : BaseResponse?> execute(call: Call<T>, responseHandler: ResponseHandler<T>) {
                getExecutor().execute {
                    try {
                        // Blocks only the worker thread, up to the client's 15-second timeouts.
                        val response = call.execute()
                        responseHandler.handleResponse(call, response)
                    } catch (exception: Exception) {
                        // Connectivity problems are expected and only printed in debug builds
                        if (exception is UnknownHostException || exception is SocketTimeoutException || exception is ConnectException) {
                            if (App.isInDebugMode())
                                exception.printStackTrace()
                        } else
                            QLog.logException(null, "EXCEPTION", null, exception)
                        // Every exception is forwarded, whatever was logged for it.
                        responseHandler.handleException(call, exception)
                    }
                }
            }

            /**
             * Reads the executor at submission time from this instance's own flag.
             */
            private fun getExecutor(): ExecutorService {
                return if (shouldRequestSerially) singleThreadExecutor else threadPoolExecutor
            }
        }

        /**
         * A null callback is allowed, and every outcome is then dropped.
         */
        inner class ResponseHandler<T : BaseResponse?>(val responseCallback: ApiCallback<T>? = null) {

            /**
             * HTTP status and body statusCode are checked separately. A 2xx answer can still be an
             * error at the application level.
             */
            fun handleResponse(call: Call<T>, response: Response<T>) {
                // isSuccessful covers HTTP codes 200 to 299. A 2xx answer with an empty body makes
                // the !! below throw, and that exception reaches handleException through
                // RequestExecutor.
                if (response.isSuccessful) {
                    val responseBody = response.body()!!
                    when (responseBody.statusCode) {
                        // Success
                        1 -> {
                            responseCallback?.innerSuccess(call, response)
                        }
                        // The server asks for a new JWT
                        103 -> {
                            // The refresh runs on this Requester's executor. With a serial
                            // Requester it is queued behind the current task. On success the new
                            // JWT is saved and the caller gets jwtRefreshed, not success, for the
                            // original call. A failed refresh goes to a callback that only
                            // forwards nothing here.
                            refreshFirebaseToken(object : ApiCallback<FirebaseTokenRefreshResponse>() {

                                override fun success(call: Call<FirebaseTokenRefreshResponse>, response: FirebaseTokenRefreshResponse) {
                                    Settings.setJWT(response.jwtToken)
                                    responseCallback?.innerJWTRefreshed()
                                }
                            })
                        }
                        else -> {
                            // Any statusCode other than 1 or 103 becomes an error carrying that
                            // code in the message.
                            responseCallback?.innerError(call, NotHandledException("statusCode " + responseBody.statusCode + " is not handled."))
                        }
                    }
                } else {
                    // A non-2xx answer has no body: its payload is the error body, read as the call's response type
                    val type = (call.request().tag(Invocation::class.java)!!.method().genericReturnType as ParameterizedType).actualTypeArguments[0]
                    // The same Moshi converter as for normal bodies parses the error body. An
                    // empty or unparsable error body throws inside the executor and arrives as an
                    // error.
                    responseCallback?.innerFailure(call, retrofit.responseBodyConverter<T>(type, arrayOf()).convert(response.errorBody()!!)!!)
                }
            }

            /**
             * Passes network, parsing and handling exceptions to the callback's error path alike.
             */
            fun handleException(call: Call<T>, exception: Exception) {
                responseCallback?.innerError(call, exception)
            }
        }
    }
}
