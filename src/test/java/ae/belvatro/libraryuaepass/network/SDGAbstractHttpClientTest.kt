/*
 * Runs Retrofit services made by SDGAbstractHttpClient.createService against a local com.sun
 * HttpServer to pin down how JSON is read and written and how requests and responses are altered.
 * The server answers each path with a canned body from bodies, raw bytes for binary, or the posted
 * body for echo. It records the last request's headers for the header checks. Each test makes its
 * own Client, and the server belongs to the test instance and is stopped after each test.
 */
package ae.belvatro.libraryuaepass.network

import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class SDGAbstractHttpClientTest {

    class Item {
        var name: String? = null
    }

    class Model {
        var count: Int? = null
        var empty: Int? = null
        var ratio: Double = 0.0
        var flag: Boolean = false
        var flagText: Boolean? = null
        var items: List<Item?>? = null
    }

    interface Service {
        @GET("{path}")
        fun model(@Path("path") path: String): Call<Model>

        @GET("{path}")
        fun text(@Path("path") path: String): Call<String>

        @GET("binary")
        fun binary(): Call<ResponseBody>

        @POST("echo")
        fun echo(@Body model: Model): Call<String>
    }

    class Client(baseUrl: String, user: String?, password: String?) : SDGAbstractHttpClient(baseUrl, user, password)

    /**
     * Keyed by path without the leading slash; tolerant packs one quirk per field: numbers and
     * booleans as strings, an empty string for an Int, an exponent for a Double, 2 for a Boolean
     * and a lone object where a list is expected.
     */
    private val bodies = mapOf(
        "tolerant" to """{"count":"42","empty":"","ratio":"1e3","flag":2,"flagText":"true","items":{"name":"one"}}""",
        "decimal" to """{"count":"4.2"}""",
        "object" to """{"flag":{}}""",
        "nullList" to """{"items":null,"count":"1"}""",
        "text" to "  hello  ",
        "missing" to "not found"
    )
    /**
     * Headers of the most recent request; every request overwrites them, so a test reads them
     * right after the call it checks.
     */
    private var requestHeaders: com.sun.net.httpserver.Headers? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requestHeaders = exchange.requestHeaders
            val name = exchange.requestURI.path.substring(1)
            val body = when (name) {
                "binary" -> byteArrayOf(0, -1, -128)
                "echo" -> exchange.requestBody.readBytes()
                else -> bodies.getValue(name).toByteArray()
            }
            // Only missing gets 404, which the last test uses to show that error bodies skip the
            // response filter.
            exchange.sendResponseHeaders(if (name == "missing") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val baseUrl = "http://127.0.0.1:${server.address.port}/"

    @After
    fun stop() {
        server.stop(0)
    }

    @Test
    fun tolerantAdaptersReadStringsNumbersAndSingleValues() {
        val model = Client(baseUrl, null, null).createService(Service::class.java).model("tolerant").execute().body()!!
        // Traced field by field from tolerant: "42" gives 42, "" gives null, "1e3" gives 1000.0, 2
        // gives true, the string "true" gives false for the Boolean? field, and the lone object
        // gives a one-item list.
        assertEquals(42, model.count)
        assertNull(model.empty)
        assertEquals(1000.0, model.ratio, 0.0)
        assertTrue(model.flag)
        assertEquals(false, model.flagText)
        assertEquals("one", model.items!!.single()!!.name)

        val nullList = Client(baseUrl, null, null).createService(Service::class.java).model("nullList").execute().body()!!
        assertEquals(1, nullList.count)
        // An explicit null list must come back as an empty list, not null.
        assertTrue(nullList.items!!.isEmpty())
    }

    @Test
    fun listsWithNullsAreWritten() {
        val service = Client(baseUrl, null, null).createService(Service::class.java)
        val model = Model().apply { items = listOf(null, Item().apply { name = "a" }) }
        // A null element inside a list must be kept as null in the written JSON, while a null list
        // field must be dropped altogether, as the next check requires.
        assertTrue(service.echo(model).execute().body()!!.contains(""""items":[null,{"name":"a"}]"""))
        model.items = null
        assertFalse(service.echo(model).execute().body()!!.contains("items"))
    }

    @Test
    fun adaptersRejectDecimalIntegersAndObjectBooleans() {
        val service = Client(baseUrl, null, null).createService(Service::class.java)
        val decimal = runCatching { service.model("decimal").execute() }.exceptionOrNull()
        // An Int given 4.2 must fail with a NumberFormatException cause, and a Boolean given an
        // object with an IllegalStateException; both are thrown by execute itself, not returned as
        // error responses.
        assertTrue(decimal is JsonSyntaxException && decimal.cause is NumberFormatException)
        val objectFlag = runCatching { service.model("object").execute() }.exceptionOrNull()
        assertTrue(objectFlag is JsonSyntaxException && objectFlag.cause is IllegalStateException)
    }

    @Test
    fun interceptorAddsAuthAndHeadersAndFiltersOnly200Bodies() {
        val client = Client(baseUrl, "a", "b")
        client.addHeader("X-Fixed", "1")
        client.setHeadersInterceptor { ConcurrentHashMap(mapOf("X-Dynamic" to "2")) }
        // Runs before any response filter is set, so the bytes 0, -1, -128 must come through
        // unchanged.
        assertArrayEquals(byteArrayOf(0, -1, -128), client.createService(Service::class.java).binary().execute().body()!!.bytes())
        client.setResponseFilter { uri, body -> "${uri.path}:$body" }
        val service = client.createService(Service::class.java)

        // The filter gets the request URI and the body; "  hello  " must be trimmed before it
        // reaches the filter, since trimming the filtered text would leave the spaces after the
        // colon.
        assertEquals("/text:hello", service.text("text").execute().body())
        // YTpi is the Base64 of a:b, the user and password given to this Client.
        assertEquals("Basic YTpi", requestHeaders!!.getFirst("Authorization"))
        assertEquals("1", requestHeaders!!.getFirst("X-Fixed"))
        assertEquals("2", requestHeaders!!.getFirst("X-Dynamic"))
        // The 404 body must come back untouched through errorBody, so the filter acts only on 200
        // answers.
        assertEquals("not found", service.text("missing").execute().errorBody()!!.string())
    }
}
