/*
 * Splits each Retrofit result into two rounds of hooks. The background hooks run on the calling
 * thread, and then their UI counterparts are posted to the main looper. Subclasses override only
 * the open no-op hooks they need. The inner methods fix the order: success, failure or error
 * first, complete second.
 */
package the.explorer.quran.app.apis

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Response
import the.explorer.quran.app.apis.responses.BaseResponse

open class ApiCallback<T : BaseResponse?> {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * calls the inner methods.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun innerSuccess(call: Call<T>, response: Response<T>) {
        // Requires a non-null body; a null body throws here before any hook runs.
        success(call, response.body()!!)
        complete(call, response.body()!!)
        handler.post(object : Runnable {
            override fun run() {
                successUI(call, response.body()!!)
                completeUI(call, response.body()!!)
            }

        })
    }

    fun innerFailure(call: Call<T>, response: T) {
        failure(call, response)
        complete(call, response)
        handler.post(object : Runnable {
            override fun run() {
                failureUI(call, response)
                completeUI(call, response)
            }

        })
    }

    fun innerJWTRefreshed() {
        handler.post(object : Runnable {
            override fun run() {
                jwtRefreshed()
            }

        })
    }

    fun innerError(call: Call<T>, t: Throwable) {
        error(call, t)
        // A transport error has no body, so complete and completeUI receive null.
        complete(call, null)
        handler.post(object : Runnable {
            override fun run() {
                errorUI(call, t)
                completeUI(call, null)
            }

        })
    }

    open fun success(call: Call<T>, response: T) {}
    open fun failure(call: Call<T>, response: T) {}
    open fun jwtRefreshed() {}
    open fun error(call: Call<T>, t: Throwable) {}
    open fun complete(call: Call<T>, response: T?) {}

    open fun successUI(call: Call<T>, response: T) {}
    open fun failureUI(call: Call<T>, response: T) {}
    open fun errorUI(call: Call<T>, t: Throwable) {}
    open fun completeUI(call: Call<T>, response: T?) {}

}
