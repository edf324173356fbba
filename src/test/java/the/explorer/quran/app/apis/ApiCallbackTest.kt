/*
 * Checks the order in which ApiCallback fires its hooks for a success and for an error. The
 * Retrofit call to a local base URL is built only so there is a Call object to pass; it is never
 * executed. The plain hooks run at once on the calling thread. The UI hooks are queued to the main
 * looper and run only after it is idled.
 */
package the.explorer.quran.app.apis

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Response
import the.explorer.quran.app.apis.responses.BaseResponse

@RunWith(RobolectricTestRunner::class)
class ApiCallbackTest {
    private val events = mutableListOf<String>()
    private val call = retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1/").addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(com.squareup.moshi.Moshi.Builder().add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory()).build())).build()
        .create(Api::class.java).ping()

    interface Api { @retrofit2.http.GET("ping") fun ping(): Call<BaseResponse> }

    private val callback = object : ApiCallback<BaseResponse>() {
        override fun success(call: Call<BaseResponse>, response: BaseResponse) { events += "success" }
        override fun error(call: Call<BaseResponse>, t: Throwable) { events += "error ${t.message}" }
        // Records whether a response reached complete, so the assertions can tell the success path
        // (true) from the error path (false).
        override fun complete(call: Call<BaseResponse>, response: BaseResponse?) { events += "complete ${response != null}" }
        override fun successUI(call: Call<BaseResponse>, response: BaseResponse) { events += "successUI" }
        override fun errorUI(call: Call<BaseResponse>, t: Throwable) { events += "errorUI" }
        override fun completeUI(call: Call<BaseResponse>, response: BaseResponse?) { events += "completeUI ${response != null}" }
    }

    @Test
    fun runsThePlainHooksAtOnceAndTheUiHooksOnTheMainLooper() {
        callback.innerSuccess(call, Response.success(BaseResponse()))
        assertEquals(listOf("success", "complete true"), events)
        // Before idling, only the plain hooks have run. Idling the main looper runs the queued UI
        // hooks in the order they were posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success", "complete true", "successUI", "completeUI true"), events)

        // Cleared so that the error path's events are checked on their own.
        events.clear()
        callback.innerError(call, IllegalStateException("offline"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("error offline", "complete false", "errorUI", "completeUI false"), events)
    }
}
