/*
 * Points HttpClient at an in-process HTTP server on a free local port. It checks how the outcome
 * of the app settings request depends on the status field in the JSON body and on the HTTP code.
 * The server records each request path and answers with a JSON body carrying the current status,
 * except version.json, which gets an HTML body. A refresh/jwt request sets status back to 1.
 * request() waits on a latch while idling the main looper, because some callbacks are posted
 * there.
 */
package the.explorer.quran.app.apis

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.responses.AppSettingsResponse
import the.explorer.quran.app.exceptions.NotHandledException

/**
 * HttpClient against a local server named by the quran.server.url system property.
 */
@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val paths = mutableListOf<String>()
    private var status = 1
    private var httpCode = 200
    /**
     * Port 0 lets the system choose a free port, which is read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            synchronized(paths) { paths += exchange.requestURI.path }
            if (exchange.requestURI.path.endsWith("refresh/jwt")) status = 1
            val body = (if (exchange.requestURI.path.endsWith("version.json")) "<html>Bad gateway</html>"
                else """{"status":$status,"private_key":"secret","public_key":"user","jwt":"a.b.c"}""").toByteArray()
            exchange.sendResponseHeaders(httpCode, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun request(): String {
        System.setProperty("quran.server.url", "http://127.0.0.1:${server.address.port}/")
        val context = RuntimeEnvironment.getApplication()
        Settings.init(context)
        Settings.userId = "7"
        val outcome = CountDownLatch(1)
        var result = ""
        HttpClient.Requester(true).getAppSettings(context, object : ApiCallback<AppSettingsResponse>() {
            override fun success(call: Call<AppSettingsResponse>, response: AppSettingsResponse) { result = "success"; outcome.countDown() }
            override fun failure(call: Call<AppSettingsResponse>, response: AppSettingsResponse) { result = "failure ${response.statusCode}"; outcome.countDown() }
            override fun error(call: Call<AppSettingsResponse>, t: Throwable) { result = "error ${t is NotHandledException}"; outcome.countDown() }
            override fun jwtRefreshed() { result = "jwtRefreshed"; outcome.countDown() }
        })
        // jwtRefreshed is posted to the main looper
        val deadline = System.currentTimeMillis() + 5000
        // Waits in 20 ms steps for up to 5 s, idling the main looper between waits so that posted
        // callbacks can run. On timeout, result stays empty and the caller's assertion fails.
        while (!outcome.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
        return result
    }

    // One test: HttpClient reads its base URL once, so every request goes to this one server.
    @Test
    fun status1SucceedsStatus103RefreshesTheJwtOtherStatusesAreErrorsHttpErrorsAreFailures() {
        assertEquals("success", request())
        assertEquals("user", Settings.appUsername)
        assertEquals(listOf("/appsettings"), paths)

        // A status of 103 sends the client to refresh/jwt. The handler then sets status back to 1,
        // and the returned jwt a.b.c is stored.
        status = 103
        assertEquals("jwtRefreshed", request())
        assertTrue(paths.last().endsWith("refresh/jwt"))
        assertEquals("a.b.c", Settings.getJWT())

        status = 7
        assertEquals("error true", request())

        // With status 0 and HTTP 500, the callback gets failure carrying the parsed status code,
        // 0.
        status = 0
        httpCode = 500
        assertEquals("failure 0", request())
        val versionCode = CompletableFuture<Long>()
        // The version path answers with an HTML body and HTTP 500, and the client reports -1
        // instead of a code.
        HttpClient.getVersionCode { versionCode.complete(it) }
        assertEquals(-1L, versionCode.get(5, TimeUnit.SECONDS))
    }
}
