/*
 * Runs the local QuranServer on a free port and exercises it with plain HttpURLConnection
 * requests. The flows are: fetching app settings and using their keys as Basic credentials for a
 * translation zip, signing in and syncing collections, and refusing an expired JWT until it is
 * refreshed. call() sends a POST when a body is given and a GET otherwise. post() adds the
 * jwt-token header when one is given and parses the reply as JSON.
 */
package the.explorer.quran.app.apis

import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.zip.ZipInputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import the.explorer.quran.server.QuranServer

/** Drives the stand-in server over plain HTTP through the flows the app uses. */
class ServerFlowsTest {
    private val server = QuranServer.start(0)

    @After
    fun stop() = server.stop()

    private fun call(path: String, body: String? = null, headers: Map<String, String> = emptyMap()): HttpURLConnection {
        // HttpURLConnection does not connect until a response property or stream is read, so
        // headers and the method can still be set here.
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection
    }

    private fun post(path: String, body: String, jwt: String? = null) =
        JSONObject(call(path, body, if (jwt == null) emptyMap() else mapOf("jwt-token" to jwt)).inputStream.reader().readText())

    /**
     * Builds an unsigned ID token: a base64url header and payload joined by dots, with an empty
     * signature part. The firebase_auth route accepts it and returns a jwt.
     */
    private fun signIn(): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val idToken = encoder.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            encoder.encodeToString("""{"user_id":"u1","name":"Ann","email":"ann@example.com"}""".toByteArray()) + "."
        return post("firebase_auth", """{"id_token":"$idToken"}""").getString("jwt")
    }

    @Test
    fun downloadsTranslationWithTheCredentialsFromAppSettings() {
        val settings = post("appsettings", """{"app_version":"143","":"35","modal":"x"}""")
        // The Basic value is public_key:private_key from the settings reply, base64-encoded.
        val basic = "Basic " + Base64.getEncoder().encodeToString(
            (settings.getString("public_key") + ":" + settings.getString("private_key")).toByteArray())
        val link = "download_rect_files/translation_files/en_sahih.zip"
        // Without the Authorization header, the download is refused with 401.
        assertEquals(401, call(link).responseCode)

        ZipInputStream(call(link, headers = mapOf("Authorization" to basic)).inputStream).use { zip ->
            assertEquals("en_sahih.txt", zip.nextEntry!!.name)
            val lines = zip.reader().readLines()
            // Each line is chapter|verse|text. Chapter 1 fills the first 7 lines, so 2:286 sits at
            // index 7 + 285 = 292.
            assertEquals(300, lines.size)
            assertEquals("1|1|In the name of Allah, the Entirely Merciful, the Especially Merciful", lines[0])
            assertTrue(lines[292].startsWith("2|286|"))
        }
    }

    @Test
    fun syncKeepsTheCollectionsOfTheSignedInUser() {
        val jwt = signIn()
        // Decodes the JWT's middle part, its payload, to check which user it was issued for.
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(jwt.split('.')[1])))
        assertEquals("u1", payload.getString("user_id"))
        assertEquals("ann@example.com", payload.getString("email"))

        val created = post("create/usercollections/v2",
            """{"collections":[{"collection_id":42,"collection_name":"Fav","collection_color":"1E88E5","status":1}],"push_token":""}""", jwt)
        // The server answers with the client's collection_id as server_id.
        assertEquals(42L, created.getJSONArray("data").getJSONObject(0).getLong("server_id"))
        post("sync/data/v2", """{"collections":[],"verses":[{"collection_id":42,"verse_id":5,"status":1}],"notes":[],"last_sync_time":0,"push_id":""}""", jwt)

        // A fresh sign-in of the same user reads the collection and the verse back, so the data is
        // tied to the user and not to one token.
        val data = post("sync/data/v2", """{"collections":[],"verses":[],"notes":[],"last_sync_time":0,"push_id":""}""", signIn()).getJSONObject("data")
        assertEquals("Fav", data.getJSONArray("collections").getJSONObject(0).getString("collection_name"))
        assertEquals(5, data.getJSONArray("verses").getJSONObject(0).getInt("verse_id"))
    }

    @Test
    fun expiredJwtAnswers103UntilRefreshed() {
        // A negative lifetime makes every newly issued token already expired.
        server.jwtLifetimeSeconds = -10
        val sync = """{"collections":[],"verses":[],"notes":[],"last_sync_time":0,"push_id":""}"""
        assertEquals(103, post("sync/data/v2", sync, signIn()).getInt("status"))

        server.jwtLifetimeSeconds = 3600
        // Here refresh/jwt needs only the user id, and it issues a token with the restored
        // lifetime.
        val refreshed = post("refresh/jwt", """{"user_id":"u1"}""").getString("jwt")
        assertEquals(1, post("sync/data/v2", sync, refreshed).getInt("status"))
    }
}
